/*
 * Builds a row for the main history list by inflating its layout into itself and keeping the title
 * and subtitle views. Tapping the background image button asks the HistoryMainController for the
 * detail of the stored index. Whoever creates the row must call setHistoryMainController before
 * any tap, and setIndex to give the row its position.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class HistoryMainCellController extends LinearLayout implements View.OnClickListener
{

	static LayoutInflater mInflater;

	private ImageButton detailButton;

	private TextView titleTextview;

	private TextView subtitleTextview;

	private HistoryMainController historyMainController;

	/**
	 * The list position passed to getHistoryDetail; it stays 0 until setIndex is called.
	 */
	private int index;

	public HistoryMainCellController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this view lets the findViewById calls below find the title,
		// subtitle and button.
		mInflater.inflate(R.layout.history_main_cell_view, this, true);
		detailButton = (ImageButton) findViewById(R.id.history_main_listview_cell_bg_btn);
		titleTextview = (TextView) findViewById(R.id.history_main_listview_cell_title);
		subtitleTextview = (TextView) findViewById(R.id.history_main_listview_cell_subtitle);
		detailButton.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		// Sends the current index as it is, so a reused row must have had setIndex called again.
		historyMainController.getHistoryDetail(index);
	}

	public ImageButton getDetailButton()
	{
		return detailButton;
	}

	public void setDetailButton(ImageButton detailButton)
	{
		this.detailButton = detailButton;
	}

	public TextView getTitleTextview()
	{
		return titleTextview;
	}

	public void setTitleTextview(TextView titleTextview)
	{
		this.titleTextview = titleTextview;
	}

	public TextView getSubtitleTextview()
	{
		return subtitleTextview;
	}

	public void setSubtitleTextview(TextView subtitleTextview)
	{
		this.subtitleTextview = subtitleTextview;
	}

	public HistoryMainController getHistoryMainController()
	{
		return historyMainController;
	}

	public void setHistoryMainController(HistoryMainController historyMainController)
	{
		this.historyMainController = historyMainController;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

}
