package com.symeza.symeza.cn_wuhuchuzuche;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Local time and time zone as sent to the server.
 */
public class DateUtil {

	/**
	 * Default time zone as "GMT+08:00".
	 */
	public static String getTimezoneWithGMT() {
		// getOffset is in milliseconds and includes any daylight saving in force now; dividing by
		// 60000 gives minutes, e.g. 28800000 ms gives 480, which formats as "GMT+08:00".
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		char sign = offset < 0 ? '-' : '+';
		// The sign is taken before abs so both parts stay positive, e.g. -330 becomes "GMT-05:30".
		offset = Math.abs(offset);
		return String.format("GMT%c%02d:%02d", sign, offset / 60, offset % 60);
	}

	/**
	 * The current local time, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getLocalTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
