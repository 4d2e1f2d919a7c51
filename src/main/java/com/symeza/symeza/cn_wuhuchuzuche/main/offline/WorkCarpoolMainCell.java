/*
 * Compound list row that inflates the history_main_cell_view layout into itself and exposes its
 * background button, title and subtitle so that an adapter can fill them for each row.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class WorkCarpoolMainCell extends LinearLayout {
	private ImageButton detailButton;
    private TextView titleTextview;
    private TextView subtitleTextview;
    
	/**
	 * This two-argument constructor is the only one, so code that builds the cell directly passes
	 * null for attrs, as WorkCarpoolMainListAdapter does. The three views are looked up right
	 * after inflation, so the getters return the inflated children.
	 */
	public WorkCarpoolMainCell(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.history_main_cell_view, this, true);
        detailButton = (ImageButton)findViewById(R.id.history_main_listview_cell_bg_btn);
        titleTextview = (TextView)findViewById(R.id.history_main_listview_cell_title);
        subtitleTextview = (TextView)findViewById(R.id.history_main_listview_cell_subtitle);
	}

	public ImageButton getDetailButton() {
		return detailButton;
	}

	/**
	 * Replaces only the stored reference; the button already placed in the layout is left as it
	 * is.
	 */
	public void setDetailButton(ImageButton detailButton) {
		this.detailButton = detailButton;
	}

	public TextView getTitleTextview() {
		return titleTextview;
	}

	public void setTitleTextview(TextView titleTextview) {
		this.titleTextview = titleTextview;
	}

	public TextView getSubtitleTextview() {
		return subtitleTextview;
	}

	public void setSubtitleTextview(TextView subtitleTextview) {
		this.subtitleTextview = subtitleTextview;
	}
    
}
