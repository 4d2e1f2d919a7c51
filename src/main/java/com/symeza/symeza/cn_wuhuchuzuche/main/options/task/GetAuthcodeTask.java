/*
 * Asks for an SMS code when the phone is changed; it adds only the REQUEST_EVENT name, and all
 * four arguments pass straight to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 更换手机时获取短信验证码的请求任务
 */
public class GetAuthcodeTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetAuthcodeTask";

	public GetAuthcodeTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
