/*
 * Request task for a taxi complaint that passes all its arguments unchanged to
 * DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealtimeForTaxiComplainTask extends DefaultStringRequestTask {
	/**
	 * Event name that callers can pass as requestEvent.
	 */
	public static final String REQUEST_EVENT = "RealtimeForTaxiComplainTask";

	public RealtimeForTaxiComplainTask(String urlValue,
			Map<String, String> parameters, String requestEvent,
			boolean isGzipParameter) {
		super(urlValue, parameters, requestEvent, isGzipParameter);

	}
}
