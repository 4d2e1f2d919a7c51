/*
 * Builds a map title bubble by inflating its layout into this LinearLayout and exposing the single
 * title TextView so callers can set its text.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

/**
 * 地图上的标题气泡，只有一个标题。
 */
public class GPSAnnotation extends LinearLayout {

	private TextView titleView;

	public GPSAnnotation(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this view; the
		// findViewById below works only after this call.
		inflater.inflate(R.layout.offline_carpool_setting_home_and_office_gps_annotation, this, true);
		titleView = (TextView) findViewById(R.id.offline_carpool_setting_home_and_office_gps_annotation_title);
	}

	public TextView getTitleView() {
		return titleView;
	}
}
