package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class DriverPeportWrongInfoTask extends DefaultStringRequestTask {

	/**
	 * The event string keeps the Peport spelling; any comparison must use it unchanged.
	 */
	public static final String REQUEST_EVENT = "DriverPeportWrongInfoTask";
	
	public DriverPeportWrongInfoTask(String url, Map<String, String> param,
			String requestTaskName, boolean needUserKey) {
		super(url, param, requestTaskName, needUserKey);
	}

}
