/*
 * Shows a taxi driver's approval state and lets the driver apply with a real name and a plate
 * number. onCreate fills in the plate from SymeZaUtil.userModel and queries the state.
 * requestFinished tells the query reply from the save reply by event name, parses the query XML
 * into the fields, and passes the status to showstate. A successful save starts a new query, so
 * the state shown once that reply arrives comes from the server.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.DefaultStringRequestTask;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 出租车认证：查询认证状态，未认证或认证失败时提交姓名和车牌
 */
public class MoreTaxiApproveActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate {
	private Button backbtn;
	private Button approvebtn;
	private EditText nameedit;
	private EditText boardedit;
	private TextView statetext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_taxi_approve);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.more_taxi_approve_titile_text);
		approvebtn = (Button) findViewById(R.id.header_item_right_btn);
		approvebtn.setText(R.string.more_taxi_approve_approve_button);
		approvebtn.setOnClickListener(this);
		nameedit = (EditText) findViewById(R.id.more_taxi_approve_driver_name);
		boardedit = (EditText) findViewById(R.id.more_taxi_approve_driver_board);
		statetext = (TextView) findViewById(R.id.more_taxi_approve_back_text_mes);
		// The plate is filled in before the query, so one already on the user model shows at once
		// and is kept if the reply carries an empty plate.
		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getVehicleNumber())) {
			boardedit.setText(SymeZaUtil.userModel.getVehicleNumber());
		}
		sendGetApproveRequest();
	}

	private void sendGetApproveRequest() {
		showProgressDialogWithMessage(R.string.prompt, R.string.more_taxi_approve_get_step_progress);
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		// The event name "GetTaxiApproveTask" is what requestFinished matches to route this reply.
		DefaultStringRequestTask task = new DefaultStringRequestTask(SymeZaUtil.getFullUrl("/mobileapp/showTaxiApproveInfo.do"), map, "GetTaxiApproveTask", false);
		task.delegate = this;
		task.execute("");
	}

	public void onClick(View v) {
		if (backbtn == v) {
			finish();
		} else if (approvebtn == v) {
			String name = nameedit.getText().toString().trim();
			String board = boardedit.getText().toString().trim();
			// The name is checked before the plate, so when both are empty only the name alert
			// appears.
			if (StringUtil.isEmpty(name)) {
				showAlertWithMessage(R.string.more_taxi_approve_name_hint_mes);
			} else if (StringUtil.isEmpty(board)) {
				showAlertWithMessage(R.string.more_taxi_approve_board_hint_mes);
			} else {
				showProgressDialogWithMessage(R.string.prompt, R.string.more_taxi_approve_save_progress_mes);
				Map<String, String> map = new HashMap<String, String>();
				map.put("key", SymeZaUtil.userModel.getKey());
				map.put("realName", name);
				map.put("plateNumber", board);
				DefaultStringRequestTask task = new DefaultStringRequestTask(SymeZaUtil.getFullUrl("/mobileapp/saveTaxiApprove.do"), map, "SaveTaxiApproveTask", false);
				task.delegate = this;
				task.execute("");
			}
		}
	}

	/**
	 * 认证状态：""未申请，"1"审核中，"2"已通过，"3"未通过
	 */
	private void showstate(String status) {
		// canapply starts true, so "3" and any status other than "1" or "2", "" included, leave
		// the form open for a new application.
		boolean canapply = true;
		if ("1".equals(status)) {
			statetext.setText(R.string.more_taxi_approve_on_mes);
			canapply = false;
		} else if ("2".equals(status)) {
			statetext.setText(R.string.more_taxi_approve_success_mes);
			// An approved status also marks the shared user model verified with "1", so later
			// reads of that model see it without another query.
			SymeZaUtil.userModel.setVerified("1");
			canapply = false;
		} else if ("3".equals(status)) {
			statetext.setText(R.string.more_taxi_approve_fail_mes);
		} else {
			statetext.setText("");
		}
		// The form block is removed with GONE, while the header button is only hidden with
		// INVISIBLE and keeps its space.
		findViewById(R.id.more_taxi_approve_layout_1).setVisibility(canapply ? View.VISIBLE : View.GONE);
		approvebtn.setVisibility(canapply ? View.VISIBLE : View.INVISIBLE);
	}

	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if ("SaveTaxiApproveTask".equals(requestEvent)) {
			// Success means "global.success" occurs after the first character of the reply; the
			// state is then fetched again instead of being set locally.
			if (result.indexOf("global.success") > 0) {
				showMessage(R.string.more_taxi_approve_save_success_mes, Toast.LENGTH_SHORT);
				sendGetApproveRequest();
			} else {
				showAlertWithMessage(R.string.more_taxi_approve_save_error);
			}
		} else if ("GetTaxiApproveTask".equals(requestEvent)) {
			// A reply without "TaxiApprove" past its first character is treated as an error, and
			// the view stays as it was.
			if (result.indexOf("TaxiApprove") <= 0) {
				showTimeoutOrSystemError();
				return;
			}
			// The "" default means a reply with no status tag, or one whose parsing fails before
			// it, shows the blank state in which applying is allowed.
			String status = "";
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
				int type = parser.getEventType();
				while (XmlPullParser.END_DOCUMENT != type) {
					if (XmlPullParser.START_TAG == type) {
						String tag = parser.getName();
						if ("status".equals(tag)) {
							status = parser.nextText();
						} else if ("realName".equals(tag)) {
							// The real name always replaces the field, even when empty, while an
							// empty plate below is skipped so the filled-in one survives.
							nameedit.setText(parser.nextText());
						} else if ("plateNumber".equals(tag)) {
							String board = parser.nextText();
							if (!StringUtil.isEmpty(board)) {
								boardedit.setText(board);
							}
						}
					}
					type = parser.next();
				}
			} catch (Exception e) {
				// Parse errors are only logged; whatever was read before the error is still passed
				// to showstate.
				Log.e(TAG, "parse taxi approve error", e);
			}
			showstate(status);
		}
	}

	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
}
