/*
 * Fetches the detail of one realtime ride history record; it adds only the REQUEST_EVENT name, and
 * all four arguments pass straight to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 查询实时历史详情的请求任务
 */
public class GetRealtimeHistoryDetailTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetRealtimeHistoryDetailTask";

	public GetRealtimeHistoryDetailTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
