/*
 * String request task for fetching the driver's in-progress task info; the help activity sends it
 * with REQUEST_EVENT and matches that same constant in requestFinished.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeForTaxiGetTaskInfoTask extends DefaultStringRequestTask {

	public static final String REQUEST_EVENT = "RealTimeForTaxiGetTaskInfoTask";

	public RealTimeForTaxiGetTaskInfoTask(String urlValue,
			Map<String, String> params, String requestEvent, boolean isShowPrg) {
		super(urlValue, params, requestEvent, isShowPrg);
	}

}
