/*
 * An adapter for the rider's saved common addresses, showing each CommonAddressData's place name
 * in the same row layout used for search results. It hides the title and subtitle views and shows
 * only the common-title view. Both public fields must be assigned before any row appears, and rows
 * are recycled through a ViewHolder in the view tag.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.commonaddress.CommonAddressData;

import java.util.List;

/**
 * 封装优化poi功能 乘客选择地点 列表adater
 * 
 *
 */
public class RealTimeRiderGotoCommonAddressAdapter extends BaseAdapter {
    public List<CommonAddressData> mCommonAddressList;
    public RealTimeRiderGoToMapActivity mRealTimeRiderGoToMapActivity;
    
    public int getCount() {
        // There are zero rows until both the list and the activity are set; the activity's
        // application context is what inflates the rows.
        if (mRealTimeRiderGoToMapActivity == null || mCommonAddressList == null) {
            return 0;
        }
        return mCommonAddressList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mRealTimeRiderGoToMapActivity.getApplicationContext());
            convertView = mInflater.inflate(R.layout.real_time_rider_search_address_result_item, null);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.real_time_rider_search_address_item_title);
            holder.subtitleTextView = (TextView) convertView
                    .findViewById(R.id.real_time_rider_search_address_item_subtitle);
            // The extra view is cached alongside the search-result views because the row layout is
            // shared.
            holder.commonTitleView = (TextView) convertView.findViewById(R.id.real_time_rider_common_address_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // INVISIBLE keeps the hidden views' space in the layout, unlike GONE; visibility is set on
        // every call, so recycled rows always match.
        holder.titleTextView.setVisibility(View.INVISIBLE);
        holder.subtitleTextView.setVisibility(View.INVISIBLE);
        holder.commonTitleView.setVisibility(View.VISIBLE);
        
        int size = mCommonAddressList.size();
        if (position >= size) {
            holder.titleTextView.setText("");
            holder.subtitleTextView.setText("");
        } else {
            CommonAddressData model = mCommonAddressList.get(position);
            // A null entry leaves an empty name rather than failing.
            if (model != null) {
                holder.commonTitleView.setText(model.getPlaceName());
            } else {
                holder.commonTitleView.setText("");
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
        TextView subtitleTextView;
        TextView commonTitleView;
    }
}
