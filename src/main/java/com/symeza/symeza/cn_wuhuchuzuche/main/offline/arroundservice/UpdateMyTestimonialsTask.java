/*
 * Task used to update an existing testimonial. Callers pass REQUEST_EVENT as the tag, and the
 * constructor forwards URL, parameters and tag unchanged to DefaultFormPostRequestTask.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * 
 * @description 更新我的见证
 * @class UpdateMyTestimonialsTask
 */
public class UpdateMyTestimonialsTask extends DefaultFormPostRequestTask {
	public static final String REQUEST_EVENT = "UpdateMyTestimonialsTask";

	public UpdateMyTestimonialsTask(String theURL,
			Map<String, String> paramMap, String requestEvent) {
		super(theURL, paramMap, requestEvent);
	}

}
