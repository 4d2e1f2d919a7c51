/*
 * Sends the text typed into a feedback box to the server. onClick on the submit button reads and
 * checks the text and stores it in content. sendSubFeedbackRequest builds the request from that
 * field. The task then calls requestFinished or requestFail, which close the progress dialog and
 * report success or an error.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SubFeedbackTask;

import java.util.HashMap;
import java.util.Map;

public class MoreFeedbackActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate {

	private Button backbtn;

	private Button subbtn;

	private EditText feedbackcontent;

	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);

		backbtn = (Button) this.findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);

		TextView title = (TextView) this.findViewById(R.id.header_item_title_text);
		title.setText(R.string.more_about_symeza_advice_mes);
		
		this.findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);

		subbtn = (Button) this
				.findViewById(R.id.more_feedback_submit_button);
		subbtn.setOnClickListener(this);
		subbtn.setOnTouchListener(this);

		feedbackcontent = (EditText) this
				.findViewById(R.id.more_feedback_content_edittext);

	}

	public void onClick(View v) {

		if (!(v instanceof Button)) {
			return;
		}

		Button button = (Button) v;

		if (backbtn == button) {
			this.finish();
		} else if (subbtn == button) {
			content = feedbackcontent.getText().toString();
			// Empty input is ignored with no message. Text longer than 600 characters shows an
			// alert and is not sent.
			if (!StringUtil.isEmpty(content)) {
				if (content.length() > 600) {
					this.showAlertWithMessage(R.string.options_feedback_edittext_error);
				} else {
					sendSubFeedbackRequest();
				}
			}
		}

	}

	private void sendSubFeedbackRequest() {

		showProgressDialogWithMessage(R.string.prompt, R.string.options_feedback_on_submit);
		String url = SymeZaUtil.getFullUrl("/mobileapp/feedbackProblem.do");

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		// content is not read from the edit box here, so onClick must set it before this method
		// runs.
		params.put("feedbackContent", content);

		SubFeedbackTask task = new SubFeedbackTask(url, params,
				"SubFeedbackTask");
		task.delegate = this;
		task.execute("");

	}

	public void requestFinished(String requestEvent, String requestResult) {

		hiddenProgressDialog();
		if (requestEvent.equals("SubFeedbackTask")) {
			// Success is judged by finding "global.success" in the reply after its first
			// character; any other reply shows the generic error. The screen stays open after
			// success, and the typed text is not cleared.
			if (requestResult.indexOf("global.success") > 0) {
				this.showMessage(R.string.options_feedback_success_mes, Toast.LENGTH_SHORT);
			} else {
				this.showTimeoutOrSystemError();
			}
		}

	}

	public void requestFail(String requestEvent) {

		hiddenProgressDialog();
		this.showTimeoutOrSystemError();

	}

}
