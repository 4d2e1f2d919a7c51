/*
 * Subclass that only forwards url, parameters, task name and the needUserKey flag to
 * DefaultStringRequestTask; its REQUEST_EVENT is "GetPerAppointTask", not the class name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class AppointCallCarGetTask extends DefaultStringRequestTask {
	
	public static final String REQUEST_EVENT = "GetPerAppointTask";

	public AppointCallCarGetTask(String url, Map<String, String> param,
			String requestTaskName, boolean needUserKey) {
		super(url, param, requestTaskName, needUserKey);
	}

}
