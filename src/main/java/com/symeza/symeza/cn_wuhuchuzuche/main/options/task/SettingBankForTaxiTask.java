package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 保存出租车司机银行账户的请求任务
 */
public class SettingBankForTaxiTask extends DefaultFormPostRequestTask {
	/**
	 * This form-post task takes no gzip flag; url, params and event pass through.
	 */
	public static final String REQUEST_EVENT = "SettingBankForTaxiTask";

	public SettingBankForTaxiTask(String url, Map<String, String> params, String event) {
		super(url, params, event);
	}
}
