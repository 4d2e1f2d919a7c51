/*
 * Supplies the four rows of the about list, filling each row's three text views from string arrays
 * at the row's index.
 */
package com.symeza.symeza.cn_wuhuchuzuche.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class AboutListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public AboutListAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	private AboutActivity activity;

	public AboutActivity getActivity() {
		return activity;
	}

	/**
	 * Must be called before the first getView, which reads resources through this activity.
	 */
	public void setActivity(AboutActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return count;
	}
	/**
	 * Fixed row count; each of the three string arrays needs at least this many entries for
	 * getView's indexing.
	 */
	private int count=4;
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.about_list_adapter, null);
		TextView left = (TextView) view.findViewById(R.id.about_list_left_text);
		TextView bottom = (TextView) view
				.findViewById(R.id.about_list_buttom_text);
		TextView top = (TextView) view.findViewById(R.id.about_list_top_text);
		left.setText(activity.getResources().getStringArray(R.array.about_mes_left_text)[position]);
		bottom.setText(activity.getResources().getStringArray(R.array.about_mes_bottom_text)[position]);
		top.setText(activity.getResources().getStringArray(R.array.about_mes_top_text)[position]);
		ImageView line = (ImageView) view
				.findViewById(R.id.about_list_bottom_line);
		// Hides the divider under the fourth and last row, which is index 3 of a count of 4.
		if (position == 3) {
			line.setVisibility(View.INVISIBLE);
		}
		return view;
	}

}
