/*
 * A praise request task whose REQUEST_EVENT constant is passed in as requestE, so that
 * EventStatusActivity can recognise the reply.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class PraiseEventTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "PraiseEventTask";

	public PraiseEventTask(String urlValue, Map<String, String> map,
			String requestE, boolean isGzip) {
		super(urlValue, map, requestE, isGzip);
	}

}
