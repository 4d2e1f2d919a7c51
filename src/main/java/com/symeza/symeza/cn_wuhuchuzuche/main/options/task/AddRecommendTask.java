/*
 * Sends the recommender's phone number; it adds only the REQUEST_EVENT name to
 * DefaultStringRequestTask and passes all four arguments straight through.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 提交推荐人手机号的请求任务
 */
public class AddRecommendTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "AddRecommendTask";

	public AddRecommendTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
