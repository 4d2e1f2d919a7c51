/*
 * Sends the user's home location, leave-home time, rest days and ride details to the server in the
 * background, then reports the outcome on the settings screen. doInBackground reads each value
 * from the settings controller and the global user model, builds a form map and posts it.
 * onPostExecute marks the update as returned, hides the progress bar and sets the message label,
 * and refreshes the home model only on success. The controller must be assigned through the setter
 * before execute, because both phases dereference it without a null check.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;

import java.util.HashMap;
import java.util.Map;

public class UpdateHomeTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "UpdateHomeTask";
    /**
     * Source of every form value and target of every result update; it is read on the background
     * thread in doInBackground and on the UI thread in onPostExecute.
     */
    private OfflineCarpoolSettingHomeAndOfficeController offlineCarpoolSettingHomeAndOfficeController; 
	
	@Override
	protected String doInBackground(String... params) {
        Map<String, String> tempMap=new HashMap<String, String>();
        tempMap.put("key", SymeZaUtil.userModel.getKey());
        // Coordinates are formatted with %f, which gives six decimal places, so 31.3 is sent as
        // "31.300000".
        tempMap.put("homeLatitude", String.format("%f", offlineCarpoolSettingHomeAndOfficeController.getTempHomeLati()));
        tempMap.put("homeLongitude", String.format("%f", offlineCarpoolSettingHomeAndOfficeController.getTempHomeLong()));
        tempMap.put("homeAddress", offlineCarpoolSettingHomeAndOfficeController.getTempHomeAddress());
        tempMap.put("currency", String.valueOf(SymeZaUtil.userModel.getDefaultCurrency()));
        tempMap.put("localLeaveHomeTime", offlineCarpoolSettingHomeAndOfficeController.getTempLeaveHomeDate());
        String workDayStr = "";
        int labelNum = 0;
        // Builds a comma-separated list from the flagged indices, writing index 0 as 7 and every
        // other index as itself. Flags set at 0, 2 and 5 give "7,2,5", and with no flags set the
        // value stays an empty string.
        boolean[] workDayList = offlineCarpoolSettingHomeAndOfficeController.getRestDaysTemp();
        for (int i = 0; i < workDayList.length; i++) {
			if (workDayList[i]) {
				// labelNum counts the entries already written, so only the first entry goes in
				// without a leading comma.
				if (labelNum < 1) {
					if (i < 1) {
						workDayStr = "7";
					} else {
						workDayStr = workDayStr + String.valueOf(i);
					}
				} else {
					if (i < 1) {
						workDayStr = workDayStr + ",7";
					} else {
						workDayStr = workDayStr + String.format(",%d", i);
					}
				}
				labelNum += 1;
			}
		}
        tempMap.put("restDays", workDayStr);
        boolean hasVehicleBool = false;
        // Vehicle types 1 through 11 send emptySeats with signType 2; any other value sends
        // passengers and intentionPrice with signType 1.
        if (Integer.valueOf(SymeZaUtil.userModel.getVehicleType()) > 0 && Integer.valueOf(SymeZaUtil.userModel.getVehicleType()) <= 11) {
			hasVehicleBool = true;
		}
		if (hasVehicleBool) {
			tempMap.put("emptySeats", String.valueOf(offlineCarpoolSettingHomeAndOfficeController.getHomeEmptySeatValue()));
	        tempMap.put("signType", String.valueOf(2));
		} else {
			tempMap.put("passengers", String.valueOf(offlineCarpoolSettingHomeAndOfficeController.getHomePassengers()));
			tempMap.put("intentionPrice", String.valueOf(offlineCarpoolSettingHomeAndOfficeController.getHomeMoneyValue()));
			tempMap.put("signType", String.valueOf(1));
		}
		FormPostRequest request=new FormPostRequest();
	    return request.sendRequest(SymeZaUtil.appUrl+"/mobileapp/updateUserHomeGPS.do", tempMap,15000);
	}
	
    protected void onPostExecute(String result) {
    	// Runs on the UI thread. The returned flag is set before the result is checked, so it is
    	// set whatever the outcome.
    	offlineCarpoolSettingHomeAndOfficeController.setUpdateDataReturned(true);
    	offlineCarpoolSettingHomeAndOfficeController.getProgressBar().setVisibility(View.INVISIBLE);
    	if (SymeZaUtil.isDebug) {
            Log.e(TAG, "update home result : " + result);
        }
        // An empty result and a response without the success marker both show the timeout message.
        if(StringUtil.isEmpty(result)){
        	offlineCarpoolSettingHomeAndOfficeController.getMessageLabel().setText(R.string.request_timeout_string);
        } else {
        	// The marker must appear after the first character of the response; a match at index 0
        	// gives 0 and is handled as a failure.
        	if(result.indexOf("global.success") > 0) {
        		offlineCarpoolSettingHomeAndOfficeController.getMessageLabel().setText(R.string.offline_carpool_setting_home_success);
        		offlineCarpoolSettingHomeAndOfficeController.updateHomeModel();
            } else {
            	offlineCarpoolSettingHomeAndOfficeController.getMessageLabel().setText(R.string.request_timeout_string);
            }
        }
    }

	public OfflineCarpoolSettingHomeAndOfficeController getOfflineCarpoolSettingHomeAndOfficeController() {
		return offlineCarpoolSettingHomeAndOfficeController;
	}

	public void setOfflineCarpoolSettingHomeAndOfficeController(
			OfflineCarpoolSettingHomeAndOfficeController offlineCarpoolSettingHomeAndOfficeController) {
		this.offlineCarpoolSettingHomeAndOfficeController = offlineCarpoolSettingHomeAndOfficeController;
	}
}
