package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;

import java.util.Map;

/***
 * 更改某个事件的状态，如撤销事件、事件已解除等，
 * 
 */
public class ChangeEventStatusTask extends DefaultStringRequestTask {

	// 请求事件 : 更改事件状态请求
	public static final String REQUEST_EVENT = "ChangeEventStatusTask";

	
	/**
	 * @param aUrl : 服务端相对路径
	 * @param aPostDataMap : 请求提交的数据Map
	 * @param aTaskType : 请求类型
	 * @param isGzip : 是否使用Gzip压缩
	 */
	public ChangeEventStatusTask(String aUrl, Map<String, String> aPostDataMap,
			String aTaskType, boolean isGzip) {
		// isGzip is passed straight to the base task, which decides how the request body is sent.
		super(aUrl, aPostDataMap, aTaskType, isGzip);
	}

}
