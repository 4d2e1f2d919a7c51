/*
 * Supplies list rows for OfflineCommonActivity by reading its common-friend list on every call
 * instead of keeping a copy. Each row shows the friend's joined first and last name and an icon
 * chosen from the isSymeZaUser text.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.CommonFriendModel;

public class OfflineCommonAdapter extends BaseAdapter {
	private OfflineCommonActivity mactivity;
	private LayoutInflater mInflater;
	
	public LayoutInflater getmInflater() {
		return mInflater;
	}

	@Override
	public int getCount() {
		// Reports zero rows until the activity is set and its list exists.
		if(mactivity == null || mactivity.getCommonlist() == null) {
			return 0;
		}
		return mactivity.getCommonlist().size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are looked up by position inside getView; getItem and getItemId return fixed
		// values.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Recycled rows carry their ViewHolder in the tag; a recycled view without one is replaced
		// by a fresh inflation.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.offline_common_cell, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.common_cell_name);
			holder.isuser = (ImageView)convertView.findViewById(R.id.common_cell_ispickrideuser);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			if(holder == null) {
				convertView = mInflater.inflate(R.layout.offline_common_cell, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.common_cell_name);
				holder.isuser = (ImageView)convertView.findViewById(R.id.common_cell_ispickrideuser);
				convertView.setTag(holder);
			}
		}
		CommonFriendModel model = null;
		try {
			// A position past the list end leaves the row's previous content in place.
			if (mactivity.getCommonlist() != null && mactivity.getCommonlist().size() > position) {
				model = mactivity.getCommonlist().get(position);
			}
			if(model != null) {
				// First and last names are joined with no separator.
				holder.name.setText(model.getFirstname()+model.getLastname());
				// Only "0" shows the not-user icon; any other value, including null, shows the
				// user icon.
				if("0".equals(model.getIspickrideruser())) {
					holder.isuser.setImageResource(R.drawable.not_symeza_user);
				}else {
					holder.isuser.setImageResource(R.drawable.is_symeza_user);
				}
			}
		} catch (Exception e) {
			
		}
		return convertView;
	}
	/**
	 * Caches the two row views so that reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView name;
		ImageView isuser;
	}

	public OfflineCommonActivity getMactivity() {
		return mactivity;
	}

	public void setMactivity(OfflineCommonActivity mactivity) {
		this.mactivity = mactivity;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

}
