/*
 * Holds the production payment server address as a static constant.
 */
package com.symeza.symeza.cn_wuhuchuzuche.alipay;

public class Constant {

	//生产地址
	public static final String server_url = "https://msp.alipay.com/x.htm";
	
	
	
}
