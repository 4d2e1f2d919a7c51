package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 查询出租车司机银行账户的请求任务
 */
public class SendGetBankForTaxiTask extends DefaultStringRequestTask {
	/**
	 * Equals the class name; the task adds nothing beyond this event name.
	 */
	public static final String REQUEST_EVENT = "SendGetBankForTaxiTask";

	public SendGetBankForTaxiTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
