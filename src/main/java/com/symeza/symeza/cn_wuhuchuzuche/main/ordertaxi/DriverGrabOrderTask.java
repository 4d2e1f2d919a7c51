package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * Form POST variant of grabbing an order; GrabOrderTask is a separate AsyncTask-based path.
 */
public class DriverGrabOrderTask extends DefaultFormPostRequestTask {

	public static final String REQUEST_EVENT = "DriverGrabOrderTask";
	
	public DriverGrabOrderTask(String url, Map<String, String> param,
			String requestTaskName) {
		super(url, param, requestTaskName);
	}

}
