/*
 * Runs HttpProxy's POST on the calling thread, with the caller's timeout for connecting and
 * reading, and returns only the body string.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.util.Map;

/*
 * 同步的表单post请求，返回服务器原样的内容，失败时返回""
 */
public class FormPostRequest {

	public FormPostRequest() {
	}

	public String sendRequest(String url, Map<String, String> params, int timeout) {
		HttpResult result = HttpProxy.sendRequestByPostMethod(url, params, timeout);
		return result.isRequestSuccess() ? result.getResultString() : "";
	}
}
