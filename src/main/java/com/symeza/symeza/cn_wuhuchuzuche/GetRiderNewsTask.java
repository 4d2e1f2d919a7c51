/*
 * Adds only the REQUEST_EVENT name; all request behaviour comes from DefaultStringRequestTask,
 * with the given event passed through unchanged.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import java.util.Map;

/**
 * 取服务器上最新的乘客新闻 (/showNewlyServerNews.do).
 */
public class GetRiderNewsTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetRiderNewsTask";

	public GetRiderNewsTask(String url, Map<String, String> parameter,
			String requestEvent, boolean zip) {
		super(url, parameter, requestEvent, zip);
	}

}
