/*
 * AsyncTask that fetches reservations around the current user and reports the outcome to an
 * HttpRequestDelegate. doInBackground posts the user key and last known position with gzip and
 * returns the response text, or "" on failure. onPostExecute runs on the UI thread and maps "" to
 * requestFail and any other text to requestFinished, both tagged with GetArroundOrderTaskRequest.
 * The delegate must be assigned before execute().
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import android.os.AsyncTask;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class GetArroundOrderTask extends AsyncTask<String, Integer, String>{
	
	public static final String TAG = "GetArroundOrderTask";
	
	public static final String GetArroundOrderTaskRequest = "GetArroundOrderTask";
	
	public HttpRequestDelegate delegate;
	
	@Override
	protected String doInBackground(String... arg0) {
		// Without a delegate nobody would receive the result, so no request is sent.
		if (this.delegate == null) {
			return "";
		}
		
		String url = SymeZaUtil.appUrl
		+ "mobileapp/queryAroundReserveTaxiList.do";
		Map<String, String> paramMap = new HashMap<String, String>();

		// Key and coordinates come from the shared SymeZaUtil.userModel, which must already be
		// filled in.
		paramMap.put("key", SymeZaUtil.userModel.getKey());
		paramMap.put("lastLongitude", String.valueOf(SymeZaUtil.userModel
				.getMyLongitude()));
		paramMap.put("lastLatitude", String.valueOf(SymeZaUtil.userModel
				.getMyLatitude()));

		HttpResult result = HttpProxy.sendRequestByPostMethodWithGZip(url, paramMap);
		if (result.isRequestSuccess()) {
			return result.getResultString();
		} else {
			return "";
		}
	}

	@Override
	protected void onPostExecute(final String reslutStr) {
		if(SymeZaUtil.isDebug) {
			Log.e(TAG, "result : " + reslutStr);
		}

		if (this.delegate != null) {

			// An empty string means failure, whether the request failed or the server returned an
			// empty body.
			if (StringUtil.isEmpty(reslutStr)) {
				delegate.requestFail(GetArroundOrderTaskRequest);
			} else {
				delegate.requestFinished(GetArroundOrderTaskRequest, reslutStr);
			}
		}
	}
}
