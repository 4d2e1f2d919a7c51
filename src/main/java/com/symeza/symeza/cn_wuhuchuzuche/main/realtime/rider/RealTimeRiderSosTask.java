/*
 * Thin DefaultStringRequestTask subclass that forwards URL, parameters, event name and gzip flag
 * unchanged; REQUEST_EVENT holds the class's own name as its event name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 乘客点击 SOS
 * */
public class RealTimeRiderSosTask  extends DefaultStringRequestTask {
	public RealTimeRiderSosTask(String urlValue,
			Map<String, String> paramMap, String requestE, boolean isgzip) {
		super(urlValue, paramMap, requestE, isgzip);
	}

	public static final String REQUEST_EVENT = "RealTimeRiderSosTask";

}
