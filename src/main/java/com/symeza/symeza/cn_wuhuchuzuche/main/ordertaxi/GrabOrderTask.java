/*
 * AsyncTask that asks the server to take the reservation whose ID is passed as the first argument
 * to execute(). The background step posts the user key and reserveID and returns the response
 * text, or "" if the request did not succeed. onPostExecute then calls requestFail or
 * requestFinished on the delegate, tagged GrabOrderRequest. The delegate must be set before
 * execute(), because it is used here without a null check.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import android.os.AsyncTask;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class GrabOrderTask extends AsyncTask<String, Integer, String> {

	public static final String GrabOrderRequest = "GrabOrderTask";
	public HttpRequestDelegate delegate;

	@Override
	protected String doInBackground(String... params) {

		String url = SymeZaUtil.appUrl
				+ "/mobileapp/addReserveTaxiTask.do";
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("key", SymeZaUtil.userModel.getKey());
		// execute() must be called with at least one argument, the reservation ID.
		paramMap.put("reserveID", params[0]);
		
		HttpResult result = HttpProxy.sendRequestByPostMethod(url, paramMap);

		if (result.isRequestSuccess()) {
			return result.getResultString();
		} else {
			return "";
		}
	}

	@Override
	protected void onPostExecute(final String reslutStr) {

		if (StringUtil.isEmpty(reslutStr)) {
			delegate.requestFail(GrabOrderRequest);
		} else {
			delegate.requestFinished(GrabOrderRequest, reslutStr);
		}
	}

}
