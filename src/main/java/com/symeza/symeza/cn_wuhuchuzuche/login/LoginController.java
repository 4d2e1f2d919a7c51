/*
 * Runs a login screen. onClick checks the email with a regex, then LoginTask posts the email and
 * password, each passed through SymeZaUtil.encrypt, to preSignIn.do off the UI thread; its
 * onPostExecute hands the XML reply to checkLoginResult, which builds SymeZaUtil.userModel and
 * stores the reply's key. On success the user-type chooser is shown and the credentials are saved
 * through SymeZaDaoHelper; if the reply marks the agreement unread, the protocol view appears, and
 * sendAgreeProtocolRequest later sends that key to readAgreement.do. A forgot-password path
 * confirms with a dialog before ForgetPasswordTask calls forgetPassword.do. Three boolean
 * "returned" flags stop each kind of request from being started again while one is in flight.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.LocationService;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.ProtocolController;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.user.UserModel;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class LoginController extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Tag used for most log lines from this activity and its tasks.
	 */
	private static final String ACTIVITY_TAG = "LoginController Activity";

	/**
	 * Chooser view that is hidden until a login or an agreement request succeeds; it holds a back
	 * reference to this activity.
	 */
	private SelectUserTypeController selectUserTypeController;

	private SelectSubuserTypeController selectSubuserTypeController;

	private Button loginButton;

	private Button backButton;

	private EditText emailEditText;

	private EditText passwordEditEext;

	private SymeZaDaoHelper dao;

	private ProgressBar progressBar;

	/**
	 * True while no login request is in flight. onClick clears it before starting LoginTask, and
	 * onPostExecute sets it again on both outcomes, so taps made in between are ignored.
	 */
	private boolean isLoginDataReturned = true;

	/**
	 * True while no agreement request is in flight; cleared in sendAgreeProtocolRequest and reset
	 * in AgreeProtocolTask.onPostExecute.
	 */
	private boolean isAgreeProtocolDataReturned = true;

	/**
	 * Trimmed email captured when a login starts; checkLoginResult copies it into the new user
	 * model, because the reply is never read for an email.
	 */
	private String emailAddress = "";

	private TextView messageLabel;

	/**
	 * Value of the login reply's key element. AgreeProtocolTask and UpdateLocationTask send it, so
	 * it stays null until a reply containing key has been parsed.
	 */
	private String key;

	private LoginUserSecutiryController loginUserSecurityController;

	private Button forgetPasswordButton;

	/**
	 * True while no forgot-password request is in flight; checked only when the dialog's confirm
	 * button is pressed.
	 */
	private boolean forgetPasswordDataReturned = true;

	/**
	 * Only used by onPause, which stops its location updates when it is non-null.
	 */
	private LocationService locationService;
	
	private ProtocolController protocolController;
	
	private Button showUserSecurityBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to portrait, whatever the device orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login_controller);
		selectUserTypeController = (SelectUserTypeController) this
				.findViewById(R.id.login_controller_select_user_type);
		selectSubuserTypeController = (SelectSubuserTypeController) this
				.findViewById(R.id.login_controller_select_subuser_type);

		// 绑定activity
		selectUserTypeController.setLoginController(this);
		selectSubuserTypeController.setLoginController(this);

		emailEditText = (EditText) this.findViewById(R.string.login_email_id);
		passwordEditEext = (EditText) this
				.findViewById(R.string.login_password_id);
		loginButton = (Button) this.findViewById(R.id.login_controller_login_button);
		backButton = (Button) this.findViewById(R.id.login_controller_back_button);
		forgetPasswordButton = (Button) this
				.findViewById(R.id.login_controller_forget_password_button);
		messageLabel = (TextView) this.findViewById(R.id.login_controller_message_label);

		loginButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);
		// Only the login and back buttons get the press-dimming touch effect; the forgot-password
		// button gets the click listener alone.
		loginButton.setOnTouchListener(this);
		backButton.setOnTouchListener(this);

		progressBar = (ProgressBar) this
				.findViewById(R.string.login_process_bar_id);
		
		// The protocol view also keeps a reference to this activity, which is how
		// sendAgreeProtocolRequest becomes reachable from it.
		protocolController = (ProtocolController) this.findViewById(R.id.login_controller_protocol);
		protocolController.setLoginController(this);
		
	}

	/**
	 * Dims a button while it is pressed: alpha 150 on ACTION_DOWN and 250 for any other action, so
	 * a move or an up event restores it. Returning false lets the event go on to the click
	 * listener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				b.getBackground().setAlpha(150);
			} else {
				b.getBackground().setAlpha(250);
			}
			b.invalidate();
		}

		return false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the database helper and nulls it, so a later successful login in
		// LoginTask.onPostExecute opens a new one.
		try {
			if (dao != null) {
				dao.close();
				dao = null;
			}
		} catch (Exception e) {
			Log.e("LoginController", "close db error : ", e);
		}

		// 关闭gps的监听
		if (locationService != null) {
			locationService.locationManager.removeUpdates(locationService);
		}

		Log.e(ACTIVITY_TAG, "on pause");

		// Finishing in onPause ends the screen whenever it is left, including when startContent
		// opens Content.
		finish();
	}

	public void onClick(View v) {
		// The cast assumes only buttons are registered with this listener, which onCreate keeps
		// true.
		Button b = (Button) v;
		if (b == loginButton) {

			SymeZaUtil.hiddenKeyBoard(LoginController.this);

			// Needs no login in flight and both fields non-empty; otherwise the tap does nothing
			// and shows no message.
			if (isLoginDataReturned
					&& !StringUtil.isEmpty(emailEditText.getText().toString())
					&& !StringUtil.isEmpty(passwordEditEext.getText()
							.toString())) {
				messageLabel.setText("");
				// 验证邮箱格式
				Pattern p = Pattern
						.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
				Matcher m = p.matcher(emailEditText.getText().toString().trim());

				if (!m.matches()) {
					messageLabel
							.setText(R.string.join_in_error_phone_format_wrong);
					return;
				}

				messageLabel.setText("");
				// Cleared before the task starts so a second tap cannot start a parallel login.
				isLoginDataReturned = false;
				progressBar.setVisibility(View.VISIBLE);

				emailAddress = emailEditText.getText().toString().trim();

				LoginTask task = new LoginTask();

				// The passed activity is ignored; doInBackground reads the fields of the enclosing
				// instance directly.
				task.execute(new LoginController[] { LoginController.this });
			}
		} else if (b == backButton) {
			finish();
		} else if (b == forgetPasswordButton) {
			// 验证邮箱格式
			Pattern p = Pattern
					.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
			// Same email check as login, but it runs before any in-flight check; the
			// forgot-password guard is only tested when the confirm button is pressed.
			Matcher m = p.matcher(emailEditText.getText().toString().trim());
			if (!m.matches()) {
				messageLabel.setText(R.string.join_in_error_phone_format_wrong);
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.login_forget_password_title);
			builder.setMessage(getResources().getString(
					R.string.login_forget_password_message,
					emailEditText.getText().toString().trim()));
			// The button with the yes label is set as the negative button, and it is the one that
			// starts the request.
			builder.setNegativeButton(R.string.yes_button_label,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (forgetPasswordDataReturned) {
								messageLabel.setText("");
								progressBar.setVisibility(View.VISIBLE);
								forgetPasswordDataReturned = false;

								ForgetPasswordTask task = new ForgetPasswordTask();
								// The argument is ignored; the task reads the email field itself.
								task.execute(new String[] { "" });

							}

						}
					});
			builder.setPositiveButton(R.string.no_button_label,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private class LoginTask extends AsyncTask<LoginController, Integer, String> {

		@Override
		protected String doInBackground(LoginController... params) {
			// Stays empty on a non-200 status or any exception, and checkLoginResult reports an
			// empty result as a timeout.
			String result = "";

			String email = emailEditText.getText().toString().trim();
			// The password is trimmed, so leading or trailing spaces are dropped both here and
			// when it is saved after success.
			String password = passwordEditEext.getText().toString().trim();
			String emailEncoded = SymeZaUtil.encrypt(email);
			String pasEnc = SymeZaUtil.encrypt(password);

			HttpPost postRequest = new HttpPost(SymeZaUtil.appUrl
					+ "/preSignIn.do?");

			List<NameValuePair> paramsList = new ArrayList<NameValuePair>(); // 保存post参数
			paramsList.add(new BasicNameValuePair("emailAddress", emailEncoded));
			paramsList.add(new BasicNameValuePair("password", pasEnc));
			HttpClient client = null;

			try {

				postRequest.setEntity(new UrlEncodedFormEntity(paramsList,
						"UTF-8"));

				HttpParams httpParameters = new BasicHttpParams();

				// Connect and read timeouts are each 30 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				client = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = client.execute(postRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity());

				}
			} catch (Exception e) {
				Log.e(ACTIVITY_TAG, "Login fail : ", e);
			} finally {
				// Shutting down the connection manager in finally releases the connection on both
				// success and failure.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (SymeZaUtil.isDebug) {
				Log.e("LoginController", "login result : " + result);
			}

			progressBar.setVisibility(View.INVISIBLE);

			// 检查返回的数据
			if (checkLoginResult(result)) {
				selectUserTypeController.setVisibility(View.VISIBLE);

				// 判断是否是车主
				if ("7".equals(SymeZaUtil.userModel.getVehicleType())
						&& "true".equals(SymeZaUtil.userModel.getVerified())) {
					selectUserTypeController.getCargoButton().setVisibility(
							View.INVISIBLE);
				} else {
					selectUserTypeController.getCargoButton().setVisibility(
							View.VISIBLE);
				}

				// dao may be null here if onPause closed it, or if no earlier login succeeded.
				if (dao == null) {
					dao = new SymeZaDaoHelper(getApplicationContext());
				}
				dao.saveUserInfo(emailEditText.getText().toString().trim(),
						passwordEditEext.getText().toString().trim());

				isLoginDataReturned = true;
			} else {
				isLoginDataReturned = true;
			}
		}
	}

	/**
	 * Returns true when the reply's root element is User and no version mismatch was found; it
	 * sets the message label on failure and may show the protocol view or the update dialog as
	 * side effects.
	 */
	private boolean checkLoginResult(String result) {
		boolean resultB = false;

		// An empty reply means LoginTask got no 200 response or failed, so it is shown as a
		// request timeout.
		if (StringUtil.isEmpty(result)) {
			messageLabel.setText(getResources().getString(
					R.string.request_timeout_string));
		} else {
			// 需要验证用户名密码使用错误的情况
			try {

				XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

				parser.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8"); // 设置输入流
																	// 并指明编码方式

				int eventType = parser.getEventType();

				boolean isParseError = false;

				// Only the first start tag, the root, decides the outcome: User means success and
				// a fresh user model, Messages means a wrong account or password, and anything
				// else is treated as a timeout.
				boolean isFirstEvent = true;
				boolean isAgreeProtocol = true;

				// On success the loop reads child elements until the end of the document; a root
				// error or a version mismatch stops it early.
				while (eventType != XmlPullParser.END_DOCUMENT && !isParseError) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						if (isFirstEvent) {
							isFirstEvent = false;

							if ("User".equals(parser.getName())) {
								resultB = true;

								// 成功的情况下获取数据

								SymeZaUtil.userModel = new UserModel();

								SymeZaUtil.userModel
										.setEmail(emailAddress);
							} else if ("Messages".equals(parser.getName())) {
								// 用户名密码错误
								isParseError = true;
								messageLabel
										.setText(getResources()
												.getString(
														R.string.login_account_or_password_error));
							} else {
								isParseError = true;
								// 解析错误显示请求超时
								messageLabel.setText(getResources().getString(
										R.string.request_timeout_string));
							}
						} else {
							if ("versionNumber".equals(parser.getName())) {
								String versionNumber = parser.nextText();
								// A version other than "1.0" turns success into failure and shows
								// the update dialog, whose OK finishes the activity. Fields parsed
								// before this element stay set on the user model.
								if (!"1.0".equals(versionNumber)) {
									isParseError = true;
									resultB = false;
									// 版本有更新
									showUpdateVersionAlert();
								}
							}

							if ("userID".equals(parser.getName())) {
								SymeZaUtil.userModel.setUserId(parser
										.nextText());
							}

							if ("vehicleType".equals(parser.getName())) {
								String vehicleType = parser.nextText();
								// An empty vehicleType is skipped, leaving whatever the fresh
								// model held.
								if (!StringUtil.isEmpty(vehicleType)) {
									SymeZaUtil.userModel
											.setVehicleType(vehicleType);
								}
							}

							if ("readAgreement".equals(parser.getName())) {

								// Any text other than "1", including empty, marks the agreement as
								// unread.
								if (!"1".equals(parser.nextText())) {
									isAgreeProtocol = false;
								}
							}

							if ("key".equals(parser.getName())) {
								// Stored in the activity field so the agreement and location tasks
								// can send it later.
								key = parser.nextText();
							}

							if ("verified".equals(parser.getName())) {
								String verified = parser.nextText();
								SymeZaUtil.userModel.setVerified(verified);
							}
						}

						break;
					case XmlPullParser.END_TAG:

						break;

					}
					eventType = parser.next();// 事件推进到下一个
				}

				// The protocol view is shown only when a readAgreement element with a value other
				// than "1" was seen; a Messages root or an unknown root leaves the flag true.
				if (!isAgreeProtocol) {
					protocolController.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				Log.e(ACTIVITY_TAG, "Parse xml fail : ", e);
			}
		}

		return resultB;
	}

	/**
	 * The only button finishes the activity, so the user cannot go on with this version after the
	 * dialog.
	 */
	private void showUpdateVersionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_notice);
		builder.setMessage(R.string.login_new_version);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Returns true only when the root is Messages and the first message element's text is exactly
	 * "global.success". Any other root or message text returns false at once, and so does a reply
	 * with no message element.
	 */
	private boolean checkForgetPasswordResult(String result) {
		boolean returnResult = false;
		boolean isFirst = true;

		if (!StringUtil.isEmpty(result)) {
			try {
				XmlPullParser parser = Xml.newPullParser();

				parser.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8"); // 设置输入流
																	// 并指明编码方式

				int eventType = parser.getEventType();

				// The loop also ends as soon as success is found, so later elements are not read.
				while (eventType != XmlPullParser.END_DOCUMENT
						&& !returnResult) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						if (isFirst) {
							isFirst = false;
							if (!"Messages".equals(parser.getName())) {
								return false;
							}
						} else {
							if ("message".equals(parser.getName())) {

								if ("global.success".equals(parser.nextText())) {
									returnResult = true;
								} else {
									return false;
								}
							}
						}

						break;
					case XmlPullParser.END_TAG:

						break;

					}

					eventType = parser.next();// 事件推进到下一个
				}
			} catch (Exception e) {
				Log.e(ACTIVITY_TAG, "parse forget password xml result fail : ",
						e);
			}
		}

		return returnResult;
	}

	/**
	 * Plain accessors for the choosers, buttons and fields; the setters only swap references and
	 * do not rebind listeners.
	 */
	public SelectUserTypeController getSelectUserTypeController() {
		return selectUserTypeController;
	}

	public void setSelectUserTypeController(
			SelectUserTypeController selectUserTypeController) {
		this.selectUserTypeController = selectUserTypeController;
	}

	public SelectSubuserTypeController getSelectSubuserTypeController() {
		return selectSubuserTypeController;
	}

	public void setSelectSubuserTypeController(
			SelectSubuserTypeController selectSubuserTypeController) {
		this.selectSubuserTypeController = selectSubuserTypeController;
	}

	public Button getLoginButton() {
		return loginButton;
	}

	public void setLoginButton(Button loginButton) {
		this.loginButton = loginButton;
	}

	public Button getBackButton() {
		return backButton;
	}

	public void setBackButton(Button backButton) {
		this.backButton = backButton;
	}

	public EditText getEmailEditText() {
		return emailEditText;
	}

	public void setEmailEditText(EditText emailEditText) {
		this.emailEditText = emailEditText;
	}

	public EditText getPasswordEditEext() {
		return passwordEditEext;
	}

	public void setPasswordEditEext(EditText passwordEditEext) {
		this.passwordEditEext = passwordEditEext;
	}

	/**
	 * Posts the device coordinates and the login key to updateUserLocationForAndroid.do. On
	 * completion it hides the progress bar, shows the user-type chooser and clears the login
	 * guard, whatever the result.
	 */
	private class UpdateLocationTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			HttpPost postRequest = new HttpPost(SymeZaUtil.appUrl
					+ "mobileapp/updateUserLocationForAndroid.do");

			// Pads or rounds to eight decimals; for example 31.3 becomes "31.30000000".
			DecimalFormat df1 = new DecimalFormat("0.00000000");// 格式化小数，不足的补0

			List<NameValuePair> paramsList = new ArrayList<NameValuePair>(); // 保存post参数
			paramsList.add(new BasicNameValuePair("lastLatitude", String
					.valueOf(df1.format(SymeZaUtil.deviceLatitudu))));
			paramsList.add(new BasicNameValuePair("lastLongitude", String
					.valueOf(df1.format(SymeZaUtil.deviceLongitude))));
			paramsList.add(new BasicNameValuePair("key", key));

			HttpClient client = null;
			try {
				postRequest.setEntity(new UrlEncodedFormEntity(paramsList,
						"UTF-8"));

				HttpParams httpParameters = new BasicHttpParams();

				// Only a 40-second connection timeout is set here; no read timeout is given,
				// unlike the other tasks.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 40000);
				client = new DefaultHttpClient(httpParameters);

				// Execute HTTP Post Request
				HttpResponse httpResponse = client.execute(postRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity());

				}
			} catch (Exception e) {
				Log.e(ACTIVITY_TAG, "Login fail : ", e);
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.INVISIBLE);

			selectUserTypeController.setVisibility(View.VISIBLE);
			isLoginDataReturned = true;

		}
	}

	private class ForgetPasswordTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			HttpClient client = null;
			try {
				// The processed email goes straight into the query string, as it is.
				HttpGet postRequest = new HttpGet(SymeZaUtil.appUrl
						+ "/forgetPassword.do?emailAddress="
						+ SymeZaUtil.encrypt(emailEditText.getText()
								.toString().trim()));

				HttpParams httpParameters = new BasicHttpParams();

				// Connect and read timeouts are each 15 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				client = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = client.execute(postRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				Log.e(ACTIVITY_TAG, "forget password request fail : ", e);
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The guard is reset before parsing, so a new request can be started even after a
			// failure. A failed reply shows nothing; only success shows a dialog.
			forgetPasswordDataReturned = true;
			progressBar.setVisibility(View.INVISIBLE);

			if (checkForgetPasswordResult(result)) {
				showForgetPasswordSuccessDialog();
			}
		}
	}

	private void showForgetPasswordSuccessDialog() {
		// The resource string's format placeholder receives the trimmed email.
		String msg = String
				.format(getResources().getString(
						R.string.login_forget_password_reset_success),
						emailEditText.getText().toString().trim());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_notice);
		builder.setMessage(msg);
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private class AgreeProtocolTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Sends the key from the login reply along with isRead=1; if key was never set, the
			// text "null" is sent.
			HttpGet postRequest = new HttpGet(SymeZaUtil.appUrl
					+ "/readAgreement.do?key=" + key + "&isRead=1");

			HttpClient client = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 15000);
				client = new DefaultHttpClient(httpParameters);

				HttpResponse httpResponse = client.execute(postRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				Log.e(ACTIVITY_TAG, " protocol fail :", e);

			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reset on every outcome so the user can retry after a failure.
			isAgreeProtocolDataReturned = true;

			// 检查返回结果
			if (checkAgreeResult(result)) {
				// On success it swaps the protocol view for the user-type chooser and hides the
				// subuser chooser.
				protocolController.setVisibility(View.INVISIBLE);
				selectUserTypeController.setVisibility(View.VISIBLE);
				selectSubuserTypeController.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns true when the root element is User. The loop stops at the first start tag that is
	 * not User, but by then resultB is already true, so for a User root any child element is
	 * ignored and the result stays true. Any other root, or an empty reply, gives false.
	 */
	private boolean checkAgreeResult(String result) {
		boolean resultB = false;

		// The protocol view's progress bar is hidden before any check, so it also clears on an
		// empty reply.
		protocolController.getProgressBar().setVisibility(View.INVISIBLE);
		
		if (StringUtil.isEmpty(result)) {

		} else {
			try {

				XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

				parser.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8"); // 设置输入流
																	// 并指明编码方式

				int eventType = parser.getEventType();

				boolean isParseError = false;

				while (eventType != XmlPullParser.END_DOCUMENT && !isParseError) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						if ("User".equals(parser.getName())) {
							resultB = true;

						} else {
							isParseError = true;
						}

						break;
					case XmlPullParser.END_TAG:

						break;

					}
					eventType = parser.next();// 事件推进到下一个

					if (isParseError) {
						break;
					}
				}

			} catch (Exception e) {
				Log.e(ACTIVITY_TAG, "Parse agree protocol result xml error : ",
						e);
			}
		}

		return resultB;
	}

	/**
	 * A call is ignored while an agreement request is in flight.
	 */
	public void sendAgreeProtocolRequest() {
		if (isAgreeProtocolDataReturned) {
			isAgreeProtocolDataReturned = false;
			AgreeProtocolTask task = new AgreeProtocolTask();
			task.execute(new String[] { "" });
		}

	}

	public SymeZaDaoHelper getDao() {
		return dao;
	}

	/**
	 * Opening Content pauses this activity, and onPause then finishes it.
	 */
	public void startContent() {
		Intent intent = new Intent();
		intent.setClass(this, Content.class);
		startActivity(intent);
	}
}
