/*
 * Passes its arguments unchanged to DefaultStringRequestTask and adds REQUEST_EVENT, the event
 * name that RealTimeDriverMainController passes in and matches in its callbacks.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeDriverGetHomeInfoTask extends DefaultStringRequestTask {
	
	public static final String REQUEST_EVENT = "RealTimeDriverGetHomeInfoTask";

	public RealTimeDriverGetHomeInfoTask(String urlValue,
			Map<String, String> params, String event, boolean isGzip) {
		super(urlValue, params, event, isGzip);
	}

}
