/*
 * Touch listener that stores the current time in milliseconds in StaticUtil.last_touch_app_time on
 * every touch, then returns false so the event continues.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

import android.view.MotionEvent;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.util.Date;

public class ContentTouchListener implements View.OnTouchListener{
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		StaticUtil.last_touch_app_time = new Date().getTime();
		return false;
	}

}
