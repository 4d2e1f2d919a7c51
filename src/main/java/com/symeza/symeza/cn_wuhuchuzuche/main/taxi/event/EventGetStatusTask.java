/*
 * Declares a named status-request task that passes the URL, parameter map, request tag and gzip
 * flag unchanged to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class EventGetStatusTask extends DefaultStringRequestTask {
	/**
	 * Tag callers can pass as requestE and compare in their result callback.
	 */
	public static final String REQUEST_EVENT = "EventGetStatusTask";

	public EventGetStatusTask(String urlValue, Map<String, String> map, String requestE, boolean isGzip) {
		super(urlValue, map, requestE, isGzip);

	}

}
