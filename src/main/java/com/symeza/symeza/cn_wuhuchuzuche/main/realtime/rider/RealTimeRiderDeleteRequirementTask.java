/*
 * The constructor forwards URL, header map, event name and gzip flag as given to
 * DefaultStringRequestTask; REQUEST_EVENT gives callers this task's event name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class RealTimeRiderDeleteRequirementTask extends DefaultStringRequestTask{
	public static final String REQUEST_EVENT = "RealTimeRiderDeleteRequirementTask";
	
	public RealTimeRiderDeleteRequirementTask(String vUrl, Map<String, String> vHeader,
			String vRequestEvent, boolean isSgzipEnable) {
		super(vUrl, vHeader, vRequestEvent, isSgzipEnable);
	}
}
