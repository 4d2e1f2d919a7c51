/*
 * Request task used by the checkout screen to post finalPrice and tip; REQUEST_EVENT is the tag
 * matched in requestFinished.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeForTaxiCheckoutTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "RealTimeForTaxiCheckoutTask";

	public RealTimeForTaxiCheckoutTask(String urlValue, Map<String, String> params, String requestE, boolean isGzip) {
		super(urlValue, params, requestE, isGzip);
	}
}
