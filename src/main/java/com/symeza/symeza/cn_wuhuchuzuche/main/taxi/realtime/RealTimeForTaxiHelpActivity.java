/*
 * Gives a driver with an in-progress ride task a help screen that shows the rider's name and two
 * actions. The task XML comes from the launching intent when has_model_string is true. If that
 * flag is false, or parsing yields null, the task is fetched from the server instead. Every
 * request posts the user's key. All replies arrive in requestFinished, which hides the progress
 * dialog and routes them by event string. mTaskModel is shared state: setUIValue reads it, and the
 * cancel reply reads its rider phone.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeForTaxiNoRiderOnCarTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model.RealTimeTaskModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.RealTimeTaskParseUtil;

import java.util.HashMap;
import java.util.Map;

public class RealTimeForTaxiHelpActivity extends BaseActivity implements View.OnClickListener ,HttpRequestDelegate{
	
	private boolean hasTaskResult ;
	private String mTaskResult ;
	private RealTimeTaskModel mTaskModel ;
	
	private Button mBackBtn ;
	private TextView mRiderNameTextView ;
	private Button mContactRiderBtn ;
	private Button mNoRiderBtn ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_taxi_take_rider_help);
		if(getIntent()!=null){
			hasTaskResult = getIntent().getBooleanExtra("has_model_string", false);
			if(hasTaskResult){
				mTaskResult = getIntent().getStringExtra("model_string");
				if(StringUtil.isEmpty(mTaskResult)){
					mTaskResult = "" ;
				}
				mTaskModel= RealTimeTaskParseUtil.parseTaskResult(mTaskResult);
			}
		}
		TextView headerTitleTextView = (TextView) findViewById(R.id.header_item_title_text);
		headerTitleTextView.setText(R.string.help);

		Button headerRightBtn = (Button) findViewById(R.id.header_item_right_btn);
		headerRightBtn.setVisibility(View.INVISIBLE);
		
		mBackBtn = (Button) findViewById(R.id.header_item_left_btn);
		mBackBtn.setOnClickListener(this);
		mBackBtn.setOnTouchListener(this);
		mBackBtn.setVisibility(View.VISIBLE);
		
		mRiderNameTextView= (TextView)findViewById(R.id.real_time_taxi_task_rider_help_rider_name_value);
		
		mContactRiderBtn = (Button) findViewById(R.id.real_time_taxi_task_rider_help_contact_ride_btn);
		mContactRiderBtn.setOnClickListener(this);
		mContactRiderBtn.setOnTouchListener(this);
		
		mNoRiderBtn = (Button) findViewById(R.id.real_time_taxi_task_rider_click_wrong_btn);
		mNoRiderBtn.setOnClickListener(this);
		mNoRiderBtn.setOnTouchListener(this);
		
		// Both action buttons stay invisible until setUIValue runs, which happens only once
		// mTaskModel has been set.
		mContactRiderBtn.setVisibility(View.INVISIBLE);
		mNoRiderBtn.setVisibility(View.INVISIBLE);
		
		// A null model, from a missing flag or a parse that returned null, leads to a server fetch
		// whose reply goes through parseTaskInfo.
		if(mTaskModel==null){
			//请求任务信息，显示进度对话框
			sendGetTaskInfoRequest();
		}else{
			setUIValue();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means this screen never survives being backgrounded; getting
		// back to it needs a fresh launch.
		finish();
	}
	
	private void sendGetTaskInfoRequest(){
		showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_taxi_on_road_get_task_info);
		
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/showInprogressTaskInfoForDriver.do");
		Map<String, String> params = new HashMap<String, String>();
		// Requires SymeZaUtil.userModel to be set; its key identifies the driver to the server.
		params.put("key", SymeZaUtil.userModel.getKey());

		RealTimeForTaxiGetTaskInfoTask task = new RealTimeForTaxiGetTaskInfoTask(
				url, params, RealTimeForTaxiGetTaskInfoTask.REQUEST_EVENT,
				false);
		task.delegate = this;
		task.execute("");
	}
	
	private void setUIValue(){
		// Needs a non-null mTaskModel; the name is first and last name joined by a single space.
		mRiderNameTextView.setText(mTaskModel.mRiderFirstName+" "+mTaskModel.mRiderLastName);
		mContactRiderBtn.setVisibility(View.VISIBLE);
		mNoRiderBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (SymeZaUtil.isDebug) {
			Log.i(TAG, "help onresume");
		}
		// Closes when there is no user model, since the status check below dereferences it.
		if (SymeZaUtil.userModel == null) {
			finish();
			return;
		}
		
		/**
		 * 如果没有任务，结束当前页面
		 */
		if (StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskStatus())
				|| "0".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
			finish();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Only Button views are handled, and each one is matched by reference against the three
		// stored buttons.
		if (!(v instanceof Button)) {
			return;
		}

		Button btn = (Button) v;
		// In the branches below, mNoRiderBtn posts resumeWaitingRider, while mContactRiderBtn
		// posts cancelTask with isErrorTask=1 and, on success, passes the rider phone to
		// callToTarget.
		if (btn == mBackBtn) {
			finish();
		}else if(btn == mNoRiderBtn){
			sendNoRiderOnCarRequest();
		}else if(btn == mContactRiderBtn){
			sendTakeWrongRiderRequest();
		}
	}
	
	
	/**
	 * Puts the task back to waiting for the rider. The event name passed here must match the
	 * string tested in requestFinished, or the reply is ignored.
	 */
	private void sendNoRiderOnCarRequest(){
		showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_taxi_updating_task_statue);
		String url = SymeZaUtil.getFullUrl("/mobileapp/resumeWaitingRider.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		RealTimeForTaxiNoRiderOnCarTask task = new RealTimeForTaxiNoRiderOnCarTask(url,
				params, "RealTimeForTaxiNoRiderOnCarTask",
				false);
		task.delegate = this;
		task.execute("");
	}
	
	/**
	 * Cancels the current task flagged as an error task. Its event string must stay in step with
	 * the matching branch in requestFinished.
	 */
	private void sendTakeWrongRiderRequest(){
		showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_taxi_help_cancel_task);
		
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/cancelTask.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("isErrorTask", "1");
		
		RealTimeForTaxiCancelTaskTask task = new RealTimeForTaxiCancelTaskTask(
				url, params, "RealTimeForTaxiCancelTaskTask",
				false);
		task.delegate = this;
		task.execute("");
	}
	
	/**
	 * Accepts the reply only if "<RideTask>" is found past index 0. In that case it stores the raw
	 * text, reparses the model and fills the UI. An empty reply, no marker, or the marker at index
	 * 0 all show the generic error.
	 */
	private void parseTaskInfo(String result){
		if (StringUtil.isEmpty(result)) {
			showTimeoutOrSystemError();
		} else {

			if (result.indexOf("<RideTask>") > 0) {
				mTaskResult = result ;
				mTaskModel = RealTimeTaskParseUtil.parseTaskResult(result);
				setUIValue();
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// Hidden before any routing, so every branch leaves no dialog up, including an unknown
		// event.
		hiddenProgressDialog();
		if(RealTimeForTaxiGetTaskInfoTask.REQUEST_EVENT.equals(requestEvent)){
			parseTaskInfo(result);
		}else if("RealTimeForTaxiCancelTaskTask".equals(requestEvent)){
			if (StringUtil.isEmpty(result)) {
				showTimeoutOrSystemError();
			} else {
				// Success means "global.success" occurs after index 0 of the reply.
				if (result.indexOf("global.success") > 0) { // 更新任务状态成功
					SymeZaUtil.userModel.clearV2Status();
					// mTaskModel is non-null here because the button that triggers this request
					// only becomes visible in setUIValue.
					callToTarget(mTaskModel.mRiderPhone);
				} else {
					showTimeoutOrSystemError();
				}
			}
		}else if("RealTimeForTaxiNoRiderOnCarTask".equals(requestEvent)){
			if (StringUtil.isEmpty(result)) {
				showTimeoutOrSystemError();
			} else {
				if (result.indexOf("global.success") > 0) { // 更新任务状态成功
					// Status "0" is one of the values onResume treats as no task.
					SymeZaUtil.userModel.setV2TaskStatus("0");
					SymeZaUtil.userModel.setArriveStartPointTime("111");
					Intent intent = new Intent(
							getApplicationContext(),
							RealTimeForTaxiOnRoadActivity.class);
					// CLEAR_TOP brings an existing OnRoad activity in the task to the front and
					// closes the activities above it. has_model_string is false, the same flag
					// this activity reads.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("has_model_string", false);
					intent.putExtra("", "01");
					startActivity(intent);
					
				} else {
					showTimeoutOrSystemError();
				}
			}
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		// A failed request only hides the dialog; no error is shown and the buttons keep their
		// current visibility.
		hiddenProgressDialog();
	}
}
