/*
 * Thin DefaultStringRequestTask subclass that only forwards its constructor arguments;
 * REQUEST_EVENT gives callers a constant to pass as the event and compare in callbacks.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeForTaxiNewDispatchGrabTask extends
		DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "RealTimeForTaxiNewDispatchGrabTask";

	public RealTimeForTaxiNewDispatchGrabTask(String urlValue,
			Map<String, String> params, String requestEvent, boolean isShowPrg) {
		super(urlValue, params, requestEvent, isShowPrg);
	}
}
