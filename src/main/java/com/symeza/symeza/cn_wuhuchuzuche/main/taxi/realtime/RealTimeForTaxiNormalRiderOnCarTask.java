/*
 * Form-post request task; callers must compare replies against REQUEST_EVENT, whose value ends in
 * "Tasks" and so differs from the class name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class RealTimeForTaxiNormalRiderOnCarTask extends DefaultFormPostRequestTask {

	public static final String REQUEST_EVENT = "RealTimeForTaxiNormalRiderOnCarTasks";

	public RealTimeForTaxiNormalRiderOnCarTask(String urlValue,
			Map<String, String> params, String requestEvent) {
		super(urlValue, params, requestEvent);
	}
	
}
