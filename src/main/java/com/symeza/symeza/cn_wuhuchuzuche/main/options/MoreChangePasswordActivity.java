/*
 * Lets the signed-in user change their password. The old, new and confirm fields are checked on
 * the device, then ChangePasswordTask sends the request, with this activity as its delegate. The
 * entered values are kept in fields so that requestFinished can still read the new password after
 * the server replies and save it locally. The progress dialog opened before the request is closed
 * in both requestFinished and requestFail.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.ChangePasswordTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心修改密码
 */
public class MoreChangePasswordActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate{
	private Button backbtn;
	private Button savebtn;
	private TextView titletext;
	private EditText newpassword;
	private EditText confirmpassword;
	private EditText oldpassword;
	/**
	 * Created the first time a save is needed and closed after each save.
	 */
	private SymeZaDaoHelper symeZaDaoHelper;
	/**
	 * Set on each submit and read again in requestFinished, so it must still hold the value that
	 * was sent.
	 */
	private String newp;
	private String conp;
	private String oldp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_change_password_view);
		backbtn = (Button)findViewById(R.id.header_item_left_btn);
		savebtn = (Button)findViewById(R.id.header_item_right_btn_3);
		savebtn.setVisibility(Button.VISIBLE);
		findViewById(R.id.header_item_right_btn).setVisibility(Button.INVISIBLE);
		titletext = (TextView)findViewById(R.id.header_item_title_text);
		oldpassword = (EditText)findViewById(R.id.more_change_password_old_password_edit);
		newpassword = (EditText)findViewById(R.id.more_change_password_new_password_edit);
		confirmpassword = (EditText)findViewById(R.id.more_change_password_confirm_password_edit);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		savebtn.setOnClickListener(this);
		savebtn.setOnTouchListener(this);
		backbtn.setVisibility(Button.VISIBLE);
		titletext.setText(R.string.more_change_password_title_text);
		savebtn.setText(R.string.Submit);
	}

	@Override
	public void onClick(View v) {
		 if (v instanceof Button) {
			 Button button = (Button) v;
			 if (backbtn == button) {
				 finish();
			 }
			 else if (savebtn == button) {
				 // Surrounding spaces are trimmed, so " abc123 " counts as six characters.
				 newp = newpassword.getText().toString().trim();
				 conp = confirmpassword.getText().toString().trim();
				 oldp = oldpassword.getText().toString().trim();
				 // Checks run in order and only the first one that fails is shown. For example, a
				 // five-character old password gives the form error even if the new and confirm
				 // fields also differ.
				 if(newp.length()<6||conp.length()<6||oldp.length()<6){
					 showAlertWithMessage(R.string.more_change_password_form_error_mes);
				 }
				 else if(!newp.equals(conp)){
					 showAlertWithMessage(R.string.more_change_password_confirm_error);
				 }
				 else if(newp.equals(oldp)){
					 showAlertWithMessage(R.string.more_change_password_same_password_mes);
				 }
				 else{
					 sendChangePasswordRequest();
				 }
			 }
		 }
	}
	
	/**
	 * 向后台发送修改密码请求
	 */
	private void sendChangePasswordRequest(){
		// Closed by hiddenProgressDialog in either delegate callback.
		showProgressDialogWithMessage(R.string.prompt, R.string.more_change_password_sub_mes);
		Map<String, String> params = new HashMap<String, String>();
		// The session key goes as it is; only the two password values pass through
		// SymeZaUtil.encrypt.
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("password", SymeZaUtil.encrypt(newp));
		params.put("oldPassword", SymeZaUtil.encrypt(oldp));
		String url = SymeZaUtil.getFullUrl("/mobileapp/changePassword.do");
		// The event name here must match the string tested in requestFinished, or the reply is
		// ignored.
		ChangePasswordTask changePasswordTask = new ChangePasswordTask(url, params, "ChangePasswordTask");
		changePasswordTask.delegate = this;
		changePasswordTask.execute("");
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if (requestEvent.equals("ChangePasswordTask")) {
			// The result is matched by substring search for the server's code, not parsed.
			if(result.indexOf("global.success")>0){
				showMessage(R.string.more_change_password_success_mes,1);//密码修改成功
				// Saves the local copy only after the server reports success.
				saveusernewpassword(newp);//将新密码写入数据库
			}
			else if(result.indexOf("user.oldpassword.incorrect")>0){
				showAlertWithMessage(R.string.more_change_password_wrong_old_mes);
			}
			else{
				showTimeoutOrSystemError();
			}
		}
	}
	
	/**
	 * 将新密码存入数据库
	 */
	private void saveusernewpassword(String newPassword){
		if(symeZaDaoHelper==null){
			symeZaDaoHelper = new SymeZaDaoHelper(this.getApplicationContext());
		}
		if(symeZaDaoHelper!=null){
			try {
				symeZaDaoHelper.savePassword(newPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block either way, so the helper is closed even when the save
			// throws.
			symeZaDaoHelper.close();
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
	
}
