package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/**
 * 保存微博授权信息的请求任务
 */
public class SaveWeiboTask extends DefaultStringRequestTask {
	/**
	 * Equals the class name; adds no behaviour, everything goes to the base task.
	 */
	public static final String REQUEST_EVENT = "SaveWeiboTask";

	public SaveWeiboTask(String url, Map<String, String> params,
			String requestEvent, boolean isGzip) {
		super(url, params, requestEvent, isGzip);
	}
}
