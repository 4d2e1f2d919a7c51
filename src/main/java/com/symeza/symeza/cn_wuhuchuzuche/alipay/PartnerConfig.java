/*
 * Holds fixed payment partner settings as static constants: the partner and seller identity, the
 * RSA key strings and a plugin file name.
 */
package com.symeza.symeza.cn_wuhuchuzuche.alipay;

public class PartnerConfig {
	// 合作者身份ID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 收款支付宝帐号
	public static final String SELLER = "";
	
	//商户的私钥
	public static final String RSA_PRIVATE = "";
	
	public static final String RSA_ALIPAY_PUBLIC = "";
	
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
