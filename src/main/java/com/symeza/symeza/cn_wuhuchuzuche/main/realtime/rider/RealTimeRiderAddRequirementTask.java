/*
 * A form-post request task that hands URL, parameter map and event name unchanged to
 * DefaultFormPostRequestTask; REQUEST_EVENT holds its event name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class RealTimeRiderAddRequirementTask extends
		DefaultFormPostRequestTask {

	public static final String REQUEST_EVENT = "RealTimeRiderAddRequirementTask";
	
	public RealTimeRiderAddRequirementTask(String url,
			Map<String, String> params, String requestEvent) {
		super(url, params, requestEvent);
	}

}
