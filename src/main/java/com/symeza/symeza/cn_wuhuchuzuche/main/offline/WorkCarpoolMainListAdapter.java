/*
 * Supplies the two fixed rows of the work carpool list and handles taps on them. Each row's button
 * carries its position as a tag, and onClick maps that tag to WORK_TYPE or EDIT_TYPE to choose
 * which screen to open through the controller's mContent.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;

public class WorkCarpoolMainListAdapter extends BaseAdapter implements
		View.OnClickListener {
	public WorkCarpoolMainController mWorkCarpoolMainController;
	/**
	 * Row positions double as click codes: position 0 is WORK_TYPE and position 1 is EDIT_TYPE.
	 */
	public final static int WORK_TYPE = 0;
	public final static int EDIT_TYPE = 1;

	static class ViewHolder {
		WorkCarpoolMainCell cell;
	}

	@Override
	public int getCount() {
		// Fixed at two, matching the two positions that getView styles. Items and ids are not
		// used, so getItem returns null and every id is 0.
		return 2;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A recycled row keeps its holder in its tag, so a cell is built once and then reused.
		if (null == convertView) {
			holder = new ViewHolder();
			WorkCarpoolMainCell cell = new WorkCarpoolMainCell(
					mWorkCarpoolMainController.getContext(), null);
			holder.cell = cell;
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row is restyled on every call, because a reused cell may still carry the other
		// row's background and title.
		if (position == 0) {
			holder.cell
					.getDetailButton()
					.setBackgroundDrawable(
							mWorkCarpoolMainController.mContent.getResources()
									.getDrawable(R.drawable.joinin_top_bg));
			holder.cell.getTitleTextview().setText(
					R.string.work_carpool_main_list_title1);
		} else if (position == 1) {
			holder.cell
					.getDetailButton()
					.setBackgroundDrawable(
							mWorkCarpoolMainController.mContent.getResources()
									.getDrawable(R.drawable.joinin_buttom_bg));
			holder.cell.getTitleTextview().setText(
					R.string.work_carpool_main_list_title2);
		}
		holder.cell.getSubtitleTextview().setVisibility(View.INVISIBLE);
		// onClick reads this tag back; the same adapter listens to both rows.
		holder.cell.getDetailButton().setTag(position);
		holder.cell.getDetailButton().setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the row position set in getView, so it is 0 or 1.
		int buttonTag = (Integer) v.getTag();
		switch (buttonTag) {
		case WORK_TYPE:// open the carpool screen once home and office are set
			// Without a saved home and office, the user is sent to the settings screen first.
			if (SymeZaUtil.userModel.isSettingHomeOffice()) {
				Intent normalCarpoolController = new Intent(
						mWorkCarpoolMainController.mContent,
						OfflineCarpoolNormalCarpoolController.class);
				mWorkCarpoolMainController.mContent
						.startActivity(normalCarpoolController);
			} else {
				Intent settingHomeAndOfficeController = new Intent(
						mWorkCarpoolMainController.mContent,
						OfflineCarpoolSettingHomeAndOfficeController.class);
				mWorkCarpoolMainController.mContent
						.startActivity(settingHomeAndOfficeController);
			}
			break;
		case EDIT_TYPE:// edit home and office settings
			Intent settingHomeAndOfficeController = new Intent(
					mWorkCarpoolMainController.mContent,
					OfflineCarpoolSettingHomeAndOfficeController.class);
			mWorkCarpoolMainController.mContent
					.startActivity(settingHomeAndOfficeController);
		}
	}
}
