/*
 * Form-POST task for the password-reset request; RetrievePasswordController passes REQUEST_EVENT
 * as its event and matches it in requestFinished.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

public class RetrievePasswordTask extends DefaultFormPostRequestTask {
	public static final String REQUEST_EVENT = "RetrievePasswordTask";

	public RetrievePasswordTask(String url, Map<String, String> parameters,
			String event) {
		super(url, parameters, event);
	}

}
