/*
 * Changes the phone number bound to the account in two server steps: it requests an SMS code for
 * the new number, then submits that code. The launching intent chooses between a normal change and
 * a forced change. In a forced change, pressing back also opens the home screen. Both requests
 * share the phonenumber field and report to requestFinished, which tells them apart by event name.
 * After the code is verified, the stored login name is swapped for the new number when it was a
 * phone number.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.GetAuthcodeTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SendAuthcodeTask;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更改手机号码界面
 *
 */
public class MoreChangePhoneActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate{

	/**
	 * Intent extra key whose value must be WRONG_PHONE or NORMAL_CHANGE. intenttype is
	 * dereferenced without a null check in onCreate and onBackPressed.
	 */
	public static final String INTENT_TYPE = "CHANGE_PHONE";
	public static final String WRONG_PHONE = "WRONG_PHONE";
	public static final String NORMAL_CHANGE = "NORMAL_CHANGE";
	
	private TextView titletext;
	private Button backbtn;
	private Button submitbtn;
	private Button sendbtn;
	private TextView changetip;
	private EditText phonenumberedit;
	private EditText authcodeedit;
	/**
	 * Reset from the edit box each time submit or send is tapped, so both requests use the number
	 * as last read.
	 */
	private String phonenumber; //更换后的手机号码
	private String intenttype;
	/**
	 * Turns true after the first code is sent successfully. From then on, tapping send asks for
	 * confirmation first.
	 */
	private boolean resendauthcode = false;
	private SymeZaDaoHelper symeZaDaoHelper;
	private String authcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_view); 
		backbtn = (Button)findViewById(R.id.header_item_left_btn);
		submitbtn = (Button)findViewById(R.id.header_item_right_btn);
		submitbtn.setText(R.string.submit);
		titletext = (TextView)findViewById(R.id.header_item_title_text);
		changetip = (TextView)findViewById(R.id.change_phone_text_tip);
		sendbtn = (Button)findViewById(R.id.change_phone_resend_button);
		phonenumberedit = (EditText)findViewById(R.id.phone_edittext);
		authcodeedit = (EditText)findViewById(R.id.yanzheng_edittext);
		backbtn.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		Intent intent = getIntent();
		// With an intent type other than these two, the layout's default title and tip stay, and
		// the back button's visibility is not set here.
		intenttype = intent.getStringExtra(INTENT_TYPE);
		if(intenttype.equals(NORMAL_CHANGE)){//正常修改绑定手机
			titletext.setText(R.string.more_safe_info_change_phone_normal_title);
			changetip.setText(R.string.more_safe_info_change_phone_normal_tip);
			backbtn.setVisibility(Button.VISIBLE);
		}
		else if(intenttype.equals(WRONG_PHONE)){//强制修改手机号
			titletext.setText(R.string.more_safe_info_change_phone_wrong_title);
			changetip.setText(R.string.more_safe_info_change_phone_wrong_tip);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes a helper left open when the activity pauses; setloginstatus also closes it after
		// use.
		if (symeZaDaoHelper != null) {
			symeZaDaoHelper.close();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button button = (Button) v;
			if (backbtn == button) {
				finish();
			}
			else if (submitbtn == button) {//提交，发送验证码输入成功的请求
				phonenumber = phonenumberedit.getText().toString().trim();
				// Accepts exactly 11 digits starting with 1. For example, "13800000000" passes,
				// while "2380000000" or a 12-digit value fails.
				Pattern pattern = Pattern.compile("^1[0-9]{10}$");
				Matcher matcher = pattern.matcher(phonenumber);
				if(!matcher.matches()){
					showAlertWithMessage(R.string.more_safe_info_change_phone_wrong_form);
				}
				else if(phonenumber.equals(SymeZaUtil.userModel.getPhone())){
					showAlertWithMessage(R.string.more_safe_info_change_phone_same);
				}
				else{
					authcode = authcodeedit.getText().toString().trim();
					// Only the length is checked here; whether the code is correct is decided by
					// the server.
					if(authcode.length()==6){
						sendSubauthcodeRequest();
					}
					else{
						showAlertWithMessage(R.string.more_safe_info_change_phone_wrong_authcode);
					}
				}
			}
			else if (sendbtn == button) {//点击获取验证码事件
				phonenumber = phonenumberedit.getText().toString().trim();
				Pattern pattern = Pattern.compile("^1[0-9]{10}$");
				Matcher matcher = pattern.matcher(phonenumber);
				if(!matcher.matches()){
					showAlertWithMessage(R.string.more_safe_info_change_phone_wrong_form);
				}
				else if(phonenumber.equals(SymeZaUtil.userModel.getPhone())){
					showAlertWithMessage(R.string.more_safe_info_change_phone_same);
				}
				else{
					// The dialog's negative button, labelled yes, sends the request; the positive
					// one, labelled no, just closes the dialog.
					if (resendauthcode == true) {
						sendbtn.setText(R.string.more_safe_info_change_phone_resend);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.remind);
						builder.setMessage(R.string.joinin_second_step_resend_code_confirm);
						builder.setNegativeButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendGetauthcodeRequest();
							}
						});
						builder.setPositiveButton(R.string.no_button_label, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// The button now reads as "resend" even before the first request returns.
						sendbtn.setText(R.string.more_safe_info_change_phone_resend);
						sendGetauthcodeRequest();
					}
				}
			}
		}
	}
	
	/**
	 * 重写onBackPressed方法，捕获按返回键事件，判断如果intent过来的为强制修改手机号
	 * 则按返回键回到桌面
	 */
	@Override
	public void onBackPressed() {
		// super finishes the activity first; for a forced change the home screen is then opened in
		// a new task.
		super.onBackPressed();
		if(intenttype.equals(WRONG_PHONE)){
			Intent i = new Intent(Intent.ACTION_MAIN);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.addCategory(Intent.CATEGORY_HOME);
		    startActivity(i);
		}
	}
	
	/**
	 * 请求服务器发送短信验证码
	 */
	private void sendGetauthcodeRequest() {
		// 显示等待提示
		showProgressDialogWithMessage(R.string.prompt, R.string.joinin_second_step_get_code);
		String url = SymeZaUtil.getFullUrl("/mobileapp/createPhoneVerifyCodeForChangePhone.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		// The phone number is encrypted here, but the verify code in the submit request goes as
		// plain text.
		params.put("phone", SymeZaUtil.encrypt(phonenumber));
		GetAuthcodeTask getAuthcodeTask = new GetAuthcodeTask(url, params, "GetAuthcodeTask", false);
		getAuthcodeTask.delegate = this;
		getAuthcodeTask.execute("");
	}
	
	/**
	 * 验证码提交
	 */
	private void sendSubauthcodeRequest() {
		showProgressDialogWithMessage(R.string.prompt, R.string.joinin_second_step_validating_phone);
		String url = SymeZaUtil.getFullUrl("/mobileapp/verifyPhoneForChangePhone.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("phone", SymeZaUtil.encrypt(phonenumber));
		params.put("phoneVerifyCode", authcode);
		SendAuthcodeTask authcodeTask = new SendAuthcodeTask(url, params, "SendAuthcodeTask", false);
		authcodeTask.delegate = this;
		authcodeTask.execute("");
	}
	
	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		// Results are routed by the event name given when each task was built.
		if (requestEvent.equals("SendAuthcodeTask")) {
			if(result.indexOf("global.success") > 0){//修改成功
				// Local login data is updated before the screen closes, only on success.
				setloginstatus();
				finish();
			} else {
				// Known failure codes are checked in turn; any other reply shows the generic
				// timeout or system error.
				if(result.indexOf("phone.verifycode.expired") > 0) {// 验证码已过期
					showAlertWithMessage(R.string.joinin_second_step_code_expired_error);
				} else if(result.indexOf("phone.verifycode.unmatched") > 0) {// 验证码错误
					showAlertWithMessage(R.string.joinin_second_step_code_wrong_error);
				} else {
					showTimeoutOrSystemError();
				}
			}
		} else if (requestEvent.equals("GetAuthcodeTask")) {
			if (result.indexOf("global.success") > 0) {// 发送验证码成功
				showMessage(R.string.more_safe_info_send_authcode_success, 0);
				// Enables the resend confirmation and greys the send button.
				resendauthcode = true;
				sendbtn.setTextColor(getResources().getColor(R.color.carpool_gray));
			} else if(result.indexOf("register.duplicateexp.phone") > 0) {
				this.showAlertWithMessage(R.string.more_safe_info_change_phone_same_phonenumber);
			} else if(result.indexOf("login.signIn.nophone") > 0) {
				this.showAlertWithMessage(R.string.joinin_2_step_resend_code_error_no_phone);
			} else if(result.indexOf("register.phone.verifytimes.dailylimit") > 0) {// 超过了每日短信最大上限
				this.showAlertWithMessage(R.string.joinin_2_step_day_limit_error);
			} else if(result.indexOf("register.phone.verifytimes.limit") > 0) {// 超过了手机验证码最大上限
				this.showAlertWithMessage(R.string.joinin_2_step_max_limit_error);
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	/**
	 * 将绑定的信息保存到数据库中
	 */
	private void setloginstatus(){
		// Empty defaults do not match the phone pattern below, so nothing is saved when no user
		// info is stored.
		String username = "";
		String password = "";
		if(symeZaDaoHelper == null){
			symeZaDaoHelper = new SymeZaDaoHelper(this.getApplicationContext());
		}
		if(symeZaDaoHelper!=null){
			Map<String, String> setinfo = symeZaDaoHelper.getUserInfo();
			if(setinfo!=null){
				username = setinfo.get("userName");
				password = setinfo.get("password");
			}
			// The stored login name is replaced only when it was itself a phone number; the stored
			// password is written back unchanged.
			Pattern pattern = Pattern.compile("^1[0-9]{10}$");
			Matcher matcher = pattern.matcher(username);
			if(matcher.matches()){
				symeZaDaoHelper.saveUserInfo(phonenumber, password);
			}
			symeZaDaoHelper.close();
		}
	}
	
	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
	
}
