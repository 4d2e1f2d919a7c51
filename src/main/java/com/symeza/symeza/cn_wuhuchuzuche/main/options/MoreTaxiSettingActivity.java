/*
 * Serves as the hub for a taxi driver's settings: it shows the stored work time and approval
 * state, lets the driver pick a new work time, and opens the approval and business screens. State
 * is refreshed in onResume, so coming back from MoreTaxiApproveActivity shows any new approval. A
 * chosen work time is held in worktype, posted with SetWorktimeTask, and copied into
 * SymeZaUtil.userModel only after the server reports success.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SetWorktimeTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 出租车司机设置：上班时间、出租车认证、开通业务
 */
public class MoreTaxiSettingActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate {
	private Button backbtn;
	private Button worktimebtn;
	private Button verifybtn;
	private Button businessbtn;
	private TextView worktimetext;
	private TextView verifytext;
	/**
	 * Holds the work type picked in the dialog, "1" to "3"; it reaches the user model only after a
	 * successful save.
	 */
	private String worktype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_taxi_setting);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.more_taxi_setting_title_text);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);

		worktimebtn = (Button) findViewById(R.id.more_taxi_setting_work_time_button);
		worktimebtn.setOnClickListener(this);
		verifybtn = (Button) findViewById(R.id.more_taxi_setting_taxi_verify_button);
		verifybtn.setOnClickListener(this);
		businessbtn = (Button) findViewById(R.id.more_taxi_setting_build_business_button);
		businessbtn.setOnClickListener(this);
		worktimetext = (TextView) findViewById(R.id.more_taxi_setting_worktime);
		verifytext = (TextView) findViewById(R.id.more_taxi_setting_taxi_verify_mes);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A logged-out user is sent back at once; return follows finish so nothing below reads the
		// user model.
		if (!SymeZaUtil.isLogined()) {
			finish();
			return;
		}
		showworktime();
		// 已认证的出租车不用再认证
		if (SymeZaUtil.isAuthenticationTaxi()) {
			verifytext.setText(R.string.more_taxi_approve_success_mes);
			// Disabling the button stops the approval screen from being opened again from here.
			verifybtn.setEnabled(false);
		} else {
			verifytext.setText(R.string.more_taxi_setting_taxi_approve_hint_mes);
			verifybtn.setEnabled(true);
		}
	}

	/**
	 * 工作类型"1"到"3"对应上班时间列表的0到2行
	 */
	private void showworktime() {
		// For example, worktype "2" gives row 1, the second entry; any value whose row falls
		// outside the array shows the tip instead.
		int row = SymeZaUtil.stringToInt(SymeZaUtil.userModel.getWorktype()) - 1;
		String[] worktimes = getResources().getStringArray(R.array.more_taxi_setting_work_time);
		if (row >= 0 && row < worktimes.length) {
			worktimetext.setText(worktimes[row]);
		} else {
			worktimetext.setText(R.string.more_taxi_setting_worktime_tip);
		}
	}

	public void onClick(View v) {
		if (backbtn == v) {
			finish();
		} else if (worktimebtn == v) {
			new AlertDialog.Builder(this).setTitle(R.string.more_taxi_setting_select_worktime_title)
					.setItems(R.array.more_taxi_setting_work_time, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is 0-based, so adding 1 gives "1" to "3"; worktype must be set
							// before sendSetWorktimeRequest, which reads it.
							worktype = String.valueOf(which + 1);
							sendSetWorktimeRequest();
						}
					}).setNegativeButton(R.string.cancle, null).show();
		} else if (verifybtn == v) {
			startActivity(new Intent(getApplicationContext(), MoreTaxiApproveActivity.class));
		} else if (businessbtn == v) {
			startActivity(new Intent(getApplicationContext(), MoreBuildBusinessForTaxiActivity.class));
		}
	}

	private void sendSetWorktimeRequest() {
		showProgressDialogWithMessage(R.string.prompt, R.string.more_taxi_setting_worktime_progress);
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("workType", worktype);
		SetWorktimeTask task = new SetWorktimeTask(SymeZaUtil.getFullUrl("/mobileapp/saveTaxiWorkType.do"), map, "SetWorktimeTask");
		task.delegate = this;
		task.execute("");
	}

	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		// Every reply lands here whatever its event; only when "global.success" occurs after the
		// first character is the pending worktype copied to the user model and shown, otherwise
		// the old work time stays.
		if (result.indexOf("global.success") > 0) {
			SymeZaUtil.userModel.setWorktype(worktype);
			showworktime();
			showMessage(R.string.more_taxi_setting_worktime_success, Toast.LENGTH_SHORT);
		} else {
			showTimeoutOrSystemError();
		}
	}

	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
}
