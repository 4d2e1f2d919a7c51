/*
 * Checkout screen that shows a tip and a total, where the total is the typed meter price plus the
 * tip, formatted as whole numbers with ".00". On create, the tip comes from one of three sources:
 * task type "2" starts with a zero tip, task XML passed in the intent is parsed, or the info is
 * fetched from showReceiveFareInfo.do. Plus, minus and clear buttons adjust the tip, and every
 * meter edit recomputes the total through a TextWatcher. The cash button posts finalPrice and tip
 * to receiveFareForCash.do, and parseCheckOutResult routes the reply by task type. The activity
 * finishes itself in onPause.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class RealTimeForTaxiCheckOutActivity extends BaseActivity implements HttpRequestDelegate, View.OnClickListener {
	private Button mBackBtn;
	private Button mRefreshBtn;

	private String mTaskResult;
	private RealTimeTaskModel mTaskModel;
	/**
	 * Set from the "has_model_string" extra; mTaskResult is read from "model_string" only when
	 * this is true.
	 */
	private boolean hasResult;
	private TextView mAllPriceTextView;
	private EditText mMeterPriceValue;
	private TextView mTipTextView;
	private ImageButton mPlusTipImageBtn;
	private ImageButton mMinTipImageBtn;
	private ImageButton mClearTipImageBtn;
	private ImageButton mClearMeterImageBtn;
	private Button mCashPaymentBtn;
	/**
	 * Tip in whole units; it starts at 0 and reducePrice never lets it drop below 0.
	 */
	private int mTipValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_taxi_checkout_view);
		if (getIntent() != null) {
			hasResult = getIntent().getBooleanExtra("has_model_string", false);
			if (hasResult) {
				mTaskResult = getIntent().getStringExtra("model_string");
			}
		}

		TextView titleTextView = (TextView) findViewById(R.id.header_item_title_text);
		titleTextView.setText(R.string.real_time_taxi_have_rider_on_checkout);

		mBackBtn = (Button) findViewById(R.id.header_item_left_btn);
		mBackBtn.setOnClickListener(this);
		mBackBtn.setOnTouchListener(this);
		mBackBtn.setVisibility(View.VISIBLE);

		mRefreshBtn = (Button) findViewById(R.id.header_item_right_btn);
		mRefreshBtn.setOnClickListener(this);
		mRefreshBtn.setOnTouchListener(this);
		mRefreshBtn.setVisibility(View.INVISIBLE);

		mClearMeterImageBtn = (ImageButton) findViewById(R.id.real_time_taxi_checkout_meter_price_clear_btn);
		mClearMeterImageBtn.setOnClickListener(this);
		mClearMeterImageBtn.setOnTouchListener(this);

		mClearTipImageBtn = (ImageButton) findViewById(R.id.real_time_taxi_checkout_tip_price_clear_btn);
		mClearTipImageBtn.setOnClickListener(this);
		mClearTipImageBtn.setOnTouchListener(this);

		mCashPaymentBtn = (Button) findViewById(R.id.real_time_taxi_checkout_cashpayment);
		mCashPaymentBtn.setOnTouchListener(this);
		mCashPaymentBtn.setOnClickListener(this);

		mMeterPriceValue = (EditText) findViewById(R.id.real_time_taxi_checkout_meter_price_value);
		mTipTextView = (TextView) findViewById(R.id.real_time_taxi_checkout_tip_price_value);

		// Places the cursor after any preset text.
		mMeterPriceValue.setSelection(mMeterPriceValue.getText().toString().length());

		// Recomputes the total after every edit, including edits made by setText elsewhere in this
		// class.
		mMeterPriceValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				changeAllValue();
			}
		});

		mPlusTipImageBtn = (ImageButton) findViewById(R.id.real_time_taxi_checkout_tip_price_plus);
		mPlusTipImageBtn.setOnClickListener(this);
		mPlusTipImageBtn.setOnTouchListener(this);

		mMinTipImageBtn = (ImageButton) findViewById(R.id.real_time_taxi_checkout_tip_price_min);
		mMinTipImageBtn.setOnClickListener(this);
		mMinTipImageBtn.setOnTouchListener(this);

		mAllPriceTextView = (TextView) findViewById(R.id.real_time_taxi_checkout_all_price_value);
		// The payment button stays hidden until a tip value is known, which happens in the type
		// "2" branch or in setUIValue.
		mCashPaymentBtn.setVisibility(View.INVISIBLE);
		// Task type "2" skips the server entirely; otherwise an empty intent result triggers a
		// fetch, and a non-empty one is parsed locally.
		if ("2".equals(SymeZaUtil.userModel.getV2TaskType())) {

			// mTipValue is still 0 here, so both fields show "0.00".
			mTipTextView.setText(String.format("%d.00", mTipValue));
			mAllPriceTextView.setText(String.format("%d.00", mTipValue));
			mCashPaymentBtn.setVisibility(View.VISIBLE);
		} else if (StringUtil.isEmpty(mTaskResult)) {
			sendGetCheckOutInfo();
		} else {
			mTaskModel = RealTimeTaskParseUtil.parseTaskResultForCheckouted(mTaskResult);
			setUIValue();
		}
	}

	private void sendGetCheckOutInfo() {
		// The dialog is dismissed in requestFinished or requestFail.
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_on_road_get_task_info);
		String url = SymeZaUtil.getFullUrl("/mobileapp/showReceiveFareInfo.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		RealTimeForTaxiGetCheckoutInfoTask task = new RealTimeForTaxiGetCheckoutInfoTask(url, map, RealTimeForTaxiGetCheckoutInfoTask.REQUEST_EVENT, false);
		// The delegate is set before execute so the callbacks reach this activity.
		task.delegate = this;
		task.execute("");
	}

	private void setUIValue() {
		// The total shows the tip alone until the next meter edit triggers changeAllValue.
		mTipValue = SymeZaUtil.stringToInt(mTaskModel.mTipValue);

		mTipTextView.setText(String.format("%d.00", mTipValue));
		mAllPriceTextView.setText(String.format("%d.00", mTipValue));
		mCashPaymentBtn.setVisibility(View.VISIBLE);
	}

	private void showErrorUI() {
		// Hiding the payment button prevents checkout until a refresh succeeds.
		mCashPaymentBtn.setVisibility(View.INVISIBLE);
	}

	private void changeAllValue() {
		String meterValue = mMeterPriceValue.getText().toString().trim();

		// Every '-' is stripped so the amount has no minus sign; setText re-enters this method
		// through the watcher.
		if (meterValue.indexOf("-") > -1) {

			mMeterPriceValue.setText(meterValue.replaceAll("\\-", ""));
			mMeterPriceValue.setSelection(mMeterPriceValue.getText().toString().length());
		}

		int s;
		// Empty text counts as 0 rather than being parsed.
		if (StringUtil.isEmpty(meterValue)) {
			s = 0;
		} else {
			s = SymeZaUtil.stringToInt(meterValue);
		}

		// Example: meter "12" with tip 3 gives "15.00".
		s = s + mTipValue;
		mAllPriceTextView.setText(String.format("%d.00", s));

	}

	private void addPrice() {
		// Tip rises by one, then the total is recomputed the same way as in changeAllValue;
		// example: tip 2 and meter "10" become tip "3.00" and total "13.00".
		mTipValue++;
		String meterValue = mMeterPriceValue.getText().toString().trim();
		if (meterValue.indexOf("-") > -1) {

			mMeterPriceValue.setText(meterValue.replaceAll("\\-", ""));
			mMeterPriceValue.setSelection(mMeterPriceValue.getText().toString().length());
		}

		int s;
		if (StringUtil.isEmpty(meterValue)) {
			s = 0;
		} else {
			s = SymeZaUtil.stringToInt(meterValue);
		}

		s = s + mTipValue;
		mTipTextView.setText(String.format("%d.00", mTipValue));
		mAllPriceTextView.setText(String.format("%d.00", s));
	}

	private void reducePrice() {
		mTipValue--;
		// Floors the tip at zero: from 0 it goes to -1 and is reset to 0.
		if (mTipValue < 1) {
			mTipValue = 0;
		}

		String meterValue = mMeterPriceValue.getText().toString().trim();
		if (meterValue.indexOf("-") > -1) {

			mMeterPriceValue.setText(meterValue.replaceAll("\\-", ""));
			mMeterPriceValue.setSelection(mMeterPriceValue.getText().toString().length());
		}

		int s;
		if (StringUtil.isEmpty(meterValue)) {
			s = 0;
		} else {
			s = SymeZaUtil.stringToInt(meterValue);
		}

		s = s + mTipValue;
		mTipTextView.setText(String.format("%d.00", mTipValue));
		mAllPriceTextView.setText(String.format("%d.00", s));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A wake lock is held while the screen is visible; if the user is no longer logged in, the
		// app returns to SymeZa.
		acquireWakeLock();

		if (!SymeZaUtil.isLogined()) {
			startSymeZa();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
		// Finishing on pause closes the screen whenever it is covered or backgrounded, so
		// returning to it needs a fresh launch.
		finish();
	}

	@Override
	protected void onDestroy() {
		releaseWakeLock();
		super.onDestroy();
	}

	private void sendCheckoutRequest() {
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_on_road_get_task_info);
		String url = SymeZaUtil.getFullUrl("/mobileapp/receiveFareForCash.do");
		String meterValue = mMeterPriceValue.getText().toString();
		// An empty meter is sent as "0"; finalPrice carries the meter value alone, and the tip
		// goes in its own field.
		if (StringUtil.isEmpty(meterValue)) {
			meterValue = "0";
		}

		// Example: meter "25" and tip 3 send finalPrice "25" and tip "3".
		int meter = SymeZaUtil.stringToInt(StringUtil.replaceAllBlank(meterValue));
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("finalPrice", String.valueOf(meter));
		map.put("tip", String.valueOf(mTipValue));
		RealTimeForTaxiCheckoutTask task = new RealTimeForTaxiCheckoutTask(url, map, RealTimeForTaxiCheckoutTask.REQUEST_EVENT, false);
		task.delegate = this;
		task.execute("");
	}

	private void parseCheckoutInfo(String result) {
		// Reached from requestFinished only after it found "<Task>"; the error branches show an
		// alert and hide the payment button.
		if (StringUtil.isEmpty(result)) {
			showTimeoutOrSystemError();
			showErrorUI();
		} else if (result.indexOf("<Task>") > 0) {
			mTaskModel = RealTimeTaskParseUtil.parseTaskResultForCheckouted(result);
			setUIValue();
		} else {
			showTimeoutOrSystemError();
			showErrorUI();
		}
	}

	/**
	 * 任务类型为1时进入评价页面，其他类型仅显示成功
	 */
	private void parseCheckOutResult(String result) {
		if (StringUtil.isEmpty(result)) {
			showTimeoutOrSystemError();
		} else if ("1".equals(SymeZaUtil.userModel.getV2TaskType())) {
			// For type "1", a "<Task>" reply is forwarded to the rating screen as model_string,
			// while duplicate-submission and failed codes still open the rating screen, but
			// without a model.
			if (result.indexOf("<Task>") > 0) {
				Intent i = new Intent(getApplicationContext(), RealTimeForTaxiRatingActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("has_model_string", true);
				i.putExtra("model_string", result);
				// The task status is set to "5" before the rating screen starts; CLEAR_TOP closes
				// any activities above an existing rating screen.
				SymeZaUtil.userModel.setV2TaskStatus("5");
				startActivity(i);
				finish();
			} else if (result.indexOf("global.duplicate.submission") > 0 || result.indexOf("global.failed") > 0) {
				Intent i = new Intent(getApplicationContext(), RealTimeForTaxiRatingActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("has_model_string", false);
				SymeZaUtil.userModel.setV2TaskStatus("5");
				startActivity(i);
				finish();
			} else {
				showTimeoutOrSystemError();
			}
		} else {
			// Success, duplicate submission and failure codes all show the success toast and clear
			// the task status.
			if (result.indexOf("global.success") > 0 || result.indexOf("global.duplicate.submission") > 0 || result.indexOf("global.failed") > 0) {
				showMessage(R.string.real_time_taxi_normal_rider_checkout_success, Toast.LENGTH_LONG);
				SymeZaUtil.userModel.clearV2Status();
				finish();
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// ImageButton extends ImageView, not Button, so these two instanceof checks separate the
		// header and payment buttons from the tip and clear icons.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (b == mRefreshBtn) {
				sendGetCheckOutInfo();
			} else if (b == mCashPaymentBtn) {
				sendCheckoutRequest();
			} else if (b == mBackBtn) {
				finish();
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (ib == mClearMeterImageBtn) {
				// Clearing the text fires the watcher; the next line then sets the total to the
				// tip alone, for example tip 4 gives "4.00".
				mMeterPriceValue.setText("");
				mAllPriceTextView.setText(String.format("%d.00", mTipValue));
			} else if (ib == mClearTipImageBtn) {
				// Clearing the tip leaves the total equal to the meter value, for example meter
				// "20" gives "20.00".
				mTipValue = 0;
				mTipTextView.setText(String.format("%d.00", mTipValue));

				String meterValue = mMeterPriceValue.getText().toString().trim();
				int s;
				if (StringUtil.isEmpty(meterValue)) {
					s = 0;
				} else {
					s = SymeZaUtil.stringToInt(meterValue);
				}
				mAllPriceTextView.setText(String.format("%d.00", s));
			} else if (ib == mPlusTipImageBtn) {
				addPrice();
			} else if (ib == mMinTipImageBtn) {
				reducePrice();
			}
		}
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// The dialog is dismissed before dispatching on the event tag of either task.
		hiddenProgressDialog();
		if (RealTimeForTaxiGetCheckoutInfoTask.REQUEST_EVENT.equals(requestEvent)) {
			// An empty info reply, or one without "<Task>", hides the payment button without
			// showing an alert.
			if (StringUtil.isEmpty(result)) {
				showErrorUI();
			} else if (result.indexOf("<Task>") > 0) {
				parseCheckoutInfo(result);
			} else {
				showErrorUI();
			}
		} else if (RealTimeForTaxiCheckoutTask.REQUEST_EVENT.equals(requestEvent)) {
			parseCheckOutResult(result);
		}

	}

	@Override
	public void requestFail(String requestEvent) {
		// Only the progress dialog is dismissed; the payment button keeps its current visibility.
		hiddenProgressDialog();
		RealTimeForTaxiGetCheckoutInfoTask.REQUEST_EVENT.equals(requestEvent);
	}
}
