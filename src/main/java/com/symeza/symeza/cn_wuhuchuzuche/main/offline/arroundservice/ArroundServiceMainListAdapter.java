/*
 * Supplies a fixed five-row menu: two instead-drive rows, a gap row, then two parking rows, each
 * tapped through its background button. getView builds a fresh cell on every call, titles it from
 * the arround_service_types string array at the row's position, and stores that position in the
 * button's tag. onClick reads the tag back to pick which screen to start through the controller's
 * mContent. Both mainController and mContent must be set before rows are drawn.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.WorkCarpoolMainCell;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

public class ArroundServiceMainListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Positions 0 to 4 match the type constants below, with position 2 as the gap.
	 */
	private static final int count = 5;
	public static final int GAP_1 = 2;
	public static final int ARROUND_INSTEAD_DRIVER_TYPE = 0;
	public static final int ARROUND_PARK_TYPE = 3;
	public static final int PUBLISH_INSTEAD_DRIVER_TYPE = 1;
	public static final int PUBLISH_PARK_TYPE = 4;
	
	public LayoutInflater mInflater;
	public ArroundServiceMainController mainController;

	public int getCount() {
		return count;
	}

	/**
	 * No item objects back the rows, so null and 0 are returned, and a row is identified by its
	 * position alone.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is never reused; each call creates a new cell. The first row of each pair
		// takes the top background and the second takes the bottom one: positions 0 and 3 use
		// joinin_top_bg, and 1 and 4 use joinin_buttom_bg. Because the title array is indexed by
		// position, it needs at least five entries for position 4.
		if(position == ARROUND_INSTEAD_DRIVER_TYPE)
		{
			WorkCarpoolMainCell currentConvertView = new WorkCarpoolMainCell(this.mainController.getContext(), null);
			convertView = currentConvertView;
			currentConvertView.getDetailButton().setBackgroundDrawable(mainController.mContent.getResources().getDrawable(R.drawable.joinin_top_bg));
			currentConvertView.getTitleTextview().setText(mainController.mContent.getResources().getStringArray(R.array.arround_service_types)[position]);
			currentConvertView.getSubtitleTextview().setVisibility(View.INVISIBLE);
			// The position is autoboxed into an Integer tag, which onClick unboxes to choose the
			// screen.
			currentConvertView.getDetailButton().setTag(position);
			currentConvertView.getDetailButton().setOnClickListener(this);
		}
		else if(position == PUBLISH_INSTEAD_DRIVER_TYPE)
		{
			WorkCarpoolMainCell currentConvertView = new WorkCarpoolMainCell(this.mainController.getContext(), null);
			convertView = currentConvertView;
			currentConvertView.getDetailButton().setBackgroundDrawable(mainController.mContent.getResources().getDrawable(R.drawable.joinin_buttom_bg));
			currentConvertView.getTitleTextview().setText(mainController.mContent.getResources().getStringArray(R.array.arround_service_types)[position]);
			currentConvertView.getSubtitleTextview().setVisibility(View.INVISIBLE);
			currentConvertView.getDetailButton().setTag(position);
			currentConvertView.getDetailButton().setOnClickListener(this);
		}
		else if(position == GAP_1)
		{
			// The gap row gets no tag or listener, so it never reaches onClick.
			convertView = mainController.mContent.getLayoutInflater().inflate(R.layout.list_gap_item, null);
		}
		else if(position == ARROUND_PARK_TYPE)
		{
			WorkCarpoolMainCell currentConvertView = new WorkCarpoolMainCell(this.mainController.getContext(), null);
			convertView = currentConvertView;
			currentConvertView.getDetailButton().setBackgroundDrawable(mainController.mContent.getResources().getDrawable(R.drawable.joinin_top_bg));
			currentConvertView.getTitleTextview().setText(mainController.mContent.getResources().getStringArray(R.array.arround_service_types)[position]);
			currentConvertView.getSubtitleTextview().setVisibility(View.INVISIBLE);
			currentConvertView.getDetailButton().setTag(position);
			currentConvertView.getDetailButton().setOnClickListener(this);
		}
		else if(position == PUBLISH_PARK_TYPE)
		{
			WorkCarpoolMainCell currentConvertView = new WorkCarpoolMainCell(this.mainController.getContext(), null);
			convertView = currentConvertView;
			currentConvertView.getDetailButton().setBackgroundDrawable(mainController.mContent.getResources().getDrawable(R.drawable.joinin_buttom_bg));
			currentConvertView.getTitleTextview().setText(mainController.mContent.getResources().getStringArray(R.array.arround_service_types)[position]);
			currentConvertView.getSubtitleTextview().setVisibility(View.INVISIBLE);
			currentConvertView.getDetailButton().setTag(position);
			currentConvertView.getDetailButton().setOnClickListener(this);
		}
		// A position outside 0 to 4 matches no branch and returns the incoming convertView
		// unchanged.
		return convertView;
	}
	@Override
	public void onClick(View v) {
		// Every button registered with this listener in getView carries an Integer position tag.
		int type = (Integer)v.getTag();
		Intent intent = new Intent();
		switch(type)
		{
		case ARROUND_INSTEAD_DRIVER_TYPE:
			// Only the two browse rows set StaticUtil.showType to 1 before starting; the publish
			// rows leave it as it was.
			StaticUtil.showType = 1;
			intent.setClass(mainController.mContent, ArroundServiceInsteadDriveMainView.class);
			mainController.mContent.startActivity(intent);
			break;
		case PUBLISH_INSTEAD_DRIVER_TYPE:
			intent.setClass(mainController.mContent, ArroundServiceInsteadDrivePublishActivity.class);
			mainController.mContent.startActivity(intent);
			break;
		case ARROUND_PARK_TYPE:
			StaticUtil.showType = 1;
			intent.setClass(mainController.mContent, ArroundServiceParkingMainActivity.class);
			mainController.mContent.startActivity(intent);
			break;
		case PUBLISH_PARK_TYPE:
			intent.setClass(mainController.mContent, ArroundServicePublishParkingActivity.class);
			mainController.mContent.startActivity(intent);
			break;
		}
	}
}
