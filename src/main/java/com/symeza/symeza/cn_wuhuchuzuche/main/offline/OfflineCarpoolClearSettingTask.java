/*
 * Names a form-POST request by a fixed event string. The constructor hands the URL, the parameter
 * map and the event name straight to DefaultFormPostRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class OfflineCarpoolClearSettingTask extends  DefaultFormPostRequestTask{
	public static final String REQUEST_EVENT ="OfflineCarpoolClearSettingTask";
	public OfflineCarpoolClearSettingTask(String urlValue,Map<String,String> map,String requestEvent){
		super(urlValue,map,requestEvent);
	}

}
