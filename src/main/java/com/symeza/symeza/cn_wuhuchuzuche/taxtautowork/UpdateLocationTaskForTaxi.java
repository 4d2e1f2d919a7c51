/*
 * Posts the user's current coordinates and place fields to the server in the background, then
 * reports the outcome to a TaxiAutoWorkAutoLoginReceiever. The receiver must be set with
 * setReceiever before execute, because onPostExecute calls it on every path. A reply counts as
 * success only if it equals the exact SUCCESS string. On success the current position is copied to
 * the old position and the persistent flags are reset. On failure the receiver shows an error.
 */
package com.symeza.symeza.cn_wuhuchuzuche.taxtautowork;

import android.os.AsyncTask;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateLocationTaskForTaxi extends AsyncTask<String, Integer, String> {
	private static final String TAG = "UpdateLocationTaskForTaxi";
	private TaxiAutoWorkAutoLoginReceiever receiever;
	/**
	 * Compared with exact string equality, so any difference in whitespace or attribute order in
	 * the reply means failure.
	 */
	private String SUCCESS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Messages><message type=\"success\">global.success</message></Messages>";

	/**
	 * update the location on the server
	 */
	protected String doInBackground(String... params) {
		String result = "";
		try {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, String.valueOf(SymeZaUtil.userModel.getMyLatitude()) + " "
						+ String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
			}
			String url = SymeZaUtil.appUrl + "mobileapp/updateUserLocationForTaxi.do?";
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", SymeZaUtil.userModel.getKey());
			map.put("lastLatitude", String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
			map.put("lastLongitude", String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
            // params[0] is required. Running with no arguments throws inside the try, which leaves
            // the result empty and takes the error path.
            map.put("isPersistent", params[0]);
            // Any value that StringUtil.isEmpty rejects is sent as an empty string.
            map.put("country", StringUtil.isEmpty(SymeZaUtil.userModel.getCountry()) ? "" : SymeZaUtil.userModel.getCountry());
            map.put("city", StringUtil.isEmpty(SymeZaUtil.userModel.getCity()) ? "" : SymeZaUtil.userModel.getCity());
            map.put("state", StringUtil.isEmpty(SymeZaUtil.userModel.getState()) ? "" : SymeZaUtil.userModel.getState());

            FormPostRequest request = new FormPostRequest();
			result = request.sendRequest(url, map, 40000);

		} catch (Exception e) {
			Log.e(TAG, "update location error : ", e);
		}
		return result;
	}

	protected void onPostExecute(String result) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, result);
		}
		// Cleared before the result is checked, so the receiver can start another update after
		// success or failure.
		receiever.setUpdateLocation(false);
		if (SUCCESS.equals(result)) {

            // The old position moves forward only after the server confirms the update.
            SymeZaUtil.userModel.setMyOldLatitude(SymeZaUtil.userModel.getMyLatitude());
            SymeZaUtil.userModel.setMyOldLongitude(SymeZaUtil.userModel.getMyLongitude());
            StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
			receiever.updateLastTimeNotify();
			// On failure both persistent flags keep their values.
			if (receiever.isPersistentRequest()) {
				receiever.setPersistentRequest(false);
                receiever.setShouldPersistent(false);
			}
		} else {
			receiever.alertLocationUpdateError();
		}
	}

	public TaxiAutoWorkAutoLoginReceiever getReceiever() {
		return receiever;
	}

	public void setReceiever(TaxiAutoWorkAutoLoginReceiever receiever) {
		this.receiever = receiever;
	}
}
