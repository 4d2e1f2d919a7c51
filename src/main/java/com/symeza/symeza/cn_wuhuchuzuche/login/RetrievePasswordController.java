/*
 * Activity that takes a phone number, posts it to the password-reset endpoint and shows the
 * server's answer in a dialog. onCreate binds the shared header buttons and the prompt. onClick
 * finishes on back, or calls sendretrieveRequestTask when the trimmed phone text is non-empty.
 * That method builds a RetrievePasswordTask with this activity as delegate, and the task reports
 * back through requestFinished, which is matched on REQUEST_EVENT, or through requestFail.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import android.app.AlertDialog;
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

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswordController extends BaseActivity implements View.OnClickListener,HttpRequestDelegate{
	private Button backbtn;
	private Button verifybtn;
	private TextView titleView;
	private EditText phoneEditText;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.retrieve_password);
		this.backbtn = (Button)this.findViewById(R.id.header_item_left_btn);
		this.verifybtn = (Button)this.findViewById(R.id.header_item_right_btn);
		this.titleView = (TextView)this.findViewById(R.id.header_item_title_text);
		this.phoneEditText = (EditText)this.findViewById(R.id.retrieve_phone_edit);
		this.titleView.setText(R.string.retrieve_title);
		this.backbtn.setVisibility(View.VISIBLE);
		this.backbtn.setOnClickListener(this);
		this.verifybtn.setOnClickListener(this);
		TextView promptTextView = (TextView)this.findViewById(R.id.retrieve_prompt_mes);
		// Fills the format placeholder of retrieve_mes with a fixed literal; the same literal is
		// used for the no-username message in requestFinished.
		promptTextView.setText(String.format(getResources().getString(R.string.retrieve_mes), "\u829c\u6e56\u51fa\u79df\u8f66"));
	}
	
	public void onClick(View v) {
		if(v instanceof Button){
			Button b = (Button)v;
			if(this.backbtn == b){
				this.finish();
			}else if(verifybtn == b){
				// An empty or whitespace-only phone sends nothing and shows no message.
				if(!StringUtil.isEmpty(this.phoneEditText.getText().toString().trim())){
					this.sendretrieveRequestTask();
				}
			}
		}
	}
	
	private void sendretrieveRequestTask() {
		String url = SymeZaUtil.getFullUrl("/forgetPasswordNew.do");
		Map<String, String> parameters = new HashMap<String, String>();
		// The phone number is trimmed, then passed through SymeZaUtil.encrypt before being
		// posted as "Phone".
		parameters.put("Phone", SymeZaUtil.encrypt(this.phoneEditText.getText().toString().trim()));
		RetrievePasswordTask rtask = new RetrievePasswordTask(url,parameters,RetrievePasswordTask.REQUEST_EVENT);
		// The delegate must be set before execute, so the result callbacks reach this activity.
		rtask.delegate = this;
		rtask.execute("");
	}

	public void requestFinished(String event, String responseString) {
		if(RetrievePasswordTask.REQUEST_EVENT.equals(event)){
			String mes = "";
			// Keys are tested in order and the first hit picks the message; each needs indexOf >
			// 0, so it must appear after the first character. If no key matches, mes stays "" and
			// the dialog still opens.
			if(responseString.indexOf("global.success") > 0){
				mes = this.getResources().getString(R.string.retrieve_success_mes);
			}else if(responseString.indexOf("login.signIn.nousername") > 0){
				mes = String.format(this.getResources().getString(R.string.retrieve_nousername_mes), "\u829c\u6e56\u51fa\u79df\u8f66");
			}else if(responseString.indexOf("global.failed") > 0){
				mes = this.getResources().getString(R.string.retrieve_failed_mes);
			}else if(responseString.indexOf("global.system.error") > 0){
				mes = this.getResources().getString(R.string.request_time_out_or_system_error);
			}
			// The null listener means the button only dismisses the dialog.
			new AlertDialog.Builder(this).setPositiveButton(R.string.retrieve_verify, null).setMessage(mes).show();
		}
	}

	public void requestFail(String requestType) {
		this.showMessage(R.string.request_time_out_or_system_error, 0);
	}
}
