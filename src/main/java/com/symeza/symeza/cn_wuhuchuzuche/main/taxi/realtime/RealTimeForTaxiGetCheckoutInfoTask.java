/*
 * Request task used by the checkout screen to fetch tip information; REQUEST_EVENT is the tag
 * matched in requestFinished.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeForTaxiGetCheckoutInfoTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "RealTimeForTaxiGetCheckoutInfoTask";

	public RealTimeForTaxiGetCheckoutInfoTask(String urlValue, Map<String, String> params, String requestE, boolean isGzip) {
		super(urlValue, params, requestE, isGzip);
	}
}
