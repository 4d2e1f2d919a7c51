/*
 * Unbinds the Weibo account; it adds only the REQUEST_EVENT name, and the url, parameters, event
 * and gzip flag go straight to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 解除微博绑定的请求任务
 */
public class ClearWeiboInfoTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "ClearWeiboInfoTask";

	public ClearWeiboInfoTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
