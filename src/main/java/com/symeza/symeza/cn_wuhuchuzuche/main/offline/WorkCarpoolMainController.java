/*
 * Screen section that shows a two-row list. It inflates its layout, builds the list adapter and
 * gives the adapter a back-reference to this view.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;

public class WorkCarpoolMainController extends LinearLayout {
	private static final String TAG = "WorkCarpoolMainController";
	private ListView listView;
	private WorkCarpoolMainListAdapter listAdapter;
	/**
	 * Left null by the constructor. The owner must set it before rows are drawn or tapped, because
	 * the adapter loads drawables through it and starts activities with it.
	 */
	public Content mContent;
	
	public WorkCarpoolMainController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.work_carpool_main_controller, this, true);
        listView = (ListView)findViewById(R.id.work_carpool_main_listview);
        listAdapter = new WorkCarpoolMainListAdapter();
        // Set before setAdapter so that the adapter can reach this view's context once the list
        // asks it for rows.
        listAdapter.mWorkCarpoolMainController = this;
		listView.setAdapter(listAdapter);
	}
}
