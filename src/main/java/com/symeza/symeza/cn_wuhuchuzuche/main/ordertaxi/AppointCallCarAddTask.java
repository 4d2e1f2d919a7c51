/*
 * Subclass with no behavior of its own: it passes the url, parameter map and task name unchanged
 * to DefaultFormPostRequestTask and exposes a REQUEST_EVENT name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class AppointCallCarAddTask extends DefaultFormPostRequestTask {
	
	public static final String REQUEST_EVENT = "AppointCallCarAddTask";

	public AppointCallCarAddTask(String url, Map<String, String> param,
			String requestTaskName) {
		super(url, param, requestTaskName);
	}

}
