package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeRateTask;

import java.util.Map;

/**
 * 历史记录中评价对方的请求任务，与实时评价的RealTimeRateTask是同一个请求
 */
public class SetRateTask extends RealTimeRateTask {
	/**
	 * Response handling is inherited from RealTimeRateTask; this class adds only its own event
	 * name.
	 */
	public static final String REQUEST_EVENT = "SetRateTask";

	public SetRateTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
