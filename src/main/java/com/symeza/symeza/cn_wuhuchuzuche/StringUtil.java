package com.symeza.symeza.cn_wuhuchuzuche;

/**
 * Small string helpers.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		// A string made only of spaces does not count as empty.
		return s == null || s.length() == 0;
	}

	/**
	 * Removes every blank character, full-width spaces included; "" for null.
	 */
	public static String replaceAllBlank(String s) {
		if (s == null) {
			return "";
		}
		// By default \s matches only ASCII whitespace, so the full-width space U+3000 is listed
		// separately.
		return s.replaceAll("[\\s\\u3000]", "");
	}

	// the server's text for boolean true
	public static String getTrueString() {
		return "true";
	}
}
