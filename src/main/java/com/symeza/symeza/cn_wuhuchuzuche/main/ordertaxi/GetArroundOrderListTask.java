package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class GetArroundOrderListTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetArroundOrderListTask";

	/**
	 * Same superclass slot as needUserKey in the sibling tasks, under a different parameter name.
	 */
	public GetArroundOrderListTask(String url, Map<String, String> param,
			String requestTaskName, boolean getUserResponseJson) {
		super(url, param, requestTaskName, getUserResponseJson);
	}

}
