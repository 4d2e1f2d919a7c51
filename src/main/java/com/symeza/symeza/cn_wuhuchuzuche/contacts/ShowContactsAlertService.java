/*
 * Shows the startup prompt at most once every seven days by storing the time of the last prompt in
 * the "showcontactsalertfile" preferences; until setMSymeZa is called, isAlert returns false.
 */
package com.symeza.symeza.cn_wuhuchuzuche.contacts;

import java.util.Date;

import android.content.SharedPreferences;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;

/**
 * 决定启动页是否弹出"推荐给通讯录好友"的提示, 一周最多一次.
 */
public class ShowContactsAlertService {

	/**
	 * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
	 */
	private static final long ALERT_INTERVAL = 604800000L;

	private SymeZa mSymeZa;

	public ShowContactsAlertService() {
	}

	public void setMSymeZa(SymeZa symeZa) {
		this.mSymeZa = symeZa;
	}

	/**
	 * 距上次提示超过一周则返回 true, 并记下这次提示的时间
	 */
	public boolean isAlert() {
		if (mSymeZa == null) {
			return false;
		}
		SharedPreferences sp = mSymeZa.getApplicationContext().getSharedPreferences("showcontactsalertfile", 0);
		// A missing "time" reads as 0, so the first call on a device returns true.
		long time = sp.getLong("time", 0);
		long now = (new Date()).getTime();
		if ((now - time) > ALERT_INTERVAL) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("time", now);
			editor.commit();
			return true;
		}
		return false;
	}
}
