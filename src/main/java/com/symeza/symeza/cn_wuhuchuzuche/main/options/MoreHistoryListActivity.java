/*
 * Shows one page of history entries of the type chosen on the credit and history screen, and opens
 * a detail screen for a tapped entry. onCreate binds the views and the adapter and stores the
 * history type and paging state in static fields. onResume sends the realtime or carpool task
 * once, guarded by hasrequest, and sets the title. The tasks receive this activity through
 * setListActivity and use its public setters to store the list, the page count and the unrated
 * count. onItemClick picks the detail screen and the id extra from the type.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.GetCarpoolHistoryTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.GetRealtimeHistoryTask;

import java.util.List;

public class MoreHistoryListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView historylistview;
	private TextView noevaluatetimes;
	private Button backbtn;
	private TextView titletext;
	/**
	 * Stays null until a task calls setHistorylist, and onItemClick reads its size directly.
	 */
	private List<HistoryModel> historylist;
	private String unRateTimes = "";
	private int maxPage;
	private MoreHistoryListAdapter listAdapter;
	private LinearLayout layout;
	/**
	 * These three fields are static, so every instance of this screen shares them. onCreate resets
	 * them, and a newer instance overwrites what an older one set.
	 */
	public static String type;
	public static int currentPage = 1;
	public static boolean hasrequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_history_list);

		backbtn = (Button) this.findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);

		titletext = (TextView) this.findViewById(R.id.header_item_title_text);

		this.findViewById(R.id.header_item_right_btn).setVisibility(
				View.INVISIBLE);

		layout = (LinearLayout) this
				.findViewById(R.id.more_history_realtime_sub_title_layout);
		noevaluatetimes = ((TextView) findViewById(R.id.more_history_list_realtime_no_evaluate_times));
		historylistview = ((ListView) findViewById(R.id.more_history_list_view));
		historylistview.setOnItemClickListener(this);
		listAdapter = new MoreHistoryListAdapter();
		listAdapter.setListActivity(this);
		listAdapter
				.setmInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		historylistview.setAdapter(listAdapter);

		Intent intent=this.getIntent();
		type=intent.getStringExtra(MoreCreditAndHitoryActivity.HISTORY_TYPE);
		hasrequest = false;
		// The reset to page one keeps a new screen from starting at a page left in the static
		// field by an earlier screen.
		currentPage = 1;

	}

	public void getCarpoolHistoryRequest(int curentpage) {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.more_history_carpool_progress_text);
		GetCarpoolHistoryTask getcarpoolhistorytask = new GetCarpoolHistoryTask();
		getcarpoolhistorytask.setListActivity(this);
		getcarpoolhistorytask.execute(String.valueOf(curentpage));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// hasrequest stops the request from being sent again when the user returns from a detail
		// screen. It is set as soon as the call starts, not when the reply arrives.
		if (!hasrequest) {
			// Any type other than the two realtime values goes to the carpool branch, and this
			// includes both carpool values.
			if (type.equals(MoreCreditAndHitoryActivity.REALTIME_DRIVER_TYPE)
					|| type.equals(MoreCreditAndHitoryActivity.REALTIME_RIDER_TYPE)) {
				getRealtimeHistoryRequest(currentPage);
				if (type.equals(MoreCreditAndHitoryActivity.REALTIME_DRIVER_TYPE)) {
					titletext
							.setText(R.string.more_history_realtime_driver_title);
				} else {
					titletext
							.setText(R.string.more_history_realtime_rider_title);
				}
			} else {
				getCarpoolHistoryRequest(currentPage);
				if (type.equals(MoreCreditAndHitoryActivity.CARPOOL_DRIVER_TYPE)) {
					titletext.setText(R.string.more_history_carpool_driver_title);
				} else {
					titletext.setText(R.string.more_history_carpool_rider_title);
				}
			}

			hasrequest = true;
		}
	}

	public void getRealtimeHistoryRequest(int currentpage) {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.more_history_realtime_progress_text);
		GetRealtimeHistoryTask getcarpoolhistorytask = new GetRealtimeHistoryTask();
		getcarpoolhistorytask.setListActivity(this);
		getcarpoolhistorytask.execute(String.valueOf(currentpage));

	}

	public void onClick(View v) {

		if (!(v instanceof Button)) {
			return;
		}

		Button button = (Button) v;

		if (backbtn == button) {
			this.finish();
		}

	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions at or past the size of the loaded list are ignored.
		if (position < this.historylist.size()) {

			if (type.equals(MoreCreditAndHitoryActivity.REALTIME_DRIVER_TYPE)
					|| type.equals(MoreCreditAndHitoryActivity.REALTIME_RIDER_TYPE)) {
				// Both realtime types open the same detail screen, passing the entry's task id
				// under "taskid".
				Intent realtimeIntent = new Intent(this.getApplicationContext(), MoreRealtimeHistoryDetailActivity.class);
				realtimeIntent.putExtra("taskid", this.historylist.get(position)
						.getTaskID());
				this.startActivity(realtimeIntent);
			} else {
				Intent carpoolIntent = new Intent(this.getApplicationContext(), MoreCarpoolHistoryDetailActivity.class);
				// Carpool driver entries pass getTaskID under "taskid". Carpool rider entries pass
				// getReserveID under "reserveid".
				if (type.equals(MoreCreditAndHitoryActivity.CARPOOL_DRIVER_TYPE)) {
					carpoolIntent.putExtra("taskid", this.historylist.get(
							position).getTaskID());
				} else {
					carpoolIntent.putExtra("reserveid", this.historylist.get(
							position).getReserveID());
				}
				this.startActivity(carpoolIntent);
			}

		}
	}

	public ListView getHistorylistview() {
		return historylistview;
	}

	public void setHistorylistview(ListView historylistview) {
		this.historylistview = historylistview;
	}

	public TextView getNoevaluatetimes() {
		return noevaluatetimes;
	}

	public void setNoevaluatetimes(TextView noevaluatetimes) {
		this.noevaluatetimes = noevaluatetimes;
	}

	public List<HistoryModel> getHistorylist() {
		return historylist;
	}

	public void setHistorylist(List<HistoryModel> historylist) {
		this.historylist = historylist;
	}

	public String getUnRateTimes() {
		return unRateTimes;
	}

	public void setUnRateTimes(String unRateTimes) {
		this.unRateTimes = unRateTimes;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public MoreHistoryListAdapter getListAdapter() {
		return listAdapter;
	}

	public void setListAdapter(MoreHistoryListAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}

}
