package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 点卡充值的请求任务
 */
public class MorePointCardChargeTask extends DefaultStringRequestTask {
	/**
	 * Equals the class name; url, params, event and gzip flag pass through unchanged.
	 */
	public static final String REQUEST_EVENT = "MorePointCardChargeTask";

	public MorePointCardChargeTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
