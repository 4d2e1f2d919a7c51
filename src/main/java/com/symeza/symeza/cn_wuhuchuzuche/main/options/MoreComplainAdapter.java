/*
 * Supplies the rows of a complaint-type list. Each row shows the string at its position in types,
 * a check image when that position plus one matches the report type held by the activity, and a
 * dotted separator that is hidden on the last row. The inflater, activity and types must all be
 * set through the setters before the list asks for views, since getView uses all three.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class MoreComplainAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private MoreComplainActivity activity;
	private String[] types;

	public int getCount() {
		return types != null ? types.length : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no row view is ever
		// reused.
		View mView = mInflater.inflate(R.layout.more_complain_cell, null);
		ViewHolder holder = new ViewHolder();
		// 点线
		holder.dotted = (ImageView) mView
				.findViewById(R.id.more_complain_cell_dotted_line);
		// 描述
		holder.mes = (TextView) mView
				.findViewById(R.id.more_complain_cell_mes_text);
		holder.selected = (ImageView) mView
				.findViewById(R.id.more_complain_cell_selected_image);

		mView.setTag(holder);
		// 是否已经选择到此项
		int type = position + 1;
		try {
			if (String.valueOf(type).equals(activity.getReporttype())) {
				holder.selected.setVisibility(View.VISIBLE);
			}
			holder.mes.setText(types[position]);
			if (position == types.length - 1) {
				holder.dotted.setVisibility(View.INVISIBLE);
			}
		}  catch (Exception e) {
			Log.e(getClass().getName(), "list item view error", e);
		}
		return mView;
	}

	private static class ViewHolder {
		ImageView dotted;
		TextView mes;
		ImageView selected;

	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	public MoreComplainActivity getActivity() {
		return activity;
	}

	public void setActivity(MoreComplainActivity activity) {
		this.activity = activity;
	}

	public String[] getTypes() {
		return types;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

}
