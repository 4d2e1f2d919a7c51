/*
 * Lets the user record a referrer's mobile number once. onCreate shows the field read-only and
 * hides the submit button if the shared user model already holds a referral. Otherwise onClick
 * cleans and validates the typed number and sendRecommendRequest posts it. requestFinished then
 * matches reply codes, and on success it locks the form and stores the number in
 * SymeZaUtil.userModel.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.AddRecommendTask;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加推荐人
 * 
 */
public class MoreRecommendActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate {

	private Button backBtn;

	private Button subBtn;

	private TextView hasSubTextView;

	private TextView titleTextView;

	private EditText recommendEditText;

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_recommend_view);

		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		subBtn = (Button) findViewById(R.id.header_item_right_btn);
		subBtn.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.header_item_title_text);
		titleTextView.setText(R.string.more_main_view_recommand_text);

		recommendEditText = (EditText) findViewById(R.id.more_recommend_view_edittext);
		hasSubTextView = (TextView) findViewById(R.id.more_recommend_view_textview);

		// An existing referral is final: it is shown read-only, the submit button is hidden, and
		// the already-submitted notice appears.
		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getReferral())) {
			recommendEditText.setText(SymeZaUtil.userModel.getReferral());
			recommendEditText.setEnabled(false);
			subBtn.setVisibility(View.INVISIBLE);
			hasSubTextView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (backBtn == v) {
			finish();
		} else if (subBtn == v) {
			// The number is kept in the phone field because sendRecommendRequest and the success
			// handler both read it after this method returns.
			phone = recommendEditText.getText().toString().trim();
			// All whitespace is removed, not just at the ends, so "139 1234 5678" becomes
			// "13912345678" before validation.
			phone = phone.replaceAll("\\s*", "");
			// Accepts exactly eleven digits whose first digit is 1; anything else, including an
			// empty field, shows the alert and sends nothing.
			Pattern pattern = Pattern.compile("^1[0-9]{10}$");
			Matcher matcher = pattern.matcher(phone);
			if (matcher.matches()) {
				sendRecommendRequest();
			} else {
				showAlertWithMessage("请输入正确的手机号码！");
			}
		}
	}

	private void sendRecommendRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.more_recommend_progress_text);
		String url = SymeZaUtil.getFullUrl("/mobileapp/saveUserReferral.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("referral", phone);

		// The event name passed here is the string requestFinished compares against.
		AddRecommendTask task = new AddRecommendTask(url, map,
				"AddRecommendTask", false);
		task.delegate = this;
		task.execute("");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate#requestFinished
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public void requestFinished(String requestEvent, String json) {
		hiddenProgressDialog();
		if (requestEvent.equals("AddRecommendTask")) {
			// Success also updates the shared user model, so reopening this screen takes the
			// locked path in onCreate; the keyboard is closed because the field is now disabled.
			if (json.indexOf("global.success") > 0) { // 增加推荐人成功
				recommendEditText.setEnabled(false);
				subBtn.setVisibility(View.INVISIBLE);
				SymeZaUtil.userModel.setReferral(phone);
				hasSubTextView.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(recommendEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				showMessage(R.string.more_recommend_add_success_text, 0);
			} else if (json.indexOf("global.failed") > 0) { // 增加推荐人失败
				showMessage(R.string.more_recommend_add_fail_text, 0);
			} else if (json.indexOf("referral.not.exist") > 0) { // 推荐人不存在
				showMessage(R.string.more_recommend_add_norecommend_text, 0);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate#requestFail
	 * (java.lang.String)
	 */
	@Override
	public void requestFail(String requestEvent) {
		// A failed request shows the generic error and leaves the field and submit button as they
		// were, so the user can retry.
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

}
