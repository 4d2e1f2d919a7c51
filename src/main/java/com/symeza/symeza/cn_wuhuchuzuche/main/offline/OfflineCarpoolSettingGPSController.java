/*
 * A LinearLayout built from XML attributes that acts as its own click and touch listener; its
 * touch handler returns false, leaving every touch unconsumed for normal view handling.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 *
 * 定位控制
 */
public class OfflineCarpoolSettingGPSController extends LinearLayout implements View.OnClickListener, View.OnTouchListener{

	public OfflineCarpoolSettingGPSController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMapView() {
	}

	@Override
	public void onClick(View v) {
				
					}

	@Override
	public boolean onTouch(View v, MotionEvent event)	 {
		return false;
	}
}
