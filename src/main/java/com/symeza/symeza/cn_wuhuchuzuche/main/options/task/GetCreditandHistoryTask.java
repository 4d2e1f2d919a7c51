/*
 * Fetches the credit and history totals; it adds only the REQUEST_EVENT name, and the url,
 * parameters, event and gzip flag go straight to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 查询信用与历史统计的请求任务
 */
public class GetCreditandHistoryTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetCreditandHistoryTask";

	public GetCreditandHistoryTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
