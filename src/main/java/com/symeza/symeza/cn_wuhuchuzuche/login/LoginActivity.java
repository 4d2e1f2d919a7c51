/*
 * Runs the sign-in screen in two server round trips. Submitting checks the typed name (email
 * address, or 1 followed by ten digits) and the password length, then sends a pre-sign-in through
 * LoginByCommonTask. Its reply, parsed into the shared SymeZaUtil.userModel, decides by register
 * step whether to run the formal sign-in through LoginFormalTask, show the rider/driver chooser,
 * or open a join-in step. Both tasks report to requestFinished or requestFail and are told apart
 * by their event string. getusernanmepassword must fill username and password before either
 * request, since both send them encrypted.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInModelV2;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInSecondStepPhoneActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInThirdStepVehicleActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginResultParseUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		HttpRequestDelegate {
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button submitbtn;
	private Button forgetbtn;
	private Button joininbtn;
	private Button backbtn;
	private Button needcarbtn;
	private Button providecarbtn;
	private ImageButton clearusernamebtn;
	private ImageButton clearpasswordbtn;
	private RelativeLayout selectsigntypelayout;

	// 用户名 密码 校验信息
	private String username;
	private String password;
	/**
	 * Set during submit validation and read later by the alert's button listener to choose which
	 * field gets focus.
	 */
	private boolean isUsernameWrong = false;

	// 记录登录类型，1 租车 2 出车
	public String signType = String.valueOf(1);

	// titletext
	private TextView titleText;
	private TextView logintitleText;

	// 本地数据库
	private SymeZaDaoHelper symeZaDaoHelper;

	// 是否从选择租车 出车 类型界面 back
	private boolean whileselectsigntype = false;

	/**
	 * Taken from the TYPE_VALUE intent extra; only WEIBO_LOGIN changes the texts, and a missing
	 * extra (null) gets the common texts.
	 */
	private String logintype;

	public static final String TYPE_VALUE = "type_value";
	public static final String COMMON_LOGIN = "LOGIN_BY_COMMON_ID";
	public static final String WEIBO_LOGIN = "LOGIN_BY_WEIBO_ID";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.login_new);

		this.titleText = (TextView) this
				.findViewById(R.id.header_picitem_title_text);

		// 页面控件
		logintitleText = (TextView) this.findViewById(R.id.login_new_title);
		forgetbtn = (Button) this.findViewById(R.id.login_new_forget_password);
		usernameEditText = (EditText) this.findViewById(R.id.login_new_username);
		passwordEditText = (EditText) this.findViewById(R.id.login_new_password);
		backbtn = (Button) this.findViewById(R.id.header_picitem_left_back_btn);
		backbtn.setVisibility(View.VISIBLE);

		// 左边menu 不显示
		View menubtn = this.findViewById(R.id.header_picitem_left_btn);
		menubtn.setVisibility(View.INVISIBLE);

		submitbtn = (Button) this.findViewById(R.id.login_new_login_button);
		joininbtn = (Button) this.findViewById(R.id.login_new_joinin_button);
		// 右边图片按钮不显示
		this.findViewById(R.id.header_picitem_right_pic_btn).setVisibility(
				View.INVISIBLE);
		forgetbtn.setVisibility(View.VISIBLE);
		titleText.setText(R.string.login_new_title);

		final Intent i = this.getIntent();
		logintype = i.getStringExtra(TYPE_VALUE);

		// Calling equals on the constant keeps this null-safe when the extra is absent.
		if (WEIBO_LOGIN.equals(logintype)) {
			submitbtn.setText(R.string.login_new_weibo_submit_mes);
			logintitleText.setText(R.string.login_new_title_type_weibo);
			usernameEditText.setHint(R.string.login_new_weibo_username_tip);
			passwordEditText.setHint(R.string.login_new_weibo_password_tip);
		} else {
			submitbtn.setText(R.string.login_new_common_submit_mes);
			logintitleText.setText(R.string.login_new_title_type_common);
		}

		backbtn.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
		joininbtn.setOnClickListener(this);
		forgetbtn.setOnClickListener(this);

		clearpasswordbtn = (ImageButton) this
				.findViewById(R.id.login_new_clear_password);
		clearpasswordbtn.setOnClickListener(this);

		clearusernamebtn = (ImageButton) this
				.findViewById(R.id.login_new_clear_username);
		clearusernamebtn.setOnClickListener(this);

		selectsigntypelayout = (RelativeLayout) this
				.findViewById(R.id.select_signtype_layout);
		needcarbtn = (Button) this.findViewById(R.id.select_signtype_rider);
		providecarbtn = (Button) this.findViewById(R.id.select_signtype_driver);
		needcarbtn.setOnClickListener(this);
		providecarbtn.setOnClickListener(this);

		// Prefills the form from the local cache before the user types anything.
		this.trysetloginmes();
	}

	/**
	 * Releases the local database helper while the screen is not in the foreground.
	 */
	protected void onPause() {
		super.onPause();
		if (symeZaDaoHelper != null) {
			symeZaDaoHelper.close();
		}
	}

	// 判断是否缓存了用户密码，如缓存过 则设置
	private void trysetloginmes() {
		if (symeZaDaoHelper == null) {
			symeZaDaoHelper = new SymeZaDaoHelper(getApplicationContext());
		}
		if (symeZaDaoHelper != null) {
			Map<String, String> userInfo = symeZaDaoHelper.getUserInfo();
			if (userInfo != null) {
				this.usernameEditText.setText(String.valueOf(userInfo.get("userName")));
				this.passwordEditText.setText(String.valueOf(userInfo.get("password")));
			}

			symeZaDaoHelper.close();
		}
	}

	/**
	 * The username is normalised through StringUtil.replaceAllBlank, while the password is taken
	 * exactly as typed.
	 */
	private void getusernanmepassword() {
		username = StringUtil.replaceAllBlank(usernameEditText.getText()
				.toString());
		password = passwordEditText.getText().toString();
	}

	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;

			if (submitbtn == b) {
				// Empty fields are rejected before any pattern check; when both are empty, the
				// username message is shown.
				if (StringUtil.isEmpty(usernameEditText.getText().toString())
						|| StringUtil.isEmpty(passwordEditText.getText().toString())) {
					showAlertWithMessage(StringUtil.isEmpty(usernameEditText.getText().toString()) ? R.string.login_new_username_format_wrong : R.string.login_new_password_format_wrong);
				} else {
					getusernanmepassword();
					Pattern pattern = Pattern
							.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
					// Phone form: exactly eleven digits starting with 1.
					Pattern pattern1 = Pattern.compile("^1[0-9]{10}$");
					Matcher m = pattern.matcher(username);
					Matcher m1 = pattern1.matcher(username);
					String s = null;
					isUsernameWrong = false;
					// The name fails only when it matches neither pattern; isUsernameWrong is
					// reset first so an earlier failure does not linger.
					if (!m1.matches() && !m.matches()) {
						s = getResources().getString(
								R.string.login_new_username_format_wrong);
						isUsernameWrong = true;
					}
					// A password shorter than 6 characters is reported only if the name passed, so
					// one message appears at a time; e.g. name abc with password 123 shows the
					// username error and focuses the username field.
					if (password.length() < 6 && !isUsernameWrong) {
						s = getResources().getString(
								R.string.login_new_password_format_wrong);
					}

					if (s != null) {
						new AlertDialog.Builder(this)
								.setTitle(R.string.prompt)
								.setMessage(s)
								.setPositiveButton(
										R.string.login_new_verify,
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 如果用户名不合，则将焦点移至用户名框
												if (isUsernameWrong) {
													usernameEditText
															.requestFocus();
												} else {
													passwordEditText
															.requestFocus();
												}
											}
										}).show();
					} else {
						sendloginmes();

					}
				}

			} else if (forgetbtn == b) {
				Intent i = new Intent();
				i.setClass(this, RetrievePasswordController.class);
				startActivity(i);
			} else if (joininbtn == b) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), JoinInFirstActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (needcarbtn == b) {
				this.showProgressDialogWithMessage(
						R.string.login_new_wait,
						R.string.login_new_progress);
				signType = String.valueOf(1);
				sendLoginTaskRequest();

			} else if (providecarbtn == b) {
				this.showProgressDialogWithMessage(
						R.string.login_new_wait,
						R.string.login_new_progress);
				signType = String.valueOf(2);
				sendLoginTaskRequest();
			} else if (backbtn == b) {
				finish();
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (clearpasswordbtn == ib) {
				this.passwordEditText.setText("");
				// Moves the cursor to the start of the now empty field.
				this.passwordEditText.setSelection(0);
			} else if (clearusernamebtn == ib) {
				this.usernameEditText.setText("");
				this.usernameEditText.setSelection(0);
			}
		}
	}

	/**
	 * Hides the keyboard of the focused view and shows the progress dialog, which requestFinished
	 * or requestFail later hides, before the pre-sign-in is sent.
	 */
	private void sendloginmes() {
		InputMethodManager imm = (InputMethodManager) (this)
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		this.showProgressDialogWithMessage(
				R.string.login_new_wait,
				R.string.login_new_progress);

		sendPreLoginTaskRequest();
	}

	/**
	 * Builds the /signIn.do request: encrypted credentials, signType, fixed client fields, and the
	 * region from Content.myAddressModel; when that model is null, state, city and country are
	 * sent as empty strings.
	 */
	private void sendLoginTaskRequest() {
		String url = SymeZaUtil.getFullUrl("/signIn.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", SymeZaUtil.encrypt(username));
		params.put("password", SymeZaUtil.encrypt(password));
		params.put("signType", signType);

		params.put("module", "1");
		params.put("timezone", DateUtil.getTimezoneWithGMT());
		params.put("logonType", "1");
		params.put("clientOs", "android");
		params.put("clientOsVersion", SymeZaUtil.getAndroidOsVersion());
		params.put("clientVersion", SymeZaUtil.getClientAppVersion());
		params.put("language", "zh_CN");
		params.put("source", "1");
		if (Content.myAddressModel != null) {
			params.put("state", Content.myAddressModel.province);
			params.put("city", Content.myAddressModel.city);
			params.put("country", "China");
		} else {
			params.put("state", "");
			params.put("city", "");
			params.put("country", "");
		}
		// The GPS values are turned into strings by concatenation with an empty string.
		params.put("lastLatitude", StaticUtil.gpsLatitude + "");
		params.put("lastLongitude", StaticUtil.gpsLongitude + "");

		// The event name must match the LoginFormalTask check in requestFinished, or the reply is
		// ignored.
		LoginFormalTask task = new LoginFormalTask(url, params,
				"LoginFormalTask");
		// Setting the delegate routes the result to requestFinished or requestFail on this
		// activity.
		task.delegate = this;
		task.execute("");
	}

	private void sendPreLoginTaskRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", SymeZaUtil.encrypt(username));
		params.put("password", SymeZaUtil.encrypt(password));
		// The pre-sign-in sends only the encrypted credentials and an app key; signType and client
		// details go with the formal sign-in.
		params.put("appKey", "YOUR_APP_KEY");
		String url = SymeZaUtil.getFullUrl("/preSignInNew.do");
		LoginByCommonTask task = new LoginByCommonTask(url, params,
				LoginByCommonTask.REQUEST_EVENT, false);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * Hides the progress dialog, then branches on the event name. Within a branch, the marker
	 * tests run in order and the first one found wins; a reply with none of the markers only
	 * closes the dialog.
	 */
	@Override
	public void requestFinished(String requestEvent, String response) {
		this.hiddenProgressDialog();
		if (SymeZaUtil.isDebug) {
			Log.e("LoginController", "login result : " + response);
		}

		if (LoginByCommonTask.REQUEST_EVENT.equals(requestEvent)) {
			if (response.indexOf("global.failed") > 0) {
				new AlertDialog.Builder(this)
						.setPositiveButton(R.string.retrieve_verify, null)
						.setMessage(R.string.login_new_username_or_password_wrong)
						.show();
			} else if (response.indexOf("global.system.error") > 0) {
				new AlertDialog.Builder(this)
						.setPositiveButton(R.string.retrieve_verify, null)
						.setMessage(R.string.request_time_out_or_system_error)
						.show();
			} else if (response.indexOf("<Error>") > 0) {
				// Walks the XML events and keeps the text of the last errorInfo element; a parse
				// exception is printed, and whatever text was already read is still used.
				XmlPullParser parser = Xml.newPullParser();
				String errorinfo = "";
				try {
					// 设置解析的数据源
					parser.setInput(
							new ByteArrayInputStream(response.getBytes()),
							"UTF-8");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String name = parser.getName();
							if ("errorInfo".equals(name)) {
								errorinfo = parser.nextText();
							}
							break;
						}
						eventType = parser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty errorinfo, whether no element was found or parsing failed early, falls
				// back to the generic timeout or system-error message.
				if (!"".equals(errorinfo)) {
					showAlertWithMessage(errorinfo);
				} else {
					this.showTimeoutOrSystemError();
				}
			} else if (response.indexOf("User") > 0) {
				// 缓存登录 用户名 密码
				this.saveuserinfo();
				this.analysisusermes(response);

				if (symeZaDaoHelper == null) {
					symeZaDaoHelper = new SymeZaDaoHelper(
							getApplicationContext());
				}
				Map<String, String> settings = symeZaDaoHelper
						.getUserSetting();
				String distmeasure = settings.get("distMeasure");
				String currency = settings.get("currency");
				// Missing stored settings default to distance measure 1 and currency 0; a stored
				// value that is not an integer makes Integer.valueOf throw NumberFormatException.
				if (StringUtil.isEmpty(distmeasure)) {
					SymeZaUtil.userModel.setDefaultDistMeasure(1);
				} else {
					SymeZaUtil.userModel.setDefaultDistMeasure(Integer
							.valueOf(distmeasure).intValue());
				}

				if (StringUtil.isEmpty(currency)) {
					SymeZaUtil.userModel.setDefaultCurrency(0);

				} else {
					SymeZaUtil.userModel.setDefaultCurrency(Integer
							.valueOf(currency).intValue());
				}

				// 如果信息未完善跳转到完善信息界面
				if ("0"
						.equals(SymeZaUtil.userModel.getRegisterStep())) {
					judgelogintype();
				} else if ("1".equals(SymeZaUtil.userModel
						.getRegisterStep())) {
					// 已完善 非新用户
				} else if ("2".equals(SymeZaUtil.userModel
						.getRegisterStep())) {
					this.addInfo(1);
				} else if ("3".equals(SymeZaUtil.userModel
						.getRegisterStep())) {
					this.addInfo(2);
				} else if ("5".equals(SymeZaUtil.userModel
						.getRegisterStep())) {
					this.addInfo(3);
				}
			}
		} else if ("LoginFormalTask".equals(requestEvent)) {
			if (response.indexOf("global.failed") > 0) {
				new AlertDialog.Builder(this)
						.setPositiveButton(R.string.retrieve_verify, null)
						.setMessage(R.string.login_new_username_or_password_wrong)
						.show();
			} else if (response.indexOf("global.system.error") > 0) {
				new AlertDialog.Builder(this)
						.setPositiveButton(R.string.retrieve_verify, null)
						.setMessage(R.string.request_time_out_or_system_error)
						.show();
			} else if (response.indexOf("User") > 0) {
				this.analysisusermes(response);
				Intent i = new Intent();
				i.setClass(getApplicationContext(), SymeZa.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
	}

	/**
	 * Replaces the shared SymeZaUtil.joininModelV2 with a new model filled from userModel, then
	 * opens the join-in step; infotype 1 and 3 both open the phone step, and any other value only
	 * replaces the model.
	 */
	private void addInfo(int infotype) {
		SymeZaUtil.joininModelV2 = new JoinInModelV2();

		SymeZaUtil.joininModelV2.mUserId = SymeZaUtil.userModel
				.getUserId();
		SymeZaUtil.joininModelV2.mConturyCode = SymeZaUtil.userModel
				.getPhoneCountryCode();
		SymeZaUtil.joininModelV2.mEmailAddress = SymeZaUtil.userModel
				.getEmailEncoded();
		SymeZaUtil.joininModelV2.mKey = SymeZaUtil.userModel.getKey();
		SymeZaUtil.joininModelV2.mName = SymeZaUtil.userModel
				.getFirstName() + " " + SymeZaUtil.userModel.getLastName();
		SymeZaUtil.joininModelV2.mRegisterStep = SymeZaUtil.userModel
				.getRegisterStep();
		SymeZaUtil.joininModelV2.mPhone = SymeZaUtil.userModel.getPhone();

		// 跳转
		if (infotype == 1) {
			Intent intent = new Intent(getApplicationContext(),
					JoinInSecondStepPhoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (infotype == 2) {
			Intent intent = new Intent(getApplicationContext(),
					JoinInThirdStepVehicleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (infotype == 3) {
			Intent intent = new Intent(getApplicationContext(),
					JoinInSecondStepPhoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Stores the normalised username and the password as typed, then closes the helper.
	 */
	private void saveuserinfo() {
		// 缓存登录 密码
		if (symeZaDaoHelper == null) {
			symeZaDaoHelper = new SymeZaDaoHelper(getApplicationContext());
		}
		if (symeZaDaoHelper != null) {
			symeZaDaoHelper.saveUserInfo(username, password);
			symeZaDaoHelper.close();
		}
	}

	/**
	 * Accounts for which SymeZaUtil.isAuthenticationTaxi() is true sign in as drivers (2) right
	 * away. Otherwise a vehicleType other than 0 shows the chooser and waits for a button, while 0
	 * sends the formal sign-in with whatever signType holds, 1 unless a chooser button set it
	 * earlier.
	 */
	private void judgelogintype() {
		if (SymeZaUtil.isAuthenticationTaxi()) {
			signType = String.valueOf(2);
			sendLoginTaskRequest();
		} else {
			if (!"0".equals(SymeZaUtil.userModel
					.getVehicleType())) {
				InputMethodManager imm = (InputMethodManager) (this)
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				selectsigntypelayout.setVisibility(View.VISIBLE);
				whileselectsigntype = true;
			} else {
				sendLoginTaskRequest();
			}
		}
	}

	/**
	 * super is not called, so back finishes the screen only before the chooser appears and does
	 * nothing afterwards.
	 */
	public void onBackPressed() {
		if (!whileselectsigntype) {
			finish();
		}
	}

	/**
	 * Shared by both tasks: whichever request failed, the dialog closes and the generic timeout or
	 * system-error message is shown.
	 */
	public void requestFail(String requestEvent) {
		this.hiddenProgressDialog();
		this.showMessage(R.string.request_time_out_or_system_error, 0);
	}

	// 解析登录结果，成功时保存登录状态和自动登录信息
	private void analysisusermes(String response) {
		boolean hasError = LoginResultParseUtil.parseLoginResult(response);

		if (!hasError && SymeZaUtil.userModel != null) {
			this.savekillprocess();
			this.saveappinfo();

			if (!StringUtil.isEmpty(SymeZaUtil.userModel.getKey())
					&& SymeZaUtil.userModel.getUserType() != 0) {
				if (symeZaDaoHelper != null) {

					symeZaDaoHelper.saveLoginStatusWithUserId(
							SymeZaUtil.userModel.getUserId(),
							SymeZaUtil.userModel.getEmailEncoded(),
							SymeZaUtil.userModel.getKey(),
							String.valueOf(SymeZaUtil.userModel
									.getUserType()),
							String.valueOf(SymeZaUtil.userModel
									.getSubUserType()));

					SharedPreferences autologinsp = getApplicationContext()
							.getSharedPreferences(
									"autologin_shared_pre",
									Context.MODE_PRIVATE);
					try {
						SharedPreferences.Editor editor = autologinsp.edit();
						editor.putString("isAutologin", "y");
						editor.putString("usertype",
								String.valueOf(SymeZaUtil.userModel
										.getUserType()));
						// The preferences always store subusertype 1, while the database row above
						// receives the model's own sub-user type.
						editor.putString("subusertype", String.valueOf(1));
						// Only user type 2 keeps a vehicle type and an operating flag (y when
						// isOperatingVehicle is 1, else n); every other type stores an empty
						// vehicle type and n.
						if (2 == SymeZaUtil.userModel
								.getUserType()) {
							editor.putString(
									"vehicletype",
									SymeZaUtil.userModel.getVehicleType());
							// 针对自动登录的出租车只保存是否有运营资格
							if ("1".equals(SymeZaUtil.userModel
									.getIsOperatingVehicle())) {
								editor.putString(
										"operating_cert",
										"y");
							} else {
								editor.putString(
										"operating_cert",
										"n");
							}
						} else {
							editor.putString(
									"vehicletype", "");
							editor.putString(
									"operating_cert",
									"n");
						}
						// commit writes synchronously; any exception while editing is logged and
						// the login carries on.
						editor.commit();
					} catch (Exception e) {
						Log.e(TAG, "save autologin shared preferences error : ",
								e);
					}
				}
			}
		}
	}
}
