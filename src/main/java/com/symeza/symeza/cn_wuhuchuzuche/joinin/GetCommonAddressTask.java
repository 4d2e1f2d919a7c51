/*
 * A string request task with its own event name; all request behaviour comes from
 * DefaultStringRequestTask through the URL, params, event and gzip flag passed in.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/*
 * 获取城市常用地址
 */
public class GetCommonAddressTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetCommonAddressTask";

	public GetCommonAddressTask(String url, Map<String, String> params, String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
