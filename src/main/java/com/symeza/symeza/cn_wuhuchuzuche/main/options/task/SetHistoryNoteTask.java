package com.symeza.symeza.cn_wuhuchuzuche.main.options.task;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 给历史记录添加备注的请求任务
 */
public class SetHistoryNoteTask extends DefaultFormPostRequestTask {
	/**
	 * This form-post task takes no gzip flag; url, params and event pass through.
	 */
	public static final String REQUEST_EVENT = "SetHistoryNoteTask";

	public SetHistoryNoteTask(String url, Map<String, String> params, String event) {
		super(url, params, event);
	}
}
