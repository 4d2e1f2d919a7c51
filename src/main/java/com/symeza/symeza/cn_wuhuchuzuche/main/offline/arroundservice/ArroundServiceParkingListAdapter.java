/*
 * Backs a parking list that can be hosted by either ArroundParkingListActivity or
 * ArroundServiceParkingMainActivity. It reads results, page numbers and the Activity from
 * whichever host is set, with parkingActivity taking precedence. When there is more than one page,
 * a pager row follows the parking rows. Its four buttons and each row's phone button all report to
 * onClick, which tells them apart by view type and hands paging and calls back to the host. Data
 * rows are recycled through a ViewHolder kept in the row's tag, striped by position and filled
 * from ArroundServiceParkingModel fields.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.app.Activity;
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

import java.util.List;

public class ArroundServiceParkingListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * One of the two hosts must be set before use; with both null, the list and page helpers below
	 * throw a NullPointerException when they read mainActivity.
	 */
	public ArroundParkingListActivity parkingActivity;
	public ArroundServiceParkingMainActivity mainActivity;
	
	public LayoutInflater mInflater;

	// The newer list screen sets parkingActivity; the older ArroundServiceParkingMainActivity sets
	// mainActivity instead, and its results, pages and context are read from there.
	private List<ArroundServiceParkingModel> parkings() {
		return parkingActivity != null ? parkingActivity.getParkinglist() : mainActivity.results;
	}

	private int maxPage() {
		return parkingActivity != null ? parkingActivity.getMaxparkingpage() : mainActivity.maxPage;
	}

	private int currentPage() {
		return parkingActivity != null ? parkingActivity.getCurrentparkingpage() : mainActivity.currentPage;
	}

	private Activity activity() {
		return parkingActivity != null ? parkingActivity : mainActivity;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows. Otherwise one row is added for the pager when maxPage is
		// over 1: 10 results with 3 pages give 11 rows, with position 10 as the pager.
		int count=0;
		if(parkings()!=null){
			
			if (maxPage() > 1) {
				
				count = parkings().size() + 1;
				
			}else{
				count = parkings().size();
			}
			
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's child views so a recycled row needs no new findViewById lookups.
	 */
	static class ViewHolder
	{
		TextView titleView;
		TextView subtitleView;
		TextView distanceView;
		ImageButton phoneBtn;
		RelativeLayout rllayout;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		View mainView =null;
		
		// A position at or past the end of the list is the pager row, which is built fresh on
		// every call rather than recycled.
		if (maxPage() > 1
				&& position >= parkings().size()) {

			PageCellController pcc = new PageCellController(activity(), null);

			mainView = pcc;

			// On page 1 the previous and first buttons are hidden, and on the last page the next
			// and last buttons are. With maxPage 3, page 2 shows all four.
			if (currentPage() < 2) {
				pcc.getPrePageBtn().setVisibility(View.INVISIBLE);
				pcc.getFirstPageBtn().setVisibility(View.INVISIBLE);
			} else if (currentPage() >= maxPage()) {
				pcc.getNextPageBtn().setVisibility(View.INVISIBLE);
				pcc.getLastPageBtn().setVisibility(View.INVISIBLE);
			}
			
			// These string tags are what onClick compares: 1 is previous, 2 first, 3 next and 4
			// last.
			pcc.getPrePageBtn().setTag("1");
			pcc.getFirstPageBtn().setTag("2");
			pcc.getNextPageBtn().setTag("3");
			pcc.getLastPageBtn().setTag("4");
			
			pcc.getPrePageBtn().setOnClickListener(this);
			pcc.getFirstPageBtn().setOnClickListener(this);
			pcc.getNextPageBtn().setOnClickListener(this);
			pcc.getLastPageBtn().setOnClickListener(this);
			
			
			
		}else{
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.arround_service_list_view_term, null);

				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.arround_service_term_title_text);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.arround_service_term_subtitle_text);
				holder.distanceView = (TextView) convertView.findViewById(R.id.arround_service_term_distance);
				holder.phoneBtn = (ImageButton) convertView.findViewById(R.id.arround_service_term_phone);
				holder.rllayout=(RelativeLayout) convertView.findViewById(R.id.arround_service_term_relative_layout);
				
				// 视图保存到一个Tag，这是个Object型
				convertView.setTag(holder);
			}else {
				if (SymeZaUtil.isDebug) {
					Log.e(getClass().getSimpleName(), "Convert View is not null");
				}

				// A recycled view without a holder in its tag is not reused; a fresh row is
				// inflated in its place.
				holder = (ViewHolder) convertView.getTag();

				if (holder == null) {
					convertView = mInflater.inflate(R.layout.arround_service_list_view_term, null);
					holder = new ViewHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.arround_service_term_title_text);
					holder.subtitleView = (TextView) convertView.findViewById(R.id.arround_service_term_subtitle_text);
					holder.distanceView = (TextView) convertView.findViewById(R.id.arround_service_term_distance);
					holder.phoneBtn = (ImageButton) convertView.findViewById(R.id.arround_service_term_phone);
					holder.rllayout=(RelativeLayout) convertView.findViewById(R.id.arround_service_term_relative_layout);
					
					convertView.setTag(holder);
				}

			}
			try {
				ArroundServiceParkingModel model = null;
				// The size check leaves model null for a position past the list, and such a row is
				// shown with its texts and phone button hidden.
				if(parkings()!=null && parkings().size()>position){
					model = parkings().get(position);
				}
				
				// Even positions get the gray background and odd ones white, giving alternating
				// stripes.
				if(position%2 == 0){
					holder.rllayout.setBackgroundColor(activity().getResources().getColor(R.color.arround_list_gray));
				}else{
					holder.rllayout.setBackgroundColor(activity().getResources().getColor(R.color.white_color));
				}
				
				if (model == null ) {
					holder.titleView.setVisibility(View.INVISIBLE);
					holder.subtitleView.setVisibility(View.INVISIBLE);
					holder.distanceView.setVisibility(View.INVISIBLE);
					holder.phoneBtn.setVisibility(View.INVISIBLE);
				}else{
					holder.titleView.setVisibility(View.VISIBLE);
					holder.subtitleView.setVisibility(View.VISIBLE);
					holder.distanceView.setVisibility(View.VISIBLE);
					
					holder.titleView.setText(model.parkName);
					holder.subtitleView.setText(model.contentValue);
					// The distance formatted by SymeZaUtil is followed directly by the unit string
					// it selects, with no space between them.
					holder.distanceView.setText(String.format("%s%s", SymeZaUtil.distanceToKMOrMile(model.distance),activity().getResources().getString(SymeZaUtil.mileOrKm())));
					
					
					// The phone button shows only when the parking has a phone and the viewer is
					// not its owner. With no user logged in it also shows, and tapping it then
					// opens JoinInFirstActivity. A logged-in user whose id equals ownerId sees no
					// button.
					if(model.phone!=null&&(SymeZaUtil.userModel==null || !SymeZaUtil.userModel.getUserId().equals(model.ownerId))){
						holder.phoneBtn.setVisibility(View.VISIBLE);
						
						holder.phoneBtn.setTag(model);
						holder.phoneBtn.setOnClickListener(this);
					}else{
						holder.phoneBtn.setVisibility(View.INVISIBLE);
					}
					
				}
			} catch (Exception e) {
				// Any failure while filling the row leaves the row blank instead of breaking the
				// list.
				Log.e(getClass().getName(), "list item view error", e);
				holder.titleView.setVisibility(View.INVISIBLE);
				holder.subtitleView.setVisibility(View.INVISIBLE);
				holder.distanceView.setVisibility(View.INVISIBLE);
				holder.phoneBtn.setVisibility(View.INVISIBLE);
			}
			// This is set on every data row, even when the button was hidden above; an invisible
			// button receives no taps.
			holder.phoneBtn.setOnClickListener(this);
			mainView = convertView;
		}
		
		return mainView;
	}

	@Override
	public void onClick(View v) {
		
		// ImageButton is not a Button subclass, so these two checks split phone taps from pager
		// taps.
		if(v instanceof ImageButton){
			if (SymeZaUtil.userModel == null){
				Intent intent = new Intent();
				intent.setClass(activity(), JoinInFirstActivity.class);
				activity().startActivity(intent);
			} else{
				ArroundServiceParkingModel model = (ArroundServiceParkingModel) v.getTag();
				// A call is placed only when the tagged model has both a phone and an owner id,
				// and it goes to whichever host is set.
				if(model!=null&&!StringUtil.isEmpty(model.phone)&&!StringUtil.isEmpty(model.ownerId)){
					if (parkingActivity == null) {
						mainActivity.addCallToTarget(model.ownerId, model.phone);
					} else {
						this.parkingActivity.addCallToTarget(model.ownerId, model.phone);
					}
				}
			}
			
		}else if(v instanceof Button){
			
			Button b = (Button)v;
			
			String tag = b.getTag().toString();
			
			// The older screen pages by its own methods, one for each of the four tags.
			if (parkingActivity == null) {
				if ("1".equals(tag)) {
					mainActivity.getPrePage();
				} else if ("2".equals(tag)) {
					mainActivity.getFirstPage();
				} else if ("3".equals(tag)) {
					mainActivity.getNextPage();
				} else if ("4".equals(tag)) {
					mainActivity.getLastPage();
				}
			}else if("1".equals(tag)){
				// Previous never goes below page 1: from page 3 it requests page 2, and from page
				// 1 it requests page 1 again.
				int pageNumber = 1;
				if (parkingActivity.getCurrentparkingpage() >= 2) {
					pageNumber = parkingActivity.getCurrentparkingpage() - 1;
				}

				parkingActivity.sendparkinglistrequest(pageNumber);
				
			}else if("2".equals(tag)){
				parkingActivity.sendparkinglistrequest(1);
				
			}else if("3".equals(tag)){
				int pageNumber;
				// Next is capped at the last page: on page 2 of 3 it requests page 3, and on page
				// 3 of 3 it requests page 3 again.
				if (parkingActivity.getCurrentparkingpage() >= parkingActivity.getMaxparkingpage()) {
					pageNumber = parkingActivity.getMaxparkingpage();
				} else {
					pageNumber = parkingActivity.getCurrentparkingpage() + 1;
				}

				parkingActivity.sendparkinglistrequest(pageNumber);
				
			}else if("4".equals(tag)){
				parkingActivity.sendparkinglistrequest(parkingActivity.getMaxparkingpage());
			}
			
		}
		
	}

	public ArroundParkingListActivity getParkingActivity() {
		return parkingActivity;
	}

	public void setParkingActivity(ArroundParkingListActivity parkingActivity) {
		this.parkingActivity = parkingActivity;
	}


	public LayoutInflater getmInflater() {
		return mInflater;
	}


	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	
	
}
