/*
 * Second registration step. It checks a six-digit code sent by SMS to the phone in
 * SymeZaUtil.joininModelV2. The code can be typed in or filled automatically from an incoming SMS.
 * Verify and resend requests go out as tasks with this activity as delegate, and both replies
 * return through requestFinished, told apart by event name. A verify reply with a registerStep
 * either opens the vehicle step or shows the rider/driver choice. That choice saves the login
 * state and starts the main screen. The SMS receiver and the database helper live only between
 * onResume and onPause.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * 注册第二步：短信验证手机号码
 */
public class JoinInSecondStepPhoneActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate {

	/**
	 * Event name that lets requestFinished tell verify replies from resend replies.
	 */
	private static final String VERIFY_EVENT = "JoininSecondVerifyPhoneTask";
	/**
	 * Platform broadcast action for incoming SMS; the manifest must grant RECEIVE_SMS for it to be
	 * delivered.
	 */
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private Button mBackBtn;
	private Button mSubmitBtn;
	private Button mResendBtn;
	private EditText mCodeEditText;

	/**
	 * Stays hidden until a verify reply reports step 0.
	 */
	private RelativeLayout mLoginTypeLayout;//选择类型(乘客，司机)容器
	private Button mRiderBtn;
	private Button mDriverBtn;

	/**
	 * Opened in onResume and closed and set to null in onPause; saveLogin skips the database write
	 * while it is null.
	 */
	private SymeZaDaoHelper dao;

	// 收到短信时填入验证码
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null || bundle.get("pdus") == null) {
				return;
			}
			// A long SMS arrives as several PDUs. Each one is scanned, and a later match
			// overwrites an earlier one.
			for (Object pdu : (Object[]) bundle.get("pdus")) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
				// Takes the first run of six digits. For example, "code 123456, valid 5 min" fills
				// 123456, and "1234567" fills 123456.
				Matcher m = Pattern.compile("\\d{6}").matcher(sms.getMessageBody());
				if (m.find()) {
					mCodeEditText.setText(m.group());
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.joinin_second_step_phone_validate);

		TextView title = (TextView) findViewById(R.id.header_item_title_text);
		title.setText(R.string.joinin_second_step_title);

		mBackBtn = (Button) findViewById(R.id.header_item_left_btn);
		mBackBtn.setText(R.string.pre_step);
		mBackBtn.setOnTouchListener(this);
		mBackBtn.setOnClickListener(this);

		mSubmitBtn = (Button) findViewById(R.id.header_item_right_btn);
		mSubmitBtn.setText(R.string.submit);
		mSubmitBtn.setOnTouchListener(this);
		mSubmitBtn.setOnClickListener(this);

		TextView phone = (TextView) findViewById(R.id.joinin_second_phone_validate_phone_number);
		// For example, country code 86 and phone 12345 show as "+86 12345".
		phone.setText("+" + SymeZaUtil.joininModelV2.mConturyCode + " " + SymeZaUtil.joininModelV2.mPhone);

		mCodeEditText = (EditText) findViewById(R.id.joinin_second_phone_validate_code_value);
		mResendBtn = (Button) findViewById(R.id.joinin_second_phone_validate_resend_code_btn);
		mResendBtn.setOnClickListener(this);

		mLoginTypeLayout = (RelativeLayout) findViewById(R.id.joinin_second_step_select_signtype_layout);
		mRiderBtn = (Button) findViewById(R.id.joinin_second_step_select_signtype_rider);
		mDriverBtn = (Button) findViewById(R.id.joinin_second_step_select_signtype_driver);
		mRiderBtn.setOnClickListener(this);
		mDriverBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dao == null) {
			dao = new SymeZaDaoHelper(this.getApplicationContext());
		}
		// Must stay paired with the unregister in onPause; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(smsReceiver, new IntentFilter(SMS_RECEIVED));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(smsReceiver);
		// A failed close is only logged so that pausing still completes.
		try {
			if (dao != null) {
				dao.close();
				dao = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "close db error : ", e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (b == mBackBtn) {
				finish();
			} else if (b == mSubmitBtn) {
				String code = mCodeEditText.getText().toString().trim();
				// Only the trimmed length is checked; the server decides whether the code matches.
				if (code.length() != 6) {
					showAlertWithMessage(R.string.more_safe_info_change_phone_wrong_authcode);
				} else {
					sendVerifyCode(code);
				}
			} else if (b == mResendBtn) {
				// Asks for confirmation before resending. The negative button carries the yes
				// label and starts the resend, and the positive button carries the no label and
				// just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.joinin_second_step_resend_code_confirm);
				builder.setNegativeButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sendResendCode();
					}
				});
				builder.setPositiveButton(R.string.no_button_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create().show();
			} else if (b == mRiderBtn) {
				// User type 1 is rider and 2 is driver; the same number goes to the database and
				// the preferences.
				saveLogin(1);
			} else if (b == mDriverBtn) {
				saveLogin(2);
			}
		}
	}

	private void sendResendCode() {
		showProgressDialogWithMessage(R.string.prompt, R.string.joinin_second_step_get_code);
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.joininModelV2.mKey);
		// The phone is sent through SymeZaUtil.encrypt, while the key is sent as stored in
		// joininModelV2.
		map.put("phone", SymeZaUtil.encrypt(SymeZaUtil.joininModelV2.mPhone));
		JoininSecondResendCodeTask task = new JoininSecondResendCodeTask(SymeZaUtil.getFullUrl("/createPhoneVerifyCode.do"), map,
				JoininSecondResendCodeTask.REQUEST_EVENT, false);
		task.delegate = this;
		task.execute("");
	}

	private void sendVerifyCode(String code) {
		// Hides the keyboard first so it does not cover the progress dialog.
		SymeZaUtil.hiddenKeyBoard(this);
		showProgressDialogWithMessage(R.string.prompt, R.string.joinin_second_step_validating_phone);
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.joininModelV2.mKey);
		map.put("phone", SymeZaUtil.encrypt(SymeZaUtil.joininModelV2.mPhone));
		map.put("phoneVerifyCode", code);
		DefaultFormPostRequestTask task = new DefaultFormPostRequestTask(SymeZaUtil.getFullUrl("/verifyPhone.do"), map, VERIFY_EVENT);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * 保存登录信息后回到主界面，用户类型 1 乘客 2 司机
	 */
	private void saveLogin(int type) {
		if (dao != null) {
			// Stores the new user's id and email with the chosen type and a sub-type of 1, the
			// same values written to the preferences below.
			dao.saveLoginStatusWithUserId(SymeZaUtil.joininModelV2.mUserId, SymeZaUtil.joininModelV2.mEmailAddress,
					"aaaa", String.valueOf(type), String.valueOf(1));
		}
		SharedPreferences settings = getApplicationContext().getSharedPreferences("autologin_shared_pre", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Sets the same type and sub-type in "autologin_shared_pre" and marks auto-login as on,
		// before leaving this screen.
		editor.putString("isAutologin", "y");
		editor.putString("usertype", String.valueOf(type));
		editor.putString("subusertype", String.valueOf(1));
		editor.commit();
		startSymeZa();
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// Dismissed first so that every branch below, including errors, ends with no spinner.
		hiddenProgressDialog();
		if (JoininSecondResendCodeTask.REQUEST_EVENT.equals(requestEvent)) {
			// Markers are tested in order and the first match wins. A marker at position 0 does
			// not count, and an unknown reply falls through to the generic error.
			if (result.indexOf("global.success") > 0) {
				showMessage(R.string.more_safe_info_send_authcode_success, 0);
			} else if (result.indexOf("login.signIn.nophone") > 0) {
				showAlertWithMessage(R.string.joinin_2_step_resend_code_error_no_phone);
			} else if (result.indexOf("register.phone.verifytimes.dailylimit") > 0) {
				showAlertWithMessage(R.string.joinin_2_step_day_limit_error);
			} else if (result.indexOf("register.phone.verifytimes.limit") > 0) {
				showAlertWithMessage(R.string.joinin_2_step_max_limit_error);
			} else {
				showTimeoutOrSystemError();
			}
		} else if (VERIFY_EVENT.equals(requestEvent)) {
			// Code errors are checked before registerStep, so an error reply never moves the flow
			// forward.
			if (result.indexOf("phone.verifycode.expired") > 0) {
				showAlertWithMessage(R.string.joinin_second_step_code_expired_error);
			} else if (result.indexOf("phone.verifycode.unmatched") > 0) {
				showAlertWithMessage(R.string.joinin_second_step_code_wrong_error);
			} else if (result.indexOf("registerStep") > 0) {
				parseStepResult(result);
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	/**
	 * registerStep 3 进入车辆信息，0 选择乘客或司机
	 */
	private void parseStepResult(String result) {
		// Stays "0" when the tag is missing or empty or parsing fails, which leads to the
		// rider/driver choice.
		String step = "0";
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "registerStep".equals(parser.getName())) {
					// nextText returns the element's text and moves past its end tag.
					String v = parser.nextText();
					step = StringUtil.isEmpty(v) ? "0" : v;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "parse step result : " + e.getMessage());
		}
		// The step is stored even when it matches neither branch; for example, "2" is saved but
		// changes nothing on screen.
		SymeZaUtil.joininModelV2.mRegisterStep = step;
		if ("3".equals(step)) {
			Intent intent = new Intent(getApplicationContext(), JoinInThirdStepVehicleActivity.class);
			// CLEAR_TOP drops any screens stacked above an existing vehicle-step screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if ("0".equals(step)) {
			mLoginTypeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
}
