/*
 * Treats a response as logged in unless the marker text appears after its first character. An
 * empty response counts as logged in.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

public class LoginUtil {
	private static final String NOT_LOGIN_STRING = ">mobileapp.user.unlogon<";
	
	public static boolean isLogined(String responseXml){
		if(StringUtil.isEmpty(responseXml)){
			return true;
		}else{
			if(responseXml.indexOf(NOT_LOGIN_STRING)>0){
				return false;
			}else{
				return true;
			}
		}
	}

}
