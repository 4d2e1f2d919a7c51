/*
 * Request task that passes its arguments straight to DefaultStringRequestTask; REQUEST_EVENT gives
 * callers a tag to pass as requestE and compare in their callbacks.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeForTaxiGetRatingInfoTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "RealTimeForTaxiGetRatingInfoTask";

	public RealTimeForTaxiGetRatingInfoTask(String urlValue, Map<String, String> params, String requestE, boolean isGzip) {
		super(urlValue, params, requestE, isGzip);
	}
}
