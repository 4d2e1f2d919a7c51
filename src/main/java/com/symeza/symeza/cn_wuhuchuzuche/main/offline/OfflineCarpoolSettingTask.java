/*
 * A form-post request task that hands its URL, extra parameters and request event name unchanged
 * to DefaultFormPostRequestTask; REQUEST_EVENT gives callers a name to pass.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class OfflineCarpoolSettingTask extends DefaultFormPostRequestTask {

	public static final String REQUEST_EVENT = "OfflineCarpoolSettingTask";
	
	public OfflineCarpoolSettingTask(String urlValue,
			Map<String, String> extraParams, String requestE) {
		super(urlValue, extraParams, requestE);
	}

}
