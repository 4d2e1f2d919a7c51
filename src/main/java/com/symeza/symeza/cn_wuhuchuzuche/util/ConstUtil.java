package com.symeza.symeza.cn_wuhuchuzuche.util;

/**
 * A process-wide value that stays 0 until something sets it.
 */
public class ConstUtil {
	// time (ms) of the last write of the user model file
	public static long SAVE_USER_FILE_LAST_TIME = 0;
}
