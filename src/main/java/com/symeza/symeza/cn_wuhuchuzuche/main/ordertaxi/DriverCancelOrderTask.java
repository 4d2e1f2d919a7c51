/*
 * Subclass that adds no behavior: the constructor forwards url, parameter map, task name and the
 * needUserKey flag unchanged to DefaultStringRequestTask, plus a REQUEST_EVENT constant.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class DriverCancelOrderTask extends DefaultStringRequestTask {

	public static final String REQUEST_EVENT = "DriverCancelOrderTask";
	
	public DriverCancelOrderTask(String url, Map<String, String> param,
			String requestTaskName, boolean needUserKey) {
		super(url, param, requestTaskName, needUserKey);
	}

}
