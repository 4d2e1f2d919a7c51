/*
 * Names a string-result request by a fixed event; the constructor hands the URL, parameters, event
 * name and gzip flag to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class OfflineCarpoolGetSettingTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT ="OfflineCarpoolGetSettingTask";
	public OfflineCarpoolGetSettingTask(String urlValue,Map<String,String> map,String requestEvent,boolean isGzip){
		super(urlValue,map,requestEvent,isGzip);
	}
}
