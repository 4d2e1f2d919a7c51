/*
 * Builds a pager bar by inflating the page_cell layout into this LinearLayout and keeping
 * references to its title text and its first, previous, next and last buttons. Callers fetch those
 * views through the getters to set text and click listeners.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PageCellController extends LinearLayout {

	private TextView titleView;	
	private Button prePageBtn;
	private Button nextPageBtn;
	private Button firstPageBtn;
	private Button lastPageBtn;
	
	/**
	 * Inflating with attachToRoot true makes the layout's children direct children of this view,
	 * so the findViewById lookups below only work after that call.
	 */
	public PageCellController(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_cell, this, true);
		
		titleView = (TextView) this.findViewById(R.id.page_cell_title);
		prePageBtn = (Button) this.findViewById(R.id.page_cell_pre_page);
		nextPageBtn = (Button) this.findViewById(R.id.page_cell_next_page);
		firstPageBtn = (Button) this.findViewById(R.id.page_cell_first_page);
		lastPageBtn = (Button) this.findViewById(R.id.page_cell_last_page);
	}

	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * The setters replace only the cached field; the view that sits in the layout hierarchy stays
	 * unchanged.
	 */
	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public Button getPrePageBtn() {
		return prePageBtn;
	}
	
	public void setPrePageBtn(Button prePageBtn) {
		this.prePageBtn = prePageBtn;
	}
	
	public Button getNextPageBtn() {
		return nextPageBtn;
	}

	public void setNextPageBtn(Button nextPageBtn) {
		this.nextPageBtn = nextPageBtn;
	}
	
	public Button getFirstPageBtn() {
		return firstPageBtn;
	}

	public void setFirstPageBtn(Button firstPageBtn) {
		this.firstPageBtn = firstPageBtn;
	}
	
	public Button getLastPageBtn() {
		return lastPageBtn;
	}

	public void setLastPageBtn(Button lastPageBtn) {
		this.lastPageBtn = lastPageBtn;
	}
	
	
	
}
