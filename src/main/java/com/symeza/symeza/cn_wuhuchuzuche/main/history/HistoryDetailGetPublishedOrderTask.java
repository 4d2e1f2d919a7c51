/*
 * Adds only a REQUEST_EVENT tag to DefaultStringRequestTask; the constructor forwards url, form
 * fields, event tag and gzip flag unchanged.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.history;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class HistoryDetailGetPublishedOrderTask extends DefaultStringRequestTask{
	/**
	 * Differs from HistoryDetailGetGrabedOrderTask's tag, so delegates can tell the replies apart.
	 */
	public static final String REQUEST_EVENT = "HistoryDetailGetPublishedOrderTask";

	public HistoryDetailGetPublishedOrderTask(String url, Map<String, String> keyValues,
			String requestEvent, boolean isGzip) {
		super(url, keyValues, requestEvent, isGzip);
	}

}
