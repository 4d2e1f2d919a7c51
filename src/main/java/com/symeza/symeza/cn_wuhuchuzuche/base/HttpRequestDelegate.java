package com.symeza.symeza.cn_wuhuchuzuche.base;

/*
 * 所有任务返回后，都需要通知activity，调用columnActivity接口中的方法，来执行各自后续的操作
 */
public interface HttpRequestDelegate {

	/*
	 * 成功时返回json字符串
	 */
	public void requestFinished(String event,String result);
	/*
	 * 程序错误，断网，网关错误，返回fail事件
	 */
	public void requestFail(String event);
	
	
}
