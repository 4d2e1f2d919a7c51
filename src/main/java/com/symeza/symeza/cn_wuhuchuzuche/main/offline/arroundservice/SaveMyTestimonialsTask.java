/*
 * Task for saving a new testimonial. The constructor passes URL, parameters and event tag
 * unchanged to DefaultFormPostRequestTask, and REQUEST_EVENT is the tag callers pass.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/**
 * @class SaveMyTestimonialsTask
 * @description 保存我的见证
 */
public class SaveMyTestimonialsTask extends DefaultFormPostRequestTask {

	public static final String REQUEST_EVENT = "SaveMyTestimonialsTask";

	public SaveMyTestimonialsTask(String theURL,
			Map<String, String> paramMap, String requestEvent) {
		super(theURL, paramMap, requestEvent);
	}

}
