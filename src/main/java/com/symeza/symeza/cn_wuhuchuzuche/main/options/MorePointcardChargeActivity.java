/*
 * Recharges the account from a point card: the user enters a card number and password, and a
 * MorePointCardChargeTask posts them to the recharge endpoint. onClick requires both fields to be
 * non-empty after trimming and stores them in fields that sendPointCardChargeRequest then reads.
 * requestFinished maps error codes found in the reply to one of several alert strings and shows
 * that alert on every reply. requestFail shows the shared timeout or system error.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.MorePointCardChargeTask;

import java.util.HashMap;
import java.util.Map;

public class MorePointcardChargeActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate {

	private Button backBtn;
	private EditText cardNumberEdittext;
	private EditText cardPasswordEdittext;
	private Button submitBtn;
	/**
	 * Trimmed inputs captured in onClick and read by sendPointCardChargeRequest, so they must be
	 * set before the request is built.
	 */
	private String cardNumber;
	private String cardPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_charge_point_card);
		
		backBtn = (Button)findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		TextView titleTextview = (TextView)findViewById(R.id.header_item_title_text);
		titleTextview.setText(R.string.more_account_charge_for_taxi_pointcard_mes_text);
		
		// The right header button is hidden because submitting goes through the separate submit
		// button.
		View rightBtn = findViewById(R.id.header_item_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
		
		cardNumberEdittext = (EditText)findViewById(R.id.point_card_number_edittext);
		cardPasswordEdittext = (EditText)findViewById(R.id.point_card_password_edittext);
		
		submitBtn = (Button)findViewById(R.id.more_charge_point_card_submit_button);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(backBtn == v){
			finish();
		}else if(submitBtn == v){
			cardNumber = cardNumberEdittext.getText().toString().trim();
			cardPassword = cardPasswordEdittext.getText().toString().trim();
			// If either field is blank, an alert is shown and no request is sent.
			if(StringUtil.isEmpty(cardPassword)
					||StringUtil.isEmpty(cardNumber)){
				showAlertWithMessage(R.string.more_point_card_charge_error_alert_tip);
			}else {
				sendPointCardChargeRequest();
			}
		}
	}

	private void sendPointCardChargeRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.more_point_card_charge_request_mes);
		String checkURL = SymeZaUtil.getFullUrl("/mobileapp/rechargeByCard.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		// Card number and password both go through SymeZaUtil.encrypt before sending; the user
		// key is sent as stored.
		params.put("cardNumber", SymeZaUtil.encrypt(cardNumber));
		params.put("cardPassword", SymeZaUtil.encrypt(cardPassword));
		MorePointCardChargeTask morePointCardTask = new MorePointCardChargeTask(checkURL, params,"MorePointCardChargeTask",false);
		morePointCardTask.delegate = this;
		morePointCardTask.execute("");
		
	}

	@Override
	public void requestFinished(String msg, String rs) {
		hiddenProgressDialog();
		if (msg.equals("MorePointCardChargeTask")) {
			// Starts as the generic failure tip, so a reply matching none of the codes below still
			// shows tip4.
			int alertMessageID = R.string.more_point_card_charge_error_alert_tip4;
			if (rs.indexOf("global.success") > 0) {
				alertMessageID = R.string.more_point_card_charge_success_alert_tip;
			} else {
				// A wrong card number and a wrong password give the same tip1 alert, without
				// saying which field failed.
				if (rs.indexOf("recharge.cardnumber.error") > 0
						|| rs.indexOf("recharge.cardpassword.error") > 0) {
					alertMessageID = R.string.more_point_card_charge_error_alert_tip1;
				} else if (rs
						.indexOf("rechargecard.recharge.reduplicate") > 0) {
					// A reply containing "rechargecard.recharge.reduplicate" selects tip2.
					alertMessageID = R.string.more_point_card_charge_error_alert_tip2;
				} else if (rs
						.indexOf("rechargecard.recharge.reduplicate") > 0) {
					alertMessageID = R.string.more_point_card_charge_error_alert_tip3;
				} else if (rs.indexOf("global.failed") > 0) {
					alertMessageID = R.string.more_point_card_charge_error_alert_tip4;
				}
			}
			// The chosen alert is shown for every reply, success included, and the screen is not
			// closed.
			showAlertWithMessage(alertMessageID);
		}
	}

	@Override
	public void requestFail(String msg) {
		// The progress dialog is closed before the error shows, so the user can retry from the
		// same screen.
		hiddenProgressDialog();
		showTimeoutOrSystemError();
		
	}

}
