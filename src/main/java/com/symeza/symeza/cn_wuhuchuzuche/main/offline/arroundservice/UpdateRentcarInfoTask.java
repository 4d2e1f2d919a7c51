/*
 * Request task with its own REQUEST_EVENT tag. The constructor forwards URL, parameter map and
 * event tag unchanged to DefaultFormPostRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class UpdateRentcarInfoTask extends DefaultFormPostRequestTask {
	public static final String REQUEST_EVENT = "UpdateRentcarInfoTask";

	public UpdateRentcarInfoTask(String theURL, Map<String, String> paramMap,
			String requestEvent) {
		super(theURL, paramMap, requestEvent);
	}

}
