/*
 * A nearby-events request task that adds only a REQUEST_EVENT tag constant; all of its behaviour
 * is inherited from DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class GetArroundEventTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetArroundEventTask";

	public GetArroundEventTask(String urlValue, Map<String, String> map,
			String requestE, boolean isGzip) {
		super(urlValue, map, requestE, isGzip);
	}

}
