/*
 * Feeds a ListView with the nearby rental-car entries held by ArroundRentcarListActivity, and adds
 * one paging row at the end when the activity reports more than one page. The adapter keeps no
 * data of its own: getCount and getView read the list and page numbers from the activity on every
 * call, so setActivity and setmInflater must both run before the list is shown. A tap on a row's
 * phone button either opens JoinInFirstActivity when no user is logged in or hands owner id and
 * phone to the activity. The four paging buttons store a new current page on the activity and ask
 * it to reload.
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

public class ArroundServiceRentcarListAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private ArroundRentcarListActivity activity;
	public int getCount() {
		// A null list gives zero rows; otherwise the count is the list size, plus one for the
		// paging row when the maximum page exceeds 1. Example: 10 cars over 3 pages give 11 rows,
		// and row 10 is the paging control.
		return activity.getRentcarlist() != null ? activity.getMaxrentcatpage() > 1 ? activity.getRentcarlist().size() + 1 : activity.getRentcarlist().size() : 0;
	}

	/*
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return null;
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View _convertView = convertView;

		// Once paging is active, any position at or past the list size is the paging row. It is
		// built new on each call instead of taking the recycled convertView.
		if (activity.getMaxrentcatpage() > 1 && position >= activity.getRentcarlist().size()) {
			// 分页组件
			_convertView = new PageCellController(activity, null);
			// On page 1 the previous and first buttons are hidden, and on the last page next and
			// last are hidden. Middle pages show all four buttons.
			if (activity.getCurrentrentcatpage() < 2) {
				((PageCellController) _convertView).getPrePageBtn().setVisibility(View.INVISIBLE);
				((PageCellController) _convertView).getFirstPageBtn().setVisibility(View.INVISIBLE);
			} else if (activity.getCurrentrentcatpage() >= activity.getMaxrentcatpage()) {
				((PageCellController) _convertView).getNextPageBtn().setVisibility(View.INVISIBLE);
				((PageCellController) _convertView).getLastPageBtn().setVisibility(View.INVISIBLE);
			}

			((PageCellController) _convertView).getPrePageBtn().setTag("1");
			((PageCellController) _convertView).getFirstPageBtn().setTag("2");
			((PageCellController) _convertView).getNextPageBtn().setTag("3");
			((PageCellController) _convertView).getLastPageBtn().setTag("4");

			((PageCellController) _convertView).getPrePageBtn().setOnClickListener(this);
			((PageCellController) _convertView).getFirstPageBtn().setOnClickListener(this);
			((PageCellController) _convertView).getNextPageBtn().setOnClickListener(this);
			((PageCellController) _convertView).getLastPageBtn().setOnClickListener(this);

		} else {
			// On first use the item layout is inflated and its child views are cached in a
			// ViewHolder kept as the view's tag, so later binds skip findViewById.
			if (_convertView == null) {
				_convertView = mInflater.inflate(R.layout.arround_service_list_view_term, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) _convertView.findViewById(R.id.arround_service_term_title_text);
				holder.subtitleView = (TextView) _convertView.findViewById(R.id.arround_service_term_subtitle_text);
				holder.distanceView = (TextView) _convertView.findViewById(R.id.arround_service_term_distance);
				holder.phoneBtn = (ImageButton) _convertView.findViewById(R.id.arround_service_term_phone);
				holder.rllayout = (RelativeLayout) _convertView.findViewById(R.id.arround_service_term_relative_layout);

				_convertView.setTag(holder);
			} else {
				if (SymeZaUtil.isDebug)
					Log.e(getClass().getSimpleName(), "Convert View is not null");

				holder = (ViewHolder) _convertView.getTag();

				// A recycled view that carries no holder tag, such as a paging row built above,
				// cannot be bound. It is replaced by a freshly inflated item view.
				if (holder == null) {
					_convertView = mInflater.inflate(R.layout.arround_service_list_view_term, null);
					holder = new ViewHolder();
					holder.titleView = (TextView) _convertView.findViewById(R.id.arround_service_term_title_text);
					holder.subtitleView = (TextView) _convertView.findViewById(R.id.arround_service_term_subtitle_text);
					holder.distanceView = (TextView) _convertView.findViewById(R.id.arround_service_term_distance);
					holder.phoneBtn = (ImageButton) _convertView.findViewById(R.id.arround_service_term_phone);
					holder.rllayout = (RelativeLayout) _convertView.findViewById(R.id.arround_service_term_relative_layout);
					_convertView.setTag(holder);
				}
			}

			try {
				ArroundServiceRentcarModel model = null;
				// The bounds check stops a position outside the list from throwing. Such a row
				// gets a null model and its content is hidden.
				if (activity.getRentcarlist() != null && activity.getRentcarlist().size() > position) {
					model = activity.getRentcarlist().get(position);
				}
				// Even positions are gray and odd positions white, so the rows alternate: row 0 is
				// gray, row 1 is white.
				if (position % 2 == 0) {
					holder.rllayout.setBackgroundColor(activity.getResources().getColor(R.color.arround_list_gray));
				} else {
					holder.rllayout.setBackgroundColor(activity.getResources().getColor(R.color.white_color));
				}

				if (model == null) {

					holder.titleView.setVisibility(View.INVISIBLE);
					holder.subtitleView.setVisibility(View.INVISIBLE);
					holder.distanceView.setVisibility(View.INVISIBLE);
					holder.phoneBtn.setVisibility(View.INVISIBLE);
				} else {

					// Visibility is set back explicitly because a recycled view may have been
					// hidden while it showed a null or failed row.
					holder.titleView.setVisibility(View.VISIBLE);
					holder.subtitleView.setVisibility(View.VISIBLE);
					holder.distanceView.setVisibility(View.VISIBLE);
					holder.titleView.setText(model.getRentName());
					holder.subtitleView.setText(model.getContentValue());
					// The distance text is the converted value followed by the unit string that
					// mileOrKm selects.
					holder.distanceView.setText(String.format("%s%s", SymeZaUtil.distanceToKMOrMile(model.getDistance()), activity.getResources().getString(SymeZaUtil.mileOrKm())));
					// The call button appears only when the entry has a phone and the logged-in
					// user, if any, is not the entry's owner. The model is stored as the button's
					// tag so that onClick can read it.
					if (model.getPhone() != null && (SymeZaUtil.userModel == null || !SymeZaUtil.userModel.getUserId().equals(model.getOwnerId()))) {
						holder.phoneBtn.setVisibility(View.VISIBLE);
						holder.phoneBtn.setTag(model);
						holder.phoneBtn.setOnClickListener(this);
					} else {
						holder.phoneBtn.setVisibility(View.INVISIBLE);
					}

				}
			} catch (Exception e) {
				// Any failure while binding hides the row's content instead of breaking the whole
				// list.
				Log.e(getClass().getName(), "list item view error", e);

				holder.titleView.setVisibility(View.INVISIBLE);
				holder.subtitleView.setVisibility(View.INVISIBLE);
				holder.distanceView.setVisibility(View.INVISIBLE);
				holder.phoneBtn.setVisibility(View.INVISIBLE);

			}
			holder.phoneBtn.setOnClickListener(this);
		}

		return _convertView;
	}

	/**
	 * Caches the child views of one item row so that recycled views skip the lookups.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		TextView distanceView;
		ImageButton phoneBtn;
		RelativeLayout rllayout;
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {

		// Phone buttons are ImageButtons and paging buttons are plain Buttons, so the type of the
		// view picks the action.
		if (v instanceof ImageButton) {
			// Without a logged-in user no call is placed, and the join-in screen opens instead.
			if (SymeZaUtil.userModel == null) {
				Intent intent = new Intent();
				intent.setClass(activity, JoinInFirstActivity.class);
				activity.startActivity(intent);
			} else {
				ArroundServiceRentcarModel model = (ArroundServiceRentcarModel) v.getTag();
				// The call is forwarded only when the tagged model has both a phone and an owner
				// id.
				if (model != null && !StringUtil.isEmpty(model.getPhone()) && !StringUtil.isEmpty(model.getOwnerId())) {
					activity.addCallToTarget(model.getOwnerId(), model.getPhone());
				}
			}
		} else if (v instanceof Button) {
			Button b = (Button) v;
			String tag = b.getTag().toString();

			if ("1".equals(tag)) {
				// 上一页按钮
				int pageNumber = 1;
				// Previous never goes below 1: page 3 becomes 2, and page 1 stays at 1.
				if (activity.getCurrentrentcatpage() >= 2) {
					pageNumber = activity.getCurrentrentcatpage() - 1;
				}
				// The new page is stored on the activity before sendrentcarlistrequest is called,
				// because that request takes no page argument.
				activity.setCurrentrentcatpage(pageNumber);
				activity.sendrentcarlistrequest();
			} else if ("2".equals(tag)) {
				// 第一页按钮
				activity.setCurrentrentcatpage(1);
				activity.sendrentcarlistrequest();
			} else if ("3".equals(tag)) {
				// 下一页按钮
				int pageNumber;
				// Next is clamped at the maximum: page 3 of 3 stays at 3, and page 2 of 3 becomes
				// 3.
				if (activity.getCurrentrentcatpage() >= activity.getMaxrentcatpage()) {
					pageNumber = activity.getMaxrentcatpage();
				} else {
					pageNumber = activity.getCurrentrentcatpage() + 1;
				}
				activity.setCurrentrentcatpage(pageNumber);
				activity.sendrentcarlistrequest();
			} else if ("4".equals(tag)) {
				// 最后一页按钮
				activity.setCurrentrentcatpage(activity.getMaxrentcatpage());
				activity.sendrentcarlistrequest();
			}
		}
	
	}
	public LayoutInflater getmInflater() {
		return mInflater;
	}
	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}
	public ArroundRentcarListActivity getActivity() {
		return activity;
	}
	public void setActivity(ArroundRentcarListActivity activity) {
		this.activity = activity;
	}

}
