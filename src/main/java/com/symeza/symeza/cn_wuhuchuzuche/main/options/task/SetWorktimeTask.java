package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 设置出租车工作时间的请求任务
 */
public class SetWorktimeTask extends DefaultFormPostRequestTask {
	/**
	 * Form-post task without a gzip flag; it adds nothing beyond this event name.
	 */
	public static final String REQUEST_EVENT = "SetWorktimeTask";

	public SetWorktimeTask(String url, Map<String, String> params, String event) {
		super(url, params, event);
	}
}
