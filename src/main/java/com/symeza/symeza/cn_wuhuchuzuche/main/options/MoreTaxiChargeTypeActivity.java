/*
 * Lets a taxi driver top up by point card or through the payment plugin. The point-card path opens
 * MorePointcardChargeActivity. The plugin path picks an amount in a dialog, stores it in price,
 * builds an order string in pay and hands it to MobileSecurePayer. payHandler then turns the reply
 * into extras for MoreChargeResultActivity.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.android.app.MobileSecurePayer;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.alipay.AlixId;
import com.symeza.symeza.cn_wuhuchuzuche.alipay.PartnerConfig;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

/**
 * 出租车司机账户充值方式：支付宝或点卡
 */
public class MoreTaxiChargeTypeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Dialog rows map by position: row 0 is "10", row 1 "50" and row 2 "100", so the three labels
	 * built in onClick must stay in this order.
	 */
	private static final String[] PRICES = { "10", "50", "100" };
	private Button backbtn;
	private Button alipaybtn;
	private Button pointcardbtn;
	private String price;

	/**
	 * 支付插件的结果，resultStatus为9000时支付成功
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == AlixId.RQF_PAY) {
				String result = (String) msg.obj;
				// "resultStatus={" is 14 characters long, so start lands just after the brace; for
				// "resultStatus={9000};memo={}" the substring up to the next "}" is "9000".
				int start = result.indexOf("resultStatus={") + 14;
				Intent intent = new Intent(getApplicationContext(), MoreChargeResultActivity.class);
				// This extra is "true" for every RQF_PAY message; the actual outcome travels in
				// tradestatustype.
				intent.putExtra("issuccesstype", "true");
				intent.putExtra("tradestatustype", result.substring(start, result.indexOf("}", start)));
				// price was set by the dialog before pay ran, so the amount reported here is the
				// one chosen.
				intent.putExtra("productpricetype", price);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_taxi_charge_type);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.more_charge_type_tip);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		alipaybtn = (Button) findViewById(R.id.alipay_type_button);
		alipaybtn.setOnClickListener(this);
		pointcardbtn = (Button) findViewById(R.id.point_card_type_button);
		pointcardbtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (backbtn == v) {
			finish();
		} else if (pointcardbtn == v) {
			startActivity(new Intent(getApplicationContext(), MorePointcardChargeActivity.class));
		} else if (alipaybtn == v) {
			String[] items = { getString(R.string.more_charge_for_texi_ten), getString(R.string.more_charge_for_texi_fifty),
					getString(R.string.more_charge_for_texi_hundred) };
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					price = PRICES[which];
					pay();
				}
			}).setNegativeButton(R.string.cancle, null).show();
		}
	}

	private void pay() {
		// out_trade_no joins the user id and the current time in milliseconds, e.g. id "42" at
		// 123456 ms gives "42123456", so one user's payments differ unless they fall in the same
		// millisecond.
		String order = "partner=\"" + PartnerConfig.PARTNER + "\"&seller=\"" + PartnerConfig.SELLER + "\"&out_trade_no=\""
				+ SymeZaUtil.userModel.getUserId() + System.currentTimeMillis() + "\"&total_fee=\"" + price + "\"";
		// A false return means the plugin did not start the payment, so the generic error is shown
		// here.
		if (!new MobileSecurePayer().pay(order, payHandler, AlixId.RQF_PAY, this)) {
			showTimeoutOrSystemError();
		}
	}
}
