package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class DriverCompleteTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "DriverCompleteTask";

	/**
	 * The fourth argument is named getUserResponseJson here but fills the same superclass slot as
	 * needUserKey.
	 */
	public DriverCompleteTask(String url, Map<String, String> param,
			String requestTaskName, boolean getUserResponseJson) {
		super(url, param, requestTaskName, getUserResponseJson);
	}
}
