/*
 * Supplies rows for the instead-drive list shown by ArroundInsteadListActivity, reading the item
 * list and page numbers from that activity on every call. When there is more than one page, an
 * extra last row holds first, previous, next and last buttons, and their clicks ask the activity
 * to load another page. The phone button in an item row places a call through the activity, or
 * sends a signed-out user to JoinInFirstActivity. setInsteadActivity and setmInflater must be
 * called before the list is drawn, since getCount and getView use the activity and getView uses
 * the inflater without null checks.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.PageCellController;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;

public class ArroundServiceInsteadDriveListAdapter extends BaseAdapter implements View.OnClickListener{

	public LayoutInflater mInflater;
	public ArroundServiceInsteadDriveMainView mainView;
	private ArroundInsteadListActivity insteadActivity;

	/**
	 * A null list gives zero rows. For example, 10 items over 3 pages give 11 rows, the 11th being
	 * the paging row.
	 */
	@Override
	public int getCount() {
		// one extra row for the paging controls when there is more than one page
		return insteadActivity.getInsteadlist()==null?0:(insteadActivity.getMaxinsteadpage()>1?insteadActivity.getInsteadlist().size()+1:insteadActivity.getInsteadlist().size());
	}

	/**
	 * getView reads models straight from the activity's list rather than through getItem.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any position at or past the list size is the paging row when there are several pages;
		// that row is built fresh each time rather than recycled.
		if (this.insteadActivity.getMaxinsteadpage()>1&&position>=this.insteadActivity.getInsteadlist().size()) {
			PageCellController pageCell =new PageCellController(insteadActivity,null);			
			// On page 1 the backward buttons are hidden, and on the last page the forward ones.
			// With page 2 of 3 all four stay visible.
			if (this.insteadActivity.getCurrentinsteadpage()<2) {
				pageCell.getPrePageBtn().setVisibility(View.INVISIBLE);
				pageCell.getFirstPageBtn().setVisibility(View.INVISIBLE);
			} else if (this.insteadActivity.getCurrentinsteadpage()>=this.insteadActivity.getMaxinsteadpage()){
				pageCell.getNextPageBtn().setVisibility(View.INVISIBLE);
				pageCell.getLastPageBtn().setVisibility(View.INVISIBLE);		
			}
			// The tags encode the action that onClick reads: 1 previous, 2 first, 3 next, 4 last.
			pageCell.getPrePageBtn().setTag("1");
			pageCell.getFirstPageBtn().setTag("2");
			pageCell.getNextPageBtn().setTag("3");
			pageCell.getLastPageBtn().setTag("4");
			pageCell.getPrePageBtn().setOnClickListener(this);
			pageCell.getFirstPageBtn().setOnClickListener(this);
			pageCell.getNextPageBtn().setOnClickListener(this);
			pageCell.getLastPageBtn().setOnClickListener(this);
			return pageCell;	
		} else {
			ViewHolder holder;
			if (convertView==null) {
				convertView= mInflater.inflate(
						R.layout.arround_service_list_view_term, null);
				holder = new ViewHolder();
				holder.titleView= (TextView)convertView.findViewById(R.id.arround_service_term_title_text);
				holder.subtitleView =(TextView)convertView.findViewById(R.id.arround_service_term_subtitle_text);
		        holder.distanceView= (TextView)convertView.findViewById(R.id.arround_service_term_distance);
				holder.phoneBtn=(ImageButton) convertView.findViewById(R.id.arround_service_term_phone);
				holder.rllayout=(RelativeLayout)convertView.findViewById(R.id.arround_service_term_relative_layout);
				convertView.setTag(holder);
	
			} else {
				if (SymeZaUtil.isDebug) {
					Log.e(this.getClass().getSimpleName(), "Convert View is not null");
				}
				holder = (ViewHolder) convertView.getTag();
				// A recycled view without a ViewHolder tag cannot be reused as an item row, so a
				// fresh one is inflated.
				if (holder==null) {
					convertView= mInflater.inflate(
							R.layout.arround_service_list_view_term, null);
					holder = new ViewHolder();
					holder.titleView= (TextView)convertView.findViewById(R.id.arround_service_term_title_text);
					holder.subtitleView =(TextView)convertView.findViewById(R.id.arround_service_term_subtitle_text);
			        holder.distanceView= (TextView)convertView.findViewById(R.id.arround_service_term_distance);
					holder.phoneBtn=(ImageButton) convertView.findViewById(R.id.arround_service_term_phone);
					holder.rllayout=(RelativeLayout)convertView.findViewById(R.id.arround_service_term_relative_layout);
					convertView.setTag(holder);					
				}
			}
			try {
				ArroundServiceInsteadDriveModel model=null;
				// An out-of-range position leaves model null, and the row is drawn blank instead
				// of throwing.
				if (insteadActivity.getInsteadlist()!=null&&insteadActivity.getInsteadlist().size()>position) {
					model = (ArroundServiceInsteadDriveModel) insteadActivity.getInsteadlist().get(position);				
				}
				// Even positions are gray and odd ones white, giving alternating stripes.
				if (position%2==0) {
					holder.rllayout.setBackgroundColor(insteadActivity.getResources().getColor(R.color.arround_list_gray));
				} else {
					holder.rllayout.setBackgroundColor(insteadActivity.getResources().getColor(R.color.white_color));
				}
				if (model==null) {
					holder.titleView.setVisibility(View.INVISIBLE);
					holder.subtitleView.setVisibility(View.INVISIBLE);
					holder.distanceView.setVisibility(View.INVISIBLE);
					holder.phoneBtn.setVisibility(View.INVISIBLE);
				} else {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.subtitleView.setVisibility(View.VISIBLE);
					holder.distanceView.setVisibility(View.VISIBLE);	
					holder.titleView.setText(model.companyName);
					holder.subtitleView.setText(model.remark);
					holder.distanceView.setText(String.format("%s%s",
							SymeZaUtil.distanceToKMOrMile(model.distance),insteadActivity.getResources().getString(SymeZaUtil.mileOrKm())));
					// No call button is shown for an entry without a phone or for the signed-in
					// user's own entry; otherwise the model rides on the button tag for onClick.
					if (model.phone==null||(SymeZaUtil.userModel!=null&&SymeZaUtil.userModel.getUserId().equals(model.ownerId))) {
						holder.phoneBtn.setVisibility(View.INVISIBLE);
					} else {
						holder.phoneBtn.setVisibility(View.VISIBLE);	
						holder.phoneBtn.setTag(model);
						holder.phoneBtn.setOnClickListener(this);
					}				
				}								   	
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "list item view error", e);
				holder.titleView.setVisibility(View.INVISIBLE);
				holder.subtitleView.setVisibility(View.INVISIBLE);
				holder.distanceView.setVisibility(View.INVISIBLE);
				holder.phoneBtn.setVisibility(View.INVISIBLE);	
			}
			holder.phoneBtn.setOnClickListener(this);
			return convertView;
		}
	}

	static class ViewHolder {
        TextView titleView,subtitleView,distanceView;
        ImageButton phoneBtn;
        RelativeLayout rllayout;
	 }

	/**
	 * Image buttons are the per-row call buttons; plain buttons are the paging controls.
	 */
	public void onClick(View v) {
		if (v instanceof ImageButton) {
			if (SymeZaUtil.userModel==null) {
	            Intent intent = new Intent();
	            intent.setClass(this.insteadActivity, JoinInFirstActivity.class);
	            this.insteadActivity.startActivity(intent);
			}else {
				
				ArroundServiceInsteadDriveModel model=(ArroundServiceInsteadDriveModel) v.getTag();
				if (model!=null) {
					// A call is placed only when both the phone and the owner id are present.
					if (!StringUtil.isEmpty(model.phone)&&!StringUtil.isEmpty(model.ownerId)) {
						this.insteadActivity.addCallToTarget(model.ownerId, model.phone);
					}
				}
			}
		}else if(v instanceof Button){
			Button b=(Button) v;
			String schoolid=b.getTag().toString();
			if ("1".equals(schoolid)) {
				// send request
				int starpage=1;
				// Previous never goes below page 1: page 3 requests 2, and page 1 requests 1.
				if (this.insteadActivity.getCurrentinsteadpage()>=2) {
					starpage=this.insteadActivity.getCurrentinsteadpage()-1;
				}
				this.insteadActivity.sendinsteadlistrequest(starpage);
			}else if ("2".equals(schoolid)) {
				// send request
				this.insteadActivity.sendinsteadlistrequest(1);
			}else if ("3".equals(schoolid)) {
				//send request
				int starpage=0;
				// Next is capped at the last page: page 2 of 4 requests 3, and page 4 of 4
				// requests 4.
				if (this.insteadActivity.getCurrentinsteadpage()>=this.insteadActivity.getMaxinsteadpage()) {
					starpage=this.insteadActivity.getMaxinsteadpage();
				}else {
					starpage=this.insteadActivity.getCurrentinsteadpage()+1;
				}
				this.insteadActivity.sendinsteadlistrequest(starpage);
			}else if ("4".equals(schoolid)) {
				// send request
				this.insteadActivity.sendinsteadlistrequest(this.insteadActivity.getMaxinsteadpage());
			}
		}
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	public ArroundInsteadListActivity getInsteadActivity() {
		return insteadActivity;
	}

	public void setInsteadActivity(ArroundInsteadListActivity insteadActivity) {
		this.insteadActivity = insteadActivity;
	}
	
}
