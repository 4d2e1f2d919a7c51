/*
 * A panel that inflates a header-and-list layout, gives its list an ArroundServiceMainListAdapter
 * linked back to this panel and its inflater, and sets the back and title texts. The back button
 * hides the panel. The adapter reads mContent from this panel when it builds rows and starts
 * screens, so mContent must be assigned before the list first lays out its rows.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

public class ArroundServiceMainController extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnTouchListener, View.OnClickListener {
	private static final int ARROUND_INSTEAD_DRIVE_TYPE = 0;
	private static final int ARROUND_PARK_TYPE = 1;
	private ListView listView;

	private ArroundServiceMainListAdapter listAdapter;

	private Button backBtn;

	private TextView titleView;

	/**
	 * Public and not assigned in this class; the adapter dereferences it in getView and onClick.
	 */
	public Content mContent;

	public ArroundServiceMainController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.offline_carpool_arround_service_root_view, this, true);
		listView = (ListView) findViewById(R.id.arround_service_root_view_listview);
		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		backBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.header_item_title_text);
		listAdapter = new ArroundServiceMainListAdapter();
		listAdapter.mainController = this;
		listAdapter.mInflater = li;
		
		backBtn.setText(R.string.back_string);

		titleView.setText(R.string.arround_service_title_value);

		listView.setAdapter(listAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is compared with the two constants above, and each branch sets
		// StaticUtil.showType to 1 and builds an Intent aimed at its screen.
		if(position == ARROUND_INSTEAD_DRIVE_TYPE)
		{
			StaticUtil.showType = 1;
			Intent intent = new Intent();
			intent.setClass(getContext(), ArroundServiceInsteadDriveMainView.class);
		}
		else if(position == ARROUND_PARK_TYPE)
		{
			StaticUtil.showType = 1;
			Intent intent = new Intent();
			intent.setClass(getContext(), ArroundServiceParkingMainActivity.class);
		}
	}

	public void onClick(View v) {
		// INVISIBLE hides the panel but keeps its space in the parent layout.
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN)
		{
			// Pressing dims the background to alpha 150; any other action, including move and up,
			// restores 250.
			v.getBackground().setAlpha(150);
		}
		else
		{
			v.getBackground().setAlpha(250);
		}
		v.invalidate();
		// Returning false leaves the event unconsumed, so click handling on the view still runs.
		return false;
	}
}
