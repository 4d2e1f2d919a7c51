/*
 * Deletes the taxi driver's bank account; it adds only the REQUEST_EVENT name, and the url,
 * parameters, event and gzip flag go straight to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 删除出租车司机银行账户的请求任务
 */
public class ClearBankForTaxiTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "ClearBankForTaxiTask";

	public ClearBankForTaxiTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
