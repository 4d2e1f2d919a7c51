/*
 * Posts the user's office location, leave-office time, rest days and ride details to the server on
 * a background thread and shows the result on the settings screen. doInBackground collects its
 * values from the settings controller and the global user model into a form map. onPostExecute
 * flags the update as returned, hides the progress bar and sets the message, and calls
 * updateOfficeModel only when the response carries the success marker. The controller has to be
 * set through the setter before execute, since both phases use it directly.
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

public class UpdateOfficeTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "UpdateOfficeTask";
    /**
     * Supplies all form values and receives all result updates; it is used from the background
     * thread and then from the UI thread.
     */
    private OfflineCarpoolSettingHomeAndOfficeController offlineCarpoolSettingHomeAndOfficeController; 
	
	@Override
	protected String doInBackground(String... params) {
        Map<String, String> tempMap=new HashMap<String, String>();
        tempMap.put("key", SymeZaUtil.userModel.getKey());
        // %f writes six decimal places, so a latitude of 31.3 becomes "31.300000".
        tempMap.put("officeLatitude", String.format("%f", offlineCarpoolSettingHomeAndOfficeController.getTempOfficeLati()));
        tempMap.put("officeLongitude", String.format("%f", offlineCarpoolSettingHomeAndOfficeController.getTempOfficeLong()));
        tempMap.put("officeAddress", offlineCarpoolSettingHomeAndOfficeController.getTempOfficeAddress());
        tempMap.put("currency", String.valueOf(SymeZaUtil.userModel.getDefaultCurrency()));
        // The leave-office time is taken from the controller's back-home date value.
        tempMap.put("localLeaveOfficeTime", offlineCarpoolSettingHomeAndOfficeController.getTempBackHomeDate());
        String workDayStr = "";
        int labelNum = 0;
        // Index 0 is written as 7 and any other flagged index as its own number, joined by commas
        // in index order. Flags at 0, 1 and 6 produce "7,1,6"; an array with no flags produces an
        // empty string.
        boolean[] workDayList = offlineCarpoolSettingHomeAndOfficeController.getRestDaysTemp();
        for (int i = 0; i < workDayList.length; i++) {
			if (workDayList[i]) {
				// While labelNum is 0, nothing has been written yet, so the entry gets no comma in
				// front.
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
        // Types 1 to 11 count as having a vehicle: emptySeats is sent with signType 2. Otherwise
        // passengers and intentionPrice are sent with signType 1.
        if (Integer.valueOf(SymeZaUtil.userModel.getVehicleType()) > 0 && Integer.valueOf(SymeZaUtil.userModel.getVehicleType()) <= 11) {
			hasVehicleBool = true;
		}
		if (hasVehicleBool) {
			tempMap.put("emptySeats", String.valueOf(offlineCarpoolSettingHomeAndOfficeController.getOfficeEmptySeatValue()));
	        tempMap.put("signType", String.valueOf(2));
		} else {
			tempMap.put("passengers", String.valueOf(offlineCarpoolSettingHomeAndOfficeController.getOfficePassengers()));
			tempMap.put("intentionPrice", String.valueOf(offlineCarpoolSettingHomeAndOfficeController.getOfficeMoneyValue()));
			tempMap.put("signType", String.valueOf(1));
		}
		FormPostRequest request=new FormPostRequest();
	    return request.sendRequest(SymeZaUtil.appUrl+"/mobileapp/updateUserOfficeGPS.do", tempMap,15000);
	}
	
    protected void onPostExecute(String result) {
    	// Runs on the UI thread once the post finishes. The returned flag and the hidden progress
    	// bar come first, so both happen on success and on failure.
    	offlineCarpoolSettingHomeAndOfficeController.setUpdateDataReturned(true);
    	offlineCarpoolSettingHomeAndOfficeController.getProgressBar().setVisibility(View.INVISIBLE);
    	if (SymeZaUtil.isDebug) {
            Log.e(TAG, "update office result : " + result);
        }
        // Both an empty result and a response lacking the marker end with the timeout message.
        if(StringUtil.isEmpty(result)){
        	offlineCarpoolSettingHomeAndOfficeController.getMessageLabel().setText(R.string.request_timeout_string);
        } else {
        	// indexOf must return more than 0, so the marker must appear after the first
        	// character; a response that begins with it is treated as a failure.
        	if(result.indexOf("global.success") > 0) {
        		offlineCarpoolSettingHomeAndOfficeController.getMessageLabel().setText(R.string.offline_carpool_setting_office_success);
        		offlineCarpoolSettingHomeAndOfficeController.updateOfficeModel();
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
