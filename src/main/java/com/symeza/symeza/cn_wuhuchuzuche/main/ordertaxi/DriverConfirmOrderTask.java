package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * Thin subclass; request behaviour and the meaning of needUserKey come from
 * DefaultStringRequestTask.
 */
public class DriverConfirmOrderTask extends DefaultStringRequestTask {

	public static final String REQUEST_EVENT = "DriverConfirmOrderTask";
	
	public DriverConfirmOrderTask(String url, Map<String, String> param,
			String requestTaskName, boolean needUserKey) {
		super(url, param, requestTaskName, needUserKey);
	}

}
