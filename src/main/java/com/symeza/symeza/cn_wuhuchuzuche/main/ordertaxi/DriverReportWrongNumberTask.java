package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class DriverReportWrongNumberTask extends DefaultStringRequestTask {

	/**
	 * The only thing this subclass adds is its event name.
	 */
	public static final String REQUEST_EVENT = "DriverReportWrongNumberTask";
	
	public DriverReportWrongNumberTask(String url, Map<String, String> param,
			String requestTaskName, boolean needUserKey) {
		super(url, param, requestTaskName, needUserKey);
	}

}
