/*
 * Form-POST request task for the formal-account login; the constructor only forwards url,
 * parameters and event to DefaultFormPostRequestTask, and REQUEST_EVENT supplies an event name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 登陆正式帐户
 *
 */
public class LoginFormalTask extends DefaultFormPostRequestTask {
	public static final String REQUEST_EVENT = "LoginFormalTask";
	public LoginFormalTask(String url, Map<String, String> parameters, String event) {
		super(url, parameters, event);
	}

}
