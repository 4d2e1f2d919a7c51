/*
 * Feeds a history list view from the rows held by MoreHistoryListActivity, adding a trailing
 * paging cell when the activity reports more than one page. getView fills each record cell
 * according to the static MoreHistoryListActivity.type. Real-time types show a rating star image
 * or an unrated marker, and reservation types show a price and a status-dependent name line. The
 * paging cell's four buttons call back into onClick, which works out the target page from the
 * activity's currentPage and getMaxPage and asks the activity to load it. setListActivity and
 * setmInflater must be called before the list asks for any view.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.PageCellController;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryModel;

public class MoreHistoryListAdapter extends BaseAdapter implements View.OnClickListener {
	@Override
	public int getCount() {
		// one extra row for the paging controls when there is more than one page
		if (listActivity.getHistorylist() != null) {
			// With maxPage 3 and 10 loaded rows the count is 11, so position 10 is the paging cell
			// in getView; with maxPage 1 the count is just the row count.
			if (listActivity.getMaxPage() > 1) {
				return listActivity.getHistorylist().size() + 1;
			} else {
				return listActivity.getHistorylist().size();
			}
		} else {
			return 0;
		}
	}

	/**
	 * getView reads rows straight from the activity's list by position, so this adapter returns no
	 * item object and a constant id.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates record cells; it must be set through setmInflater before the first record cell is
	 * built, since getView calls it without a null check.
	 */
	public LayoutInflater mInflater;

	/**
	 * Caches a record cell's child views in the row's tag so a recycled row can be refilled
	 * without repeating findViewById.
	 */
	static class ViewHolder {
		TextView from;
		TextView to;
		TextView time;
		TextView tip;
		TextView fare;
		/**
		 * Holds either the other party's name or a status text, depending on type and status.
		 */
		TextView nameorstatus;

		TextView yuan;

		ImageView star;
		/**
		 * Shown in place of the star when the relevant rate-status field equals "0" on a status
		 * "5" or "3" real-time row.
		 */
		TextView norata;
	}

	/**
	 * Source of the rows, currentPage, getMaxPage and the two page request methods; set through
	 * setListActivity.
	 */
	private MoreHistoryListActivity listActivity;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View optionView = null;
		// Any position at or past the row count is the paging cell; it is built fresh on every
		// call and never taken from convertView.
		if ((listActivity.getMaxPage() > 1)
				&& (position >= listActivity.getHistorylist().size())) {
			optionView = new PageCellController(listActivity, null);
			// On page 1 the previous and first buttons are hidden; otherwise, on the last page,
			// next and last are hidden. For example, maxPage 2 with currentPage 1 leaves only next
			// and last visible. Tags "1" to "4" below mark previous, first, next and last for
			// onClick.
			if (listActivity.currentPage < 2) {
				((PageCellController) (optionView)).getPrePageBtn()
						.setVisibility(View.INVISIBLE);
				((PageCellController) (optionView)).getFirstPageBtn()
						.setVisibility(View.INVISIBLE);
			} else if (listActivity.currentPage >= listActivity.getMaxPage()) {
				((PageCellController) (optionView)).getNextPageBtn()
						.setVisibility(View.INVISIBLE);
				((PageCellController) (optionView)).getLastPageBtn()
						.setVisibility(View.INVISIBLE);
			}
			((PageCellController) (optionView)).getPrePageBtn().setTag("1");
			((PageCellController) (optionView)).getFirstPageBtn().setTag("2");
			((PageCellController) (optionView)).getNextPageBtn().setTag("3");
			((PageCellController) (optionView)).getLastPageBtn().setTag("4");
			((PageCellController) (optionView)).getPrePageBtn()
					.setOnClickListener(this);
			((PageCellController) (optionView)).getFirstPageBtn()
					.setOnClickListener(this);
			((PageCellController) (optionView)).getNextPageBtn()
					.setOnClickListener(this);
			((PageCellController) (optionView)).getLastPageBtn()
					.setOnClickListener(this);
		} else {
			// This holder is only kept for a newly inflated cell; for a recycled view it is
			// replaced by the holder stored in the view's tag.
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.more_history_list_cell, null);
				viewHolder.fare = (TextView) convertView
						.findViewById(R.id.more_history_list_cell_money_text);
				viewHolder.from = (TextView) convertView
						.findViewById(R.id.more_history_list_cell_from_text);
				viewHolder.nameorstatus = (TextView) convertView
						.findViewById(R.id.more_history_list_cell_nameormes_textview);
				viewHolder.norata = (TextView) convertView
						.findViewById(R.id.more_history_list_cell_no_evaluate);
				viewHolder.star = (ImageView) convertView
						.findViewById(R.id.more_history_list_cell_star_image);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.more_history_list_cell_time_textview);
				viewHolder.tip = (TextView) convertView
						.findViewById(R.id.more_history_list_cell_tip_text);
				viewHolder.to = (TextView) convertView
						.findViewById(R.id.more_history_list_cell_goto_text);
				viewHolder.yuan = (TextView) convertView
						.findViewById(R.id.more_history_list_cell_yuan_text);

				convertView.setTag(viewHolder);
			} else {
				// Logs recycling only when the debug flag in SymeZaUtil is on.
				if (SymeZaUtil.isDebug) {
					Log.e(getClass().getSimpleName(),
							"Convert View is not null");
				}
				viewHolder = (ViewHolder) convertView.getTag();
				// A recycled view with no ViewHolder tag is dropped, and a new cell is inflated
				// with its own holder so the fills below never see null fields.
				if (viewHolder == null) {
					convertView = mInflater.inflate(
							R.layout.more_history_list_cell, null);
					viewHolder = new ViewHolder();
					viewHolder.fare = (TextView) convertView
							.findViewById(R.id.more_history_list_cell_money_text);
					viewHolder.from = (TextView) convertView
							.findViewById(R.id.more_history_list_cell_from_text);
					viewHolder.nameorstatus = (TextView) convertView
							.findViewById(R.id.more_history_list_cell_nameormes_textview);
					viewHolder.norata = (TextView) convertView
							.findViewById(R.id.more_history_list_cell_no_evaluate);
					viewHolder.star = (ImageView) convertView
							.findViewById(R.id.more_history_list_cell_star_image);

					viewHolder.time = (TextView) convertView
							.findViewById(R.id.more_history_list_cell_time_textview);
					viewHolder.tip = (TextView) convertView
							.findViewById(R.id.more_history_list_cell_tip_text);
					viewHolder.to = (TextView) convertView
							.findViewById(R.id.more_history_list_cell_goto_text);

					viewHolder.yuan = (TextView) convertView
							.findViewById(R.id.more_history_list_cell_yuan_text);

					convertView.setTag(viewHolder);
				}
			}
			// Any exception while filling the cell is logged and the view is still returned,
			// possibly still showing text from a row it was recycled from.
			try {
				HistoryModel his = null;
				// Leaves his null when the list is missing, in which case the cell is returned
				// unfilled.
				if (listActivity.getHistorylist() != null
						&& listActivity.getHistorylist().size() >= position) {
					his = (HistoryModel) listActivity.getHistorylist().get(
							position);
				}
				if (his != null) {

					viewHolder.from.setText(String.format(listActivity
							.getResources().getString(
									R.string.more_history_list_from_text),
							his.getFromAddress()));
					viewHolder.to.setText(String.format(listActivity
							.getResources().getString(
									R.string.more_history_list_goto_text), his
							.getDestination()));
					viewHolder.time.setText(his.getStartTime());
					// Real-time types take the first branch; every other type is handled as a
					// reservation in the else branch.
					if (MoreHistoryListActivity.type.equals("realtimedriver")
							|| MoreHistoryListActivity.type
									.equals("realtimerider")) {
						// 实时账单
						viewHolder
								.tip.setText(R.string.more_history_list_realtime_tip);
						// Real-time bills show no fare: the fare text is cleared and the currency
						// label hidden.
						String tishi = "";
						viewHolder.fare.setText(tishi);
						viewHolder.yuan.setVisibility(View.INVISIBLE);

						if (MoreHistoryListActivity.type
								.equals("realtimedriver")) {
							// 如果是实时账单司机
							if ("5".equals(his.getStatus())
									|| "3".equals(his.getStatus())) {
								// The driver view checks the driver's rate status and shows the
								// rider's score.
								if ("0".equals(his.getDriverRateStatus())) {
									// 可以评分
									viewHolder.norata
											.setVisibility(View.VISIBLE);
									viewHolder.star
											.setVisibility(View.INVISIBLE);

								} else {
									// The score is doubled and truncated to pick one of eleven
									// drawables. For example, "4.5" gives 9 and star_s_9, and
									// "4.7" gives 9.4, truncated to 9.
									viewHolder.star
											.setImageResource(getstarimageid(((int) (SymeZaUtil
													.stringToDouble(his
															.getRiderScore()) * 2))));
									viewHolder.star
											.setVisibility(View.VISIBLE);
									viewHolder.norata
											.setVisibility(View.INVISIBLE);
								}

							} else {
								// 不能评分
								viewHolder.norata
										.setVisibility(View.INVISIBLE);
								// Neither marker shows for other statuses, and the start time set
								// above is overwritten by the not-completed text.
								viewHolder.star.setVisibility(View.INVISIBLE);
								viewHolder
										.time
										.setText(R.string.more_history_list_realtime_no_complete);
							}
							// First and last names are joined with no separator, so "A" and "B"
							// give "AB", which is then placed into the format string.
							viewHolder.nameorstatus.setText(String.format(
									listActivity
											.getResources()
											.getString(
													R.string.more_history_list_rider_name),
									new StringBuilder()
											.append(his.getRiderFirstName())
											.append(his.getRiderLastName())
											.toString()));

						} else {
							// 如果是实时账单乘客
							if ("5".equals(his.getStatus())
									|| "3".equals(his.getStatus())) {
								// Mirrors the driver branch, but uses the rider's rate status and
								// shows the driver's score.
								if ("0".equals(his.getRiderRateStatus())) {

									viewHolder.norata
											.setVisibility(View.VISIBLE);
									viewHolder.star
											.setVisibility(View.INVISIBLE);

								} else {
									// For example, a driver score of "3" becomes 6 and selects
									// star_s_6.
									double grade;
									grade = SymeZaUtil.stringToDouble(his
											.getDriverScore());
									viewHolder
											.star
											.setImageResource(getstarimageid((int) (2 * grade)));
									viewHolder.star
											.setVisibility(View.VISIBLE);
									viewHolder.norata
											.setVisibility(View.INVISIBLE);
								}

							} else {
								// 不能评分
								viewHolder.norata
										.setVisibility(View.INVISIBLE);
								viewHolder.star.setVisibility(View.INVISIBLE);
								viewHolder
										.time
										.setText(R.string.more_history_list_realtime_no_complete);
							}

							viewHolder.nameorstatus.setText(String.format(
									listActivity
											.getResources()
											.getString(
													R.string.more_history_list_driver_name),
									new StringBuilder()
											.append(his.getDriverFirstName())
											.append(his.getDriverLastName())
											.toString()));
						}

					} else {
						// 预约账单
						viewHolder.fare.setText(his.getIntentionPrice());
						// Cleared first so that statuses matched by none of the branches below do
						// not keep a recycled row's text.
						viewHolder.nameorstatus.setText("");
						viewHolder
								.tip.setText(R.string.more_history_list_carpool_tip);
						if (MoreHistoryListActivity.type
								.equals("carpooldriver")) {
							// For a reservation driver, status "2" shows the rider's name, and "4"
							// or "5" shows the canceled text plus the rider's name. Other statuses
							// leave the text blank.
							if ("2".equals(his.getStatus())) {

								viewHolder
										.nameorstatus
										.setText(String
												.format(listActivity
														.getResources()
														.getString(
																R.string.more_history_list_rider_name),
														new StringBuilder()
																.append(his
																		.getRiderFirstName())
																.append(his.getRiderLastName())
																.toString()));

							} else if ("4".equals(his.getStatus())
									|| "5".equals(his.getStatus())) {
								viewHolder
										.nameorstatus
										.setText(new StringBuilder()
												.append(listActivity
														.getResources()
														.getString(
																R.string.more_history_list_carpool_cancled))
												.append(" ")
												.append(his.getRiderFirstName())
												.append(his
														.getRiderLastName())
												.toString());
							}
						} else {
							// For rider reservations, status "3" shows the driver name. Statuses
							// "4" and "5" show the canceled or overdue text, and add the driver's
							// name only when the task ID is non-empty.
							if ("3".equals(his.getStatus())) {

								viewHolder.nameorstatus
										.setText(String.format(listActivity
												.getResources()
												.getString(
														R.string.more_history_list_driver_name),
												new StringBuilder()
														.append(his.getDriverFirstName())
														.append(his.getDriverLastName())
														.toString()));

							} else if ("4".equals(his.getStatus())) {
								if (StringUtil.isEmpty(his.getTaskID())) {
									viewHolder
											.nameorstatus
											.setText(listActivity
													.getResources()
													.getString(
															R.string.more_history_list_carpool_cancled));
								} else {
									viewHolder
											.nameorstatus
											.setText(new StringBuilder()
													.append(listActivity
															.getResources()
															.getString(
																	R.string.more_history_list_carpool_cancled))
													.append(" ")
													.append(his.getDriverFirstName())
													.append(his
															.getDriverLastName())
													.toString());
								}

							} else if ("5".equals(his.getStatus())) {

								if (StringUtil.isEmpty(his.getTaskID())) {
									viewHolder
											.nameorstatus
											.setText(listActivity
													.getResources()
													.getString(
															R.string.more_history_list_carpool_overdued));
								} else {
									viewHolder
											.nameorstatus
											.setText(new StringBuilder()
													.append(listActivity
															.getResources()
															.getString(
																	R.string.more_history_list_carpool_overdued))
													.append(" ")
													.append(his.getDriverFirstName())
													.append(his
															.getDriverLastName())
													.toString());
								}
							}
						}
					}
				}

			} catch (Exception e) {
				Log.e(this.getClass().getName(), "list item view error", e);
			}
			// The record cell is returned; optionView differs from convertView only for the paging
			// cell.
			optionView = convertView;
		}
		return optionView;
	}

	@Override
	public void onClick(View view) {
		// Only the four paging buttons register this listener, so the cast and their "1" to "4"
		// tags hold.
		Button touchedButton = (Button) view;
		String clickedPageType = touchedButton.getTag().toString();
		// Defaults to 1 and is changed only by the branches below. With currentPage 3 of 5,
		// previous gives 2 and next gives 4, while previous on page 1 stays 1.
		int clickedPage = 1;
		if ("1".equals(clickedPageType)) {
			// 点击上一页
			if (listActivity.currentPage >= 2) {
				clickedPage = listActivity.currentPage - 1;
			}
		} else if ("2".equals(clickedPageType)) {
			// 点击第一页
			clickedPage = 1;
		} else if ("3".equals(clickedPageType)) {
			// 点击下一页
			if (listActivity.currentPage < listActivity.getMaxPage()) {
				clickedPage = listActivity.currentPage + 1;
			}
		} else if ("4".equals(clickedPageType)) {
			// 点击最后一页
			clickedPage = listActivity.getMaxPage();
		}
		// The page is loaded with the request that matches the list type, using the same type test
		// as getView.
		if (MoreHistoryListActivity.type.equals("realtimedriver")
				|| MoreHistoryListActivity.type.equals("realtimerider")) {
			listActivity.getRealtimeHistoryRequest(clickedPage);
		} else {
			listActivity.getCarpoolHistoryRequest(clickedPage);
		}

	}

	/**
	 * Maps a doubled score from 0 to 10 to the matching star_s drawable; any other value, such as
	 * -1 or 11, falls back to star_s_0.
	 */
	private int getstarimageid(int cnt) {

		int ret = R.drawable.star_s_0;
		switch (cnt) {

		case 0:

			ret = R.drawable.star_s_0;
			break;
		case 1:

			ret = R.drawable.star_s_1;
			break;
		case 2:

			ret = R.drawable.star_s_2;
			break;
		case 3:

			ret = R.drawable.star_s_3;
			break;
		case 4:

			ret = R.drawable.star_s_4;
			break;
		case 5:

			ret = R.drawable.star_s_5;
			break;
		case 6:

			ret = R.drawable.star_s_6;
			break;
		case 7:

			ret = R.drawable.star_s_7;
			break;
		case 8:

			ret = R.drawable.star_s_8;
			break;
		case 9:

			ret = R.drawable.star_s_9;
			break;
		case 10:

			ret = R.drawable.star_s_10;
			break;

		}
		return ret;
	}

	public MoreHistoryListActivity getListActivity() {
		return listActivity;
	}

	public void setListActivity(MoreHistoryListActivity listActivity) {
		this.listActivity = listActivity;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

}
