/*
 * Fetches the detail of one reservation history record; it adds only the REQUEST_EVENT name, and
 * all four arguments pass straight to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 查询预约历史详情的请求任务
 */
public class GetCarpoolHistoryDetailTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetCarpoolHistoryDetailTask";

	public GetCarpoolHistoryDetailTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
