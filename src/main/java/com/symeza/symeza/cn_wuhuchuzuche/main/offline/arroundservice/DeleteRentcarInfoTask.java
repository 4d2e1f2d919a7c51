/*
 * A form-post request task that adds only a constant REQUEST_EVENT. The constructor passes URL,
 * parameters and event name unchanged to DefaultFormPostRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class DeleteRentcarInfoTask extends DefaultFormPostRequestTask {
	public static final String REQUEST_EVENT = "DeleteRantcarInfoTask";

	public DeleteRentcarInfoTask(String urlValue, Map<String, String> params, String requestEvent) {
		super(urlValue, params, requestEvent);
	}
}
