/*
 * A row view that inflates the history cell layout into itself and keeps handles to its background
 * image button and its title and subtitle text views, which callers reach through the getters to
 * fill or wire up. The setters only swap the stored references and leave the inflated views in the
 * layout as they are.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class ArroundServiceMainCell extends LinearLayout {
	private ImageButton detailButton;
	private TextView titleTextview;
	private TextView subtitleTextview;

	public ArroundServiceMainCell(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout makes the inflated children its own, so the lookups below find
		// them; an id missing from the layout leaves its field null.
		li.inflate(R.layout.history_main_cell_view, this, true);
		detailButton = (ImageButton) findViewById(R.id.history_main_listview_cell_bg_btn);
		titleTextview = (TextView) findViewById(R.id.history_main_listview_cell_title);
		subtitleTextview = (TextView) findViewById(R.id.history_main_listview_cell_subtitle);
	}

	public ImageButton getDetailButton() {
		return detailButton;
	}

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
