/*
 * Request task that exposes REQUEST_EVENT as the tag for callers to pass. The constructor hands
 * URL, parameter map and tag unchanged to DefaultFormPostRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 
 * @description 更新我的停车信息
 * @class UpdateParkingInfoTask
 */
public class UpdateParkingInfoTask extends DefaultFormPostRequestTask {

	public static final String REQUEST_EVENT = "UpdateParkingInfoTask";

	public UpdateParkingInfoTask(String theURL, Map<String, String> paramMap,
			String requestEvent) {
		super(theURL, paramMap, requestEvent);
	}

}
