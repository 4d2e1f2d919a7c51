/*
 * Names a form-POST request by a fixed event string. The constructor passes the URL, the parameter
 * map and the event name unchanged to DefaultFormPostRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class OfflineCarpoolCallupBackTask extends DefaultFormPostRequestTask {
	public static final String REQUEST_EVENT ="OfflineCarpoolCallupBackTask";
	public OfflineCarpoolCallupBackTask(String urlValue,Map<String,String> map,String requestEvent){
		super(urlValue,map,requestEvent);
	}
}
