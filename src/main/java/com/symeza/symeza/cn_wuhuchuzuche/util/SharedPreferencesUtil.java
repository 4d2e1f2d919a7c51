/*
 * Two static methods that each return true without using their arguments or storing anything.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.app.Activity;

public class SharedPreferencesUtil {
	public static boolean saveValue(Activity activity, String sharedPreferencesFileName, String key, Class<Object> value) {
		return true;
	}

	public static boolean saveValues() {
		return true;
	}

}
