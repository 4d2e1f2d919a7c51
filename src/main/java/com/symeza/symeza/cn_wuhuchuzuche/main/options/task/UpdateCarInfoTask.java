package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 修改车辆信息的请求任务
 */
public class UpdateCarInfoTask extends DefaultFormPostRequestTask {
	/**
	 * Form-post task without a gzip flag; it adds nothing beyond this event name.
	 */
	public static final String REQUEST_EVENT = "UpdateCarInfoTask";

	public UpdateCarInfoTask(String url, Map<String, String> params, String event) {
		super(url, params, event);
	}
}
