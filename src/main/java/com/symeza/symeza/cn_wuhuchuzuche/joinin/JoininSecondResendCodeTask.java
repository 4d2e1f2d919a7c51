/*
 * Tags a DefaultStringRequestTask with its own event name for delegates, passing URL, parameters
 * and gzip flag straight to the base constructor.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

public class JoininSecondResendCodeTask extends DefaultStringRequestTask{

	public final static String REQUEST_EVENT = "JoininSecondResendCodeTask";
	
	public JoininSecondResendCodeTask(String urlValue, Map<String, String> map,
			String requestE, boolean isGzip) {
		super(urlValue, map, requestE, isGzip);
	}

}
