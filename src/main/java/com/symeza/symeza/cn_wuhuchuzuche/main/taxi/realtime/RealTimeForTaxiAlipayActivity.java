/*
 * Sets up a payment screen with a back button, a hidden right header button, an amount field, and
 * text views for the payee and the order detail. Clicks on the back and confirm buttons go through
 * onClick. Confirming with a non-empty amount stores the text in money and calls
 * sendRealtimeOrderRequest. The order-detail request is issued once from onCreate after the views
 * are found. As an HttpRequestDelegate, the activity receives request results through
 * requestFinished and requestFail.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;

public class RealTimeForTaxiAlipayActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate {
	private Button backBtn;
	private TextView titletext;
	private Button confirmBtn;
	private EditText moneyEditText;
	private TextView payformesTextView;
	private TextView orderdetailTextView;
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.real_time_for_taxi_alipay_view);

		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		titletext = (TextView) findViewById(R.id.header_item_title_text);

		View btn = findViewById(R.id.header_item_right_btn);
		// INVISIBLE keeps the button's layout space, so the title stays centred, whereas GONE
		// would remove that space.
		btn.setVisibility(View.INVISIBLE);

		confirmBtn = (Button) findViewById(R.id.real_time_for_taxi_alipay_view_submit_button);
		confirmBtn.setOnClickListener(this);

		moneyEditText = (EditText) findViewById(R.id.real_time_for_taxi_alipay_view_set_money_edit);
		payformesTextView = (TextView) findViewById(R.id.real_time_for_taxi_alipay_view_pay_for_name_mes);
		orderdetailTextView = (TextView) findViewById(R.id.real_time_for_taxi_alipay_view_order_detail_mes);

		sendGetRealtimeOrderDetailRequest();

	}

	private void sendGetRealtimeOrderDetailRequest() {

	}

	/**
	 * Buttons are matched by identity against the stored fields; views that are not Buttons are
	 * ignored.
	 */
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backBtn == b) {
				finish();
			} else if (confirmBtn == b) {
				// money keeps the raw text; when StringUtil.isEmpty reports it empty, no request
				// is sent.
				money = moneyEditText.getText().toString();
				if (!StringUtil.isEmpty(money)) {
					sendRealtimeOrderRequest();
				}
			}
		}
	}

	private void sendRealtimeOrderRequest() {

	}

	public void requestFinished(String requestEvent, String result) {

	}

	public void requestFail(String requestEvent) {

	}

}
