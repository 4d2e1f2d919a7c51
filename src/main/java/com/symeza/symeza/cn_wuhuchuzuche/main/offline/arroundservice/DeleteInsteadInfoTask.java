/*
 * A DefaultStringRequestTask with no logic of its own. The constructor passes all four arguments
 * straight up, and REQUEST_EVENT supplies a fixed event name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class DeleteInsteadInfoTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "DeleteInsteadInfoTask";

	public DeleteInsteadInfoTask(String urlValue, Map<String, String> params, String requestEvent, boolean isGzip) {
		super(urlValue, params, requestEvent, isGzip);
	}
	
}
