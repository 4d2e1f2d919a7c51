package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 提交意见反馈的请求任务
 */
public class SubFeedbackTask extends DefaultFormPostRequestTask {
	/**
	 * This form-post task takes no gzip flag; url, params and event pass through.
	 */
	public static final String REQUEST_EVENT = "SubFeedbackTask";

	public SubFeedbackTask(String url, Map<String, String> params, String event) {
		super(url, params, event);
	}
}
