/*
 * Holds the result of an HTTP request as a success flag and the response text; they stay false and
 * an empty string until a caller sets them.
 */
package com.symeza.symeza.cn_wuhuchuzuche.http;

public class HttpResult {	

	private boolean requestSuccess = false;	
	private String resultString = "";
	
	public HttpResult() {
		this.requestSuccess = false;
		this.resultString = "";
	}		
	
	public boolean isRequestSuccess() {
		return requestSuccess;
	}
	public void setRequestSuccess(boolean requestSuccess) {
		this.requestSuccess = requestSuccess;
	}
	
	public String getResultString() {
		return resultString;
	}
	public void setResultString(String resultString) {
		this.resultString = resultString;
	}		
}
