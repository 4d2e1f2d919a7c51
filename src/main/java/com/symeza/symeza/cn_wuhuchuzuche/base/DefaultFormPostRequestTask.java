/*
 * Generic background form POST: doInBackground sends the map to the url and normalizes an empty
 * reply to "". onPostExecute then reports requestFail or requestFinished to the inherited
 * delegate, tagged with the event name given at construction.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;

import java.util.Map;

/*
 * 一种通用的post任务 这种方法，跟其请求的url，同时回传过来的任务名 分别是 url ，requestEvent
 */
public class DefaultFormPostRequestTask extends BaseTask{
	private String url = "";
	private String requestEvent = "";
	private Map<String, String> map;

	public DefaultFormPostRequestTask(String url, Map<String, String> map,
			String event) {
		this.url = url;
		this.map = map;
		this.requestEvent = event;

	}

	@Override
	protected Object doInBackground(Object... params) {
		String result = "";
		FormPostRequest request = new FormPostRequest();
		// Blocks on the background thread until FormPostRequest returns, passing 60000 as its
		// third argument.
		result = request.sendRequest(url, map, 60000);
		if (StringUtil.isEmpty(result)) {
			result = "";
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Without a delegate the result is dropped silently.
		if (delegate == null) {
			return;
		}
		if (result == null) {
			delegate.requestFail(requestEvent);
		} else {
			String strResult = (String) result;
			if (SymeZaUtil.isDebug) {
				Log.i(requestEvent, strResult);
			}
			// An empty reply counts as a failure, so requestFinished always receives non-empty
			// text.
			if (StringUtil.isEmpty(strResult)) {
				delegate.requestFail(requestEvent);
			} else {
				delegate.requestFinished(requestEvent, strResult);
			}

		}
	}
}
