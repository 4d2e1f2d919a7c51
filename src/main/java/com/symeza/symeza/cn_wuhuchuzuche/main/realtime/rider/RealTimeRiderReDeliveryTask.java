/*
 * Thin DefaultStringRequestTask subclass that forwards URL, parameters, event name and gzip flag
 * unchanged; REQUEST_EVENT holds the class's own name for use as its event name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 乘客重发任务
 * */
public class RealTimeRiderReDeliveryTask extends DefaultStringRequestTask {
	public RealTimeRiderReDeliveryTask(String urlValue,
			Map<String, String> paramMap, String requestE, boolean isgzip) {
		super(urlValue, paramMap, requestE, isgzip);
	}

	public static final String REQUEST_EVENT = "RealTimeRiderReDeliveryTask";
}
