/*
 * Submits a password change as a form post; it adds only the REQUEST_EVENT name and passes url,
 * parameters and event to DefaultFormPostRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 修改密码的请求任务
 */
public class ChangePasswordTask extends DefaultFormPostRequestTask {
	public static final String REQUEST_EVENT = "ChangePasswordTask";

	public ChangePasswordTask(String url, Map<String, String> params, String event) {
		super(url, params, event);
	}
}
