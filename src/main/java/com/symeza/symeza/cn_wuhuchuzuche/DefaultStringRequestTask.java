/*
 * Runs one HTTP POST off the main thread and reports the outcome to the BaseTask delegate under
 * the event name given at construction. doInBackground picks the plain or gzip HttpProxy call and
 * turns any unsuccessful request into an empty string. onPostExecute then treats an empty string
 * as failure, so a successful reply with an empty body is also reported through requestFail rather
 * than requestFinished.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.base.BaseTask;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.util.Map;

/*
 * 通用的post任务，isGzip为true时请求并解压gzip的返回；回传构造时的requestEvent
 */
public class DefaultStringRequestTask extends BaseTask {
	private String url = "";
	private String requestEvent = "";
	private Map<String, String> map;
	private boolean isGzip = false;

	public DefaultStringRequestTask(String url, Map<String, String> map,
			String event, boolean isGzip) {
		this.url = url;
		this.map = map;
		this.requestEvent = event;
		this.isGzip = isGzip;
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpResult httpResult;
		if (isGzip) {
			httpResult = HttpProxy.sendRequestByPostMethodWithGZip(url, map);
		} else {
			httpResult = HttpProxy.sendRequestByPostMethod(url, map);
		}
		return httpResult.isRequestSuccess() ? httpResult.getResultString() : "";
	}

	@Override
	protected void onPostExecute(Object result) {
		if (delegate == null) {
			return;
		}
		// The cast holds because doInBackground only ever returns a String.
		String strResult = (String) result;
		if (StringUtil.isEmpty(strResult)) {
			delegate.requestFail(requestEvent);
		} else {
			if (SymeZaUtil.isDebug) {
				Log.i(requestEvent, strResult);
			}
			delegate.requestFinished(requestEvent, strResult);
		}
	}
}
