/*
 * Adds no behaviour of its own: URL, headers, event name and gzip flag go straight to
 * DefaultStringRequestTask, and REQUEST_EVENT names the event.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeRiderCancelTask extends DefaultStringRequestTask{


	public static final String REQUEST_EVENT = "RealTimeRiderCancelTask";
	
	public RealTimeRiderCancelTask(String vUrl, Map<String, String> vHeader,
			String vRequestEvent, boolean isSgzipEnable) {
		super(vUrl, vHeader, vRequestEvent, isSgzipEnable);
	}

}
