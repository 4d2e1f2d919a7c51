/*
 * Shows the driver the fare breakdown for a finished trip, lets them rate the rider, and sends
 * that score to the server. Task data comes from the model_string intent extra parsed in onCreate.
 * When that is absent or has no task ID, it comes from a request to showTaskRatePageForDriver.do
 * instead; both paths end in setUIValue. Both network tasks report back through requestFinished,
 * which tells them apart by event name and routes each to its parser. Refresh becomes visible
 * after an error, and done becomes visible once the fares are shown.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model.RealTimeTaskModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.RealTimeTaskParseUtil;

import java.util.HashMap;
import java.util.Map;

public class RealTimeForTaxiRatingActivity extends BaseActivity implements HttpRequestDelegate, RatingBar.OnRatingBarChangeListener, View.OnClickListener{
	private TextView mMeterPrice;
	private TextView mTipPrice;
	private TextView mAllPrice;
	private TextView mPriceTip;
	private TextView mRateTip;
	
	private RatingBar mRatingBar;
	private Button mDoneBtn;
	
	/**
	 * Whole-star score from the rating bar; it stays 0 until the user picks stars, and the done
	 * button refuses to send anything below 1.
	 */
	private int mRateValue;
	private Button mRefreshBtn;
	
	/**
	 * sendRateRequest reads task and rider IDs from here; the done button only becomes visible
	 * inside setUIValue, which has already read this model.
	 */
	private RealTimeTaskModel mTaskModel;
	private String mTaskResult;
	/**
	 * Set from the has_model_string extra; when true, model_string holds the raw task text that is
	 * parsed on creation.
	 */
	private boolean mHasTaskInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_taxi_rating_view);
		((TextView)findViewById(R.id.header_item_title_text)).setText(R.string.real_time_taxi_main_btn_title_over);
		((Button)findViewById(R.id.header_item_left_btn)).setVisibility(View.INVISIBLE);
		mRefreshBtn = (Button)findViewById(R.id.header_item_right_btn);
		mRefreshBtn.setVisibility(View.INVISIBLE);
		mRefreshBtn.setText(R.string.refresh_string);
		mRefreshBtn.setOnClickListener(this);
		mRefreshBtn.setOnTouchListener(this);
		
		mRatingBar = (RatingBar)findViewById(R.id.v2_taxi_rating_control_ratingbar);
		mRatingBar.setMax(5);
		mRatingBar.setNumStars(5);
		mRatingBar.setOnRatingBarChangeListener(this);
		
		mMeterPrice = (TextView)findViewById(R.id.v2_taxi_rating_price_meter_value);
		mTipPrice = (TextView)findViewById(R.id.v2_taxi_rating_price_tip_value);
		mAllPrice = (TextView)findViewById(R.id.v2_taxi_rating_price_all_value);
		mPriceTip = (TextView)findViewById(R.id.v2_taxi_rating_price_all_value_2);
		
		mRateTip = (TextView)findViewById(R.id.v2_taxi_rating_control_tip);
		
		mDoneBtn = (Button)findViewById(R.id.v2_taxi_rating_control_done_btn);
		mDoneBtn.setOnClickListener(this);
		mDoneBtn.setOnTouchListener(this);
		// Hidden until task data is on screen, so a rating can't be submitted without a task.
		mDoneBtn.setVisibility(View.INVISIBLE);
		
		if (getIntent() != null) {
			mHasTaskInfo = getIntent().getBooleanExtra("has_model_string", false);
			if (mHasTaskInfo) {
				mTaskResult = getIntent().getStringExtra("model_string");
				mTaskModel = RealTimeTaskParseUtil.parseTaskResultForCheckouted(mTaskResult);
			}
		}
		
		// A missing extra, a null model or an empty task ID all fall back to fetching the task
		// from the server; otherwise the ID is stored as the current task before filling the UI.
		if (mTaskModel == null || StringUtil.isEmpty(mTaskModel.mTaskID)) {
			sendGetTaskInfoRequest();
		}else {
			SymeZaUtil.userModel.setV2TaskID(mTaskModel.mTaskID);
			setUIValue();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock taken here is released in both onPause and onDestroy.
		acquireWakeLock();
		((NotificationManager)getSystemService(Activity.NOTIFICATION_SERVICE)).cancelAll();
		// If the user is not logged in, control is handed to startSymeZa instead of showing the
		// rating.
		if (!SymeZaUtil.isLogined()) {
			startSymeZa();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
	}
	
	/**
	 * The meter fare is cut to whole units before it is displayed and summed: meter "23.7" with
	 * tip "5" shows 23.00, 5.00 and 28.00. The tip string is shown as given with ".00" appended,
	 * but it is added to the total through stringToInt.
	 */
	private void setUIValue(){
		String meterPayment = mTaskModel.mFinalPrice;
    	String tipPayment = mTaskModel.mTipValue;
    	
    	double meter = SymeZaUtil.stringToDouble(meterPayment);
    	int meterInt = (int)meter;
    	mMeterPrice.setText(String.format("%s.00", String.valueOf(meterInt)));
    	
    	mTipPrice.setText(String.format("%s.00", tipPayment));
    	
    	int all = meterInt + SymeZaUtil.stringToInt(tipPayment);
    	String allString = String.format("%d.00", all);
    	mAllPrice.setText(allString);
    	
    	mPriceTip.setText(getResources().getString(R.string.real_time_taxi_checkout_rider_prefix, allString));
    	
    	mRefreshBtn.setVisibility(View.INVISIBLE);
		mDoneBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Error state: offer refresh and hide done so no rating is sent without task data.
	 */
	private void showErrorUI(){
		mRefreshBtn.setVisibility(View.VISIBLE);
		mDoneBtn.setVisibility(View.INVISIBLE);
	}
	
	private void sendGetTaskInfoRequest(){
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_on_road_get_task_info);
		String url = SymeZaUtil.getFullUrl("/mobileapp/showTaskRatePageForDriver.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		// Uses the task ID stored in the user model, which onCreate sets when the intent carried a
		// usable task.
		params.put("taskID", SymeZaUtil.userModel.getV2TaskID());
		
		RealTimeForTaxiGetRatingInfoTask getTask = new RealTimeForTaxiGetRatingInfoTask(url, params, "RealTimeForTaxiGetRatingInfoTask", false);
		getTask.delegate = this;
		getTask.execute("");
	}
	
	private void parseRateResult(String result){
		if (StringUtil.isEmpty(result)) {
			this.showTimeoutOrSystemError();
			showErrorUI();
			return;
		}
		
		// A duplicate submission is treated like success; both show the success message, clear the
		// stored trip status and close the screen.
		if (result.indexOf("global.success") > 0 || result.indexOf("global.duplicate.submission") > 0) {
			
			this.showMessage(R.string.real_time_rate_success, Toast.LENGTH_LONG);
			
			SymeZaUtil.userModel.clearV2Status();
			
			finish();
			
		}else if (result.indexOf("global.failed") > 0) {
			SymeZaUtil.userModel.clearV2Status();
			
			finish();
		}else {
			this.showTimeoutOrSystemError();
			showErrorUI();
		}
	}
	
	private void parseTaskInfoResult(String result){
		
		if (StringUtil.isEmpty(result)) {
			this.showTimeoutOrSystemError();
			showErrorUI();
			return;
		}
		
		// Only a response containing a Task element after position 0 is parsed; anything else
		// shows the error state.
		if (result.indexOf("<Task>") > 0) {
			mTaskModel = RealTimeTaskParseUtil.parseTaskResultForCheckouted(result);
			SymeZaUtil.userModel.setTaskID(mTaskModel.mTaskID);
			setUIValue();
		}else {
			this.showTimeoutOrSystemError();
			showErrorUI();
		}
	}
	
	/**
	 * Event names match the strings passed to each task's constructor, which is how the two
	 * requests are told apart.
	 */
	public void requestFinished(String event, String result) {
		hiddenProgressDialog();
		if ("RealTimeForTaxiGetRatingInfoTask".equals(event)) {
			parseTaskInfoResult(result);
		}else if ("RealTimeRateTask".equals(event)) {
			parseRateResult(result);
		}
	}
	

	/**
	 * Only a failed task-info fetch switches to the error state; a failed rate request just drops
	 * the dialog, leaving done visible for another try.
	 */
	public void requestFail(String event) {
		hiddenProgressDialog();
		if ("RealTimeForTaxiGetRatingInfoTask".equals(event)) {
			showErrorUI();
		}
	}
	
	private void sendRateRequest(){
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_rate_text);
		
		String url = SymeZaUtil.getFullUrl("/mobileapp/rateTask.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("taskID", mTaskModel.mTaskID);
		params.put("toUserID", mTaskModel.mRiderID);
		params.put("rateType", "1");
		// The score is mRateValue, which onClick has already checked to be at least 1.
		params.put("score", String.valueOf(mRateValue));
		
		
		RealTimeRateTask rateTask = new RealTimeRateTask(url, params, "RealTimeRateTask", false);
		rateTask.delegate = this;
		rateTask.execute("");
	}


	/**
	 * Each whole-star band picks its own tip text; for example 3.5 shows rating_3 and stores 3.
	 * The bar's maximum of 5 keeps every rating inside one of these bands.
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		if (rating < 1.0f) {
    		mRateTip.setText(R.string.real_time_taxi_rating_none);
    	}else if (rating < 2.0f) {
			mRateTip.setText(R.string.real_time_taxi_rating_1);
		}else if (rating < 3.0f) {
			mRateTip.setText(R.string.real_time_taxi_rating_2);
		}else if (rating < 4.0f) {
			mRateTip.setText(R.string.real_time_taxi_rating_3);
		}else if (rating < 5.0f) {
			mRateTip.setText(R.string.real_time_taxi_rating_4);
		}else if (rating < 6.0f) {
			mRateTip.setText(R.string.real_time_taxi_rating_5);
		}
    	mRateValue = (int)rating;
	}


	/**
	 * Only mDoneBtn and mRefreshBtn register this listener, so any other button reaching here is
	 * refresh.
	 */
	public void onClick(View view) {
		
		if (view instanceof Button) {
			Button button = (Button)view;
			if (button == mDoneBtn) {
				if (mRateValue < 1) {
					this.showAlertWithMessage(R.string.real_time_taxi_rating_alert);
				}else {
					sendRateRequest();
				}
			}else {
				//refresh
				sendGetTaskInfoRequest();
			}
		}
	}
}
