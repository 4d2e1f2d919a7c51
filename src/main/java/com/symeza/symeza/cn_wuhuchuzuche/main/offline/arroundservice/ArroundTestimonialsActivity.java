/*
 * Shows the shared nearby-testimonials screen: a header with back and right buttons, and a
 * ListView fed by ArroundTestimonialsAdapter. onCreate wires the adapter to this activity and its
 * inflater, then loads page 1 through sendTestimonialsRequest, which shows a progress dialog and
 * starts a GetArroundTestimonialsTask with the page number as its only argument. The activity
 * holds the list, the current page and the maximum page that the adapter reads when it counts and
 * draws rows, and exposes them through getters and setters. The right button leads to the user's
 * own testimonials when logged in and to the join-in screen otherwise.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;

import java.util.List;

/**
 * 周边服务的心情好文分享
 * 
 */
public class ArroundTestimonialsActivity extends BaseActivity implements View.OnClickListener {
	/** 返回按钮 */
	private Button backbtn;
	/** 标题 */
	private TextView titletext;
	/** 我的日志按钮 */
	private Button mytestimonialsbtn;
	/** 列表展现 */
	private ListView testimonialslistview;
	/**
	 * The adapter reads its rows and paging state back from this activity.
	 */
	private ArroundTestimonialsAdapter adapter;
	/** 周边好文列表 */
	private List<TestimonialsModel> testimonialslist;
	/** 当前页 */
	private int currentpage;
	/** 最大页 */
	private int maxpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.testimonials_list);
		backbtn = (Button) this.findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(Button.VISIBLE);
		backbtn.setOnClickListener(this);
		// The activity is also registered as a touch listener, which BaseActivity must supply,
		// because this class itself declares only OnClickListener.
		backbtn.setOnTouchListener(this);

		titletext = (TextView) this.findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.arround_service_new_share_title);

		mytestimonialsbtn = (Button) this.findViewById(R.id.header_item_right_btn_2);
		mytestimonialsbtn.setVisibility(Button.VISIBLE);
		// The label is chosen once, from the login state at creation. onClick checks login again
		// at click time, so the screen it opens follows the current state.
		if(SymeZaUtil.isLogined()){
			mytestimonialsbtn.setText(R.string.arround_service_new_my_share_title);
		}else{
			mytestimonialsbtn.setText(R.string.arround_service_new_sub_share_title);
		}
		mytestimonialsbtn.setOnClickListener(this);
		mytestimonialsbtn.setOnTouchListener(this);

		// Only the second right-hand header button is used here, so the first is hidden.
		this.findViewById(R.id.header_item_right_btn).setVisibility(Button.INVISIBLE);

		testimonialslistview = (ListView) findViewById(R.id.testimonials_list_view);
		adapter = new ArroundTestimonialsAdapter();
		adapter.setActivity(this);
		adapter.setmInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		testimonialslistview.setAdapter(adapter);
		testimonialslistview.setClickable(false);
		// Paging starts at page 1 before the first request is sent.
		currentpage = 1;
		sendTestimonialsRequest(currentpage);
	}

	public void sendTestimonialsRequest(int pageNumber) {
		showProgressDialogWithMessage(R.string.prompt, R.string.arround_service_testimonials_on_get_arround);
		GetArroundTestimonialsTask task = new GetArroundTestimonialsTask();
		task.setActivity(this);
		// The page number reaches the task as a string, and setActivity gives the task its link
		// back to this activity.
		task.execute(String.valueOf(pageNumber));
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {

				finish();
			} else if (mytestimonialsbtn == b) {
				Intent intent = new Intent();
				if(SymeZaUtil.isLogined()){
					intent.setClass(getApplicationContext(), MyTestimonialsActivity.class);
					// With CLEAR_TOP, if the target activity is already in the task, the
					// activities above it are cleared instead of stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}else{
					intent.setClass(getApplicationContext(), JoinInFirstActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
			}

		}
	}

	public int getCurrentpage() {
		return currentpage;
	}

	public void setCurrentpage(int currentpage) {
		this.currentpage = currentpage;
	}

	public int getMaxpage() {
		return maxpage;
	}

	public void setMaxpage(int maxpage) {
		this.maxpage = maxpage;
	}

	public List<TestimonialsModel> getTestimonialslist() {
		return testimonialslist;
	}

	public void setTestimonialslist(List<TestimonialsModel> testimonialslist) {
		this.testimonialslist = testimonialslist;
	}

	public ArroundTestimonialsAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ArroundTestimonialsAdapter adapter) {
		this.adapter = adapter;
	}

	public ListView getTestimonialslistview() {
		return testimonialslistview;
	}

	public void setTestimonialslistview(ListView testimonialslistview) {
		this.testimonialslistview = testimonialslistview;
	}

}
