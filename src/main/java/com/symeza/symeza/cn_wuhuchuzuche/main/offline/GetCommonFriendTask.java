/*
 * Common-friend request task: the constructor passes the URL, parameters, event name and zip flag
 * unchanged to DefaultStringRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class GetCommonFriendTask extends DefaultStringRequestTask {
	public static final String REQUEST_EVENT = "GetCommonFriendTask";

	public GetCommonFriendTask(String url, Map<String, String> parameter,
			String requestEvent, boolean zip) {
		super(url, parameter, requestEvent, zip);
	}

}
