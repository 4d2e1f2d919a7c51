/*
 * Request task for rating submissions that only fixes the event tag "RealTimeRateTask"; all
 * request behaviour comes from DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeRateTask extends DefaultStringRequestTask {

	public static final String REQUEST_EVENT = "RealTimeRateTask";
	
	public RealTimeRateTask(String urlValue, Map<String, String> map,
			String requestE, boolean isGzip) {
		super(urlValue, map, requestE, isGzip);
	}

}
