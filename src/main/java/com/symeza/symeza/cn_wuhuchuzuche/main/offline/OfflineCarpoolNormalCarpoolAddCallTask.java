/*
 * Posts a ride-call request for a commuter to the server on a background thread and, back on the
 * UI thread, hands the outcome to the normal-carpool controller. doInBackground sends the
 * logged-in user's key, the target user id from params[0] and the GMT timezone, and a failed
 * request becomes an empty string. onPostExecute hides the controller's progress bar, marks the
 * add-call data as returned, then dials, shows the timeout view or stops, based on text found in
 * the response. setNormalCarpoolController must be called before execute.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: OfflineCarpoolNormalCarpoolAddCallTask.java</p>
 */
public class OfflineCarpoolNormalCarpoolAddCallTask extends AsyncTask<String, Integer, String>{
	private static final String TAG = "OfflineCarpoolNormalCarpoolAddCallTask";
	private OfflineCarpoolNormalCarpoolController normalCarpoolController;

	
	protected String doInBackground(String... params) {
		String url = SymeZaUtil.appUrl + "/mobileapp/addRideCallForCommuter.do";		
		Map<String, String> map = new HashMap<String, String>();		
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("toUserID", params[0]);			
		map.put("timezone", DateUtil.getTimezoneWithGMT());
		
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "time zone : " + DateUtil.getTimezoneWithGMT());
		}
		
        // A request that HttpResult reports as unsuccessful yields an empty result, which
        // onPostExecute treats like a timeout.
        HttpResult httpResult = HttpProxy.sendRequestByPostMethod(url, map);
        String result = "";
        if (httpResult.isRequestSuccess()) {
        	result = httpResult.getResultString();
        }           	
		
		return result;
	}
	
	protected void onPostExecute(String result){		
		// The progress bar and returned flag are updated before any branch, so every outcome,
		// including the early return below, clears them.
		normalCarpoolController.getProgressBar().setVisibility(View.INVISIBLE);
		normalCarpoolController.setAddCallDataReturned(true);
		
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "Add call result : " + result);
		}

		if (StringUtil.isEmpty(result)) {
			normalCarpoolController.showTimeOutDiv();
		}else {
			
			// The response is scanned as plain text; a hit on the arrears key ends here without
			// dialing and without showing the timeout view.
			if (result.indexOf("global.user.arrears") > 0) {
				//欠费,所以不让拨打电话
				return;
			}
			
			// A callID primary key in the response means the call record was created, so the
			// controller dials; any other non-empty reply is shown as a timeout.
			if (result.indexOf("<PrimaryKey><fieldName>callID</fieldName><value>") > 0) {
				normalCarpoolController.callToPerson("");
			}else {
				normalCarpoolController.showTimeOutDiv();	
			}							
		}
	}


	
	
	public OfflineCarpoolNormalCarpoolController getNormalCarpoolController() {
		return normalCarpoolController;
	}

	public void setNormalCarpoolController(
			OfflineCarpoolNormalCarpoolController normalCarpoolController) {
		this.normalCarpoolController = normalCarpoolController;
	}


}
