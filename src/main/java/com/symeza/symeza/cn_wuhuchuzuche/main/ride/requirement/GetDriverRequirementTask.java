/*
 * Driver-side counterpart of GetRiderRequirementTask that reuses its static loadRequirement,
 * parse, text and startTaskIfAny helpers. onPostExecute tries the outcomes in a fixed order:
 * failed read, open task, empty requirementID, then filling the passenger or cargo driver panel
 * and starting call-status and nearby-person polling. setRideController must be called before
 * execute.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement;

import android.os.AsyncTask;

import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.util.Map;

/**
 * Loads the driver's open requirement (root Requirement). An open task goes to task polling, a
 * requirement fills the driver panel and starts polling, and no requirement opens the panel.
 */
public class GetDriverRequirementTask extends AsyncTask<String, Integer, String> {
	private RideController rideController;

	@Override
	protected String doInBackground(String... params) {
		return GetRiderRequirementTask.loadRequirement(SymeZaUtil.appUrl + "/mobileapp/showDriverRequirement.do?key=");
	}

	@Override
	protected void onPostExecute(String result) {
		Map<String, String> values = StringUtil.isEmpty(result) ? null : GetRiderRequirementTask.parse(result);
		if (values == null) {
			// An empty reply, unreadable XML or another root all give null. While canSendRequest
			// is true, a fresh task retries at once, since an AsyncTask instance can execute only
			// once.
			if (SymeZaUtil.canSendRequest) {
				GetDriverRequirementTask task = new GetDriverRequirementTask();
				task.setRideController(rideController);
				task.execute("");
			}
			return;
		}
		if (GetRiderRequirementTask.startTaskIfAny(rideController, values)) {
			return;
		}
		// Unlike the rider task, this path never passes requirementID to setRequirementId.
		String requirementId = GetRiderRequirementTask.text(values, "requirementID");
		if (StringUtil.isEmpty(requirementId)) {
			rideController.showRequirementDiv();
			return;
		}
		double endLatitude = SymeZaUtil.stringToDouble(GetRiderRequirementTask.text(values, "endLatitude"));
		double endLongitude = SymeZaUtil.stringToDouble(GetRiderRequirementTask.text(values, "endLongitude"));
		// subUserType 1 fills the passenger driver panel; every other value fills the cargo one.
		if (SymeZaUtil.userModel.getSubUserType() == 1) {
			PassengerDriverRequirementController panel = rideController.getPassengerDriverRequirement();
			panel.setOldGotoValue(GetRiderRequirementTask.text(values, "destination"));
			panel.setOldEmptySeatsCount(SymeZaUtil.stringToInt(GetRiderRequirementTask.text(values, "emptySeats")));
			panel.setOldGotoLatitude(endLatitude);
			panel.setOldGotoLongitude(endLongitude);
			panel.resetRequirement();
		} else {
			CargoDriverRequirementController panel = rideController.getCargoDriverRequirement();
			panel.setOldGotoValue(GetRiderRequirementTask.text(values, "destination"));
			panel.setOldCapacityValue(GetRiderRequirementTask.text(values, "capacity"));
			panel.setOldGotoLatitude(endLatitude);
			panel.setOldGotoLongitude(endLongitude);
			panel.resetRequirement();
		}
		// Polling starts only after the chosen panel has been filled and reset.
		rideController.startCheckCallStatus();
		rideController.startGetArroundPerson();
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
