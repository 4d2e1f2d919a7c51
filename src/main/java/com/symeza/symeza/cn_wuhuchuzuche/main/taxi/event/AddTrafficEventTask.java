package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;

import java.util.Map;

/***
 * 添加交通事件请求到服务端，
 * 
 */
public class AddTrafficEventTask extends DefaultFormPostRequestTask {

	// 请求事件 :增加交通事件请求
	public static final String REQUEST_EVENT = "AddTrafficEventTask";

	/**
	 * @param aUrl : 服务端相对路径
	 * @param aPostDataMap : 请求提交的数据Map
	 * @param aTaskType : 请求类型
	 */
	public AddTrafficEventTask(String aUrl, Map<String, String> aPostDataMap,
			String aTaskType) {
		// REQUEST_EVENT is passed as the task type so callbacks can tell this request's result
		// apart from others.
		super(aUrl, aPostDataMap, aTaskType);
	}

}
