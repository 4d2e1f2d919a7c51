/*
 * Turns Weibo sync on or off; it adds only the REQUEST_EVENT name, and the url, parameters, event
 * and gzip flag go straight to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 打开或关闭微博同步的请求任务
 */
public class ChangeWeiboStatusTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "ChangeWeiboStatusTask";

	public ChangeWeiboStatusTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
