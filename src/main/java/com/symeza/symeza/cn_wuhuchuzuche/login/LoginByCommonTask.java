/*
 * Request task for the pre-sign-in call; it passes every argument, isGzip included, unchanged to
 * DefaultStringRequestTask, and REQUEST_EVENT tags its replies.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class LoginByCommonTask extends DefaultStringRequestTask {
	
	public static final String REQUEST_EVENT = "LoginByCommonTask";
	
	public LoginByCommonTask(String urlValue, Map<String, String> params, String requestEvent, boolean isGzip) {
		super(urlValue, params, requestEvent, isGzip);
	}

}
