/*
 * An adapter for a list of POI search results, each row showing a title and subtitle from a
 * PoiPlaceModel. The list and activity fields are public and must both be assigned by the caller
 * before any row appears. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import java.util.List;

/**
 * 封装优化poi功能 乘客选择地点 列表adater
 * 
 * 
 */
public class RealTimeRiderGoToListAdator extends BaseAdapter {
    public List<PoiPlaceModel> mPoiList;
    public RealTimeRiderGoToMapActivity mRealTimeRiderGoToMapActivity;
    
    public int getCount() {
        // The activity is required as well, because getView inflates rows from its application
        // context.
        if (mRealTimeRiderGoToMapActivity == null || mPoiList == null) {
            return 0;
        }
        return mPoiList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when none is offered for reuse, and its text views are looked
        // up once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mRealTimeRiderGoToMapActivity.getApplicationContext());
            convertView = mInflater.inflate(R.layout.real_time_rider_search_address_result_item, null);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.real_time_rider_search_address_item_title);
            holder.subtitleTextView = (TextView) convertView
                    .findViewById(R.id.real_time_rider_search_address_item_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch writes both texts, so a recycled row never keeps the previous entry's text;
        // a position past the end or a null entry shows blanks.
        int size = mPoiList.size();
        if (position >= size) {
            holder.titleTextView.setText("");
            holder.subtitleTextView.setText("");
        } else {
            PoiPlaceModel model = mPoiList.get(position);
            if (model != null) {
                holder.titleTextView.setText(model.mTitle);
                holder.subtitleTextView.setText(model.mSubTitle);
            } else {
                holder.titleTextView.setText("");
                holder.subtitleTextView.setText("");
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
        TextView subtitleTextView;
    }
}
