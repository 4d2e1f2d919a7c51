/*
 * Gives DefaultStringRequestTask its own type for this request, plus a REQUEST_EVENT constant
 * callers can pass as the event name; all behaviour is inherited.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeForTaxiReadyCheckoutTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "RealTimeForTaxiReadyCheckoutTask";
	public RealTimeForTaxiReadyCheckoutTask(String urlValue,
			Map<String, String> params, String event, boolean isGzip) {
		super(urlValue, params, event, isGzip);
	}
}
