/*
 * Fetches the rider's requirement document and turns it into a tag-to-text map with parse.
 * onPostExecute checks for a failed read, then an open task via startTaskIfAny, then an empty
 * requirementID. Otherwise it stores the id, fills the passenger or cargo rider panel with the old
 * values in modify mode, and starts call-status and nearby-person polling. The static helpers are
 * shared with GetDriverRequirementTask. setRideController must run before execute.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the rider's open requirement (root Requirement). An open task goes to task polling, a
 * requirement fills the rider panel in modify mode and starts polling, and no requirement opens
 * the panel so the rider can go online.
 */
public class GetRiderRequirementTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "GetRiderRequirementTask";
	private RideController rideController;

	@Override
	protected String doInBackground(String... params) {
		return loadRequirement(SymeZaUtil.appUrl + "/mobileapp/showRiderRequirement.do?key=");
	}

	static String loadRequirement(String url) {
		// The key is URL-encoded with the one-argument URLEncoder.encode, which uses the platform
		// default charset. The given url must already end with "key=".
		return HttpProxy.sendRequestByGetMethod(url + URLEncoder.encode(SymeZaUtil.userModel.getKey())).getResultString();
	}

	/**
	 * Reads the text of each tag of a Requirement document into a map; null for another root.
	 */
	static java.util.Map<String, String> parse(String result) {
		java.util.Map<String, String> values = new java.util.HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			boolean rootFound = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// After the root, every later start tag at any depth becomes a map entry.
					if (!rootFound) {
						if (!"Requirement".equals(parser.getName())) {
							return null;
						}
						rootFound = true;
					} else {
						// nextText reads an element's text only and throws on a nested element;
						// the catch below turns that into null. A repeated tag keeps its last
						// value.
						values.put(parser.getName(), parser.nextText());
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "parse xml error : ", e);
			return null;
		}
		return values;
	}

	static String text(java.util.Map<String, String> values, String tag) {
		String value = values.get(tag);
		// Missing tags read as "", so callers test with isEmpty and never get null.
		return value == null ? "" : value;
	}

	/**
	 * True when the user has an open ride task; the task polling takes over.
	 */
	static boolean startTaskIfAny(RideController rideController, java.util.Map<String, String> values) {
		String taskID = text(values, "taskID");
		if (StringUtil.isEmpty(taskID)) {
			return false;
		}
		// The id is saved to the user model before task polling is started.
		SymeZaUtil.userModel.setTaskID(taskID);
		rideController.startGetTaskInfo();
		return true;
	}

	@Override
	protected void onPostExecute(String result) {
		java.util.Map<String, String> values = StringUtil.isEmpty(result) ? null : parse(result);
		if (values == null) {
			// A null map covers an empty reply, bad XML or another root. A new task is needed for
			// each retry because one AsyncTask instance executes only once, and no retry is made
			// once canSendRequest is false.
			if (SymeZaUtil.canSendRequest) {
				GetRiderRequirementTask task = new GetRiderRequirementTask();
				task.setRideController(rideController);
				task.execute("");
			}
			return;
		}
		if (startTaskIfAny(rideController, values)) {
			return;
		}
		String requirementId = text(values, "requirementID");
		if (StringUtil.isEmpty(requirementId)) {
			rideController.showRequirementDiv();
			return;
		}
		rideController.setRequirementId(requirementId);
		double endLatitude = SymeZaUtil.stringToDouble(text(values, "endLatitude"));
		double endLongitude = SymeZaUtil.stringToDouble(text(values, "endLongitude"));
		if (SymeZaUtil.userModel.getSubUserType() == 1) {
			PassengerRiderRequirementController panel = rideController.getPassengerRiderRequirement();
			panel.setOldPersonValue(SymeZaUtil.stringToInt(text(values, "passengers")));
			panel.setOldMoneyValue(SymeZaUtil.stringToInt(text(values, "intentionPrice")));
			panel.setOldGotoValue(text(values, "destination"));
			panel.setOldGotoLatitude(endLatitude);
			panel.setOldGotoLongitude(endLongitude);
			// Any value except "0", including a missing tag read as "", turns taxi inclusion on.
			panel.setTaxiIncludeOld(!"0".equals(text(values, "taxiEyeable")));
			panel.resetRequirement();
			// Showing cancel and offline and relabelling save puts the passenger panel into modify
			// mode.
			panel.getCancelBtn().setVisibility(View.VISIBLE);
			panel.getOfflineBtn().setVisibility(View.VISIBLE);
			panel.getSaveBtn().setText(R.string.ride_modify_requirement_text);
		} else {
			CargoRiderRequirementController panel = rideController.getCargoRiderRequirement();
			panel.setOldMoneyValue(SymeZaUtil.stringToInt(text(values, "intentionPrice")));
			panel.setOldGotoValue(text(values, "destination"));
			panel.setOldCapacityValue(text(values, "cargoTypeAndVolume"));
			panel.setOldGotoLatitude(endLatitude);
			panel.setOldGotoLongitude(endLongitude);
			panel.resetRequirement();
			// For cargo, only cancel is shown and save is relabelled; no offline button is
			// touched.
			panel.getCancelButton().setVisibility(View.VISIBLE);
			panel.getSaveButton().setText(R.string.Modify);
		}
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
