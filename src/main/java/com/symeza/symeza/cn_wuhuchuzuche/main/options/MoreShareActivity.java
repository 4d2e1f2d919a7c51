/*
 * Shows the user's Weibo authorization state and a switch for syncing to Weibo, keeping both in
 * SymeZaUtil.userModel and on the server. onCreate rebuilds an access token from the stored token
 * and expires_in, then sets the button, the validity text and the sync switch from it. A tap on
 * the Weibo button either starts OAuth through AuthDialogListener or, when a valid token exists,
 * offers to reauthorize or remove it. Each server call runs in a task that calls requestFinished
 * or requestFail with its event name. Local state changes only in requestFinished, after the
 * server replies with success.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.ChangeWeiboStatusTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.ClearWeiboInfoTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SaveWeiboTask;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * 授权信息，分享，信息修的activity
 */
public class MoreShareActivity extends BaseActivity implements View.OnClickListener,
		HttpRequestDelegate {
	/**
	 * Both are passed to Weibo.getInstance in onCreate, and that instance runs every authorize
	 * dialog started from onClick.
	 */
	public static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://app.carpool.example/dealWeiboAuthorization.do";

	private Button backbtn;
	private Weibo mWeibo;
	private ImageButton sinaweibobtn;
	private TextView validitytip;

	/**
	 * token, expires_in and uid are filled from the OAuth callback bundle and read by
	 * saveTokenRequest; date holds the formatted expiry sent as weiboTokenExpireDate.
	 */
	public String token;
	public String expires_in;
	public String uid;
	public String date;

	private ImageButton changesinabtn;
	/**
	 * Mirrors userModel syncStatus being "1". changeWeiboStatusRequest reads it to pick the status
	 * to send, and requestFinished flips it only after the server confirms.
	 */
	private boolean isshareopen = false;

	private RelativeLayout layout;

	/**
	 * Static, so it is shared by every instance of the activity; it is rebuilt from userModel in
	 * onCreate and on each Weibo tap, and replaced by the auth callback.
	 */
	public static Oauth2AccessToken accessToken;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_share);
		
		//隐藏全局的右上角按钮
		View rightBtn = findViewById(R.id.header_item_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
		
		TextView headText = (TextView)findViewById(R.id.header_item_title_text);
		headText.setText(R.string.more_main_view_share_mes_text);
		
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		sinaweibobtn = (ImageButton) findViewById(R.id.sina_weibo_button);
		sinaweibobtn.setOnClickListener(this);

		changesinabtn = (ImageButton) findViewById(R.id.more_share_weibo_mes_change_imagebutton);
		changesinabtn.setOnClickListener(this);

		validitytip = (TextView) findViewById(R.id.weibo_validity_tip);

		layout = (RelativeLayout) findViewById(R.id.more_share_layout);

		// The token is rebuilt from the stored values, and its isSessionValid result picks which
		// of the two UI states is shown.
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		accessToken = new Oauth2AccessToken(
				SymeZaUtil.userModel.getToken(),
				SymeZaUtil.userModel.getExpires_in());
		if (null != accessToken) {
			if (accessToken.isSessionValid()) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				date = sdf.format(new Date(accessToken.getExpiresTime()));
				validitytip.setText("授权仍在有效期内" + "\n" + "有效期：" + date);
				sinaweibobtn.setImageResource(R.drawable.sina_weibo_has);
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
				sinaweibobtn.setImageResource(R.drawable.sina_weibo_no);
				validitytip.setText("授权已经过期，请重新授权");
			}
		} else {
			layout.setVisibility(View.GONE);
			sinaweibobtn.setImageResource(R.drawable.sina_weibo_no);
			validitytip.setText("");
		}

		// Only an exact "1" shows the switch as on; null, "" or "0" all show it off.
		if ("1".equals(SymeZaUtil.userModel.getSyncStatus())) {
			changesinabtn.setImageResource(R.drawable.setting_yes);
			isshareopen = true;
		} else {
			changesinabtn.setImageResource(R.drawable.setting_no);
			isshareopen = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Views are routed by type first and then by identity against the stored fields; other
		// views are ignored.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {
				finish();
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (sinaweibobtn == ib) {
				// Rebuilt from userModel rather than reused, so a save or a removal done since
				// onCreate is taken into account.
				accessToken = new Oauth2AccessToken(
						SymeZaUtil.userModel.getToken(),
						SymeZaUtil.userModel.getExpires_in());
				if (null != accessToken
						&& accessToken.isSessionValid()) {
					// Item 0 of weibo_function reauthorizes and item 1 removes the token, so the
					// order of that array resource must match these indexes.
					AlertDialog dialog = new AlertDialog.Builder(this).setItems(
							R.array.weibo_function,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (which == 0) {
										mWeibo.authorize(
												MoreShareActivity.this,
												new AuthDialogListener());
									} else if (which == 1) {
										clearweiboInfo();
									}
								}
							}).setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				} else {
					// Without a valid token, the OAuth dialog opens directly with no menu.
					mWeibo.authorize(this, new AuthDialogListener());
				}
			} else if (changesinabtn == ib) {
				changeWeiboStatusRequest();
			}
		}
	}

	/**
	 * Asks the server to drop the stored token; userModel and the views are cleared only when
	 * requestFinished sees success.
	 */
	protected void clearweiboInfo() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.more_share_cancle_on);

		// 开启一个线程进行 HTTP 请求。因为在 Android 中不支持在主线程中做连网操作
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/removeWeiboAccessToken.do");
		Map<String, String> request = new HashMap<String, String>();
		request.put("key", SymeZaUtil.userModel.getKey());

		// The event name given here is the string requestFinished matches on, so the two must stay
		// identical; the same holds for the other tasks.
		ClearWeiboInfoTask clearWeiboInfoTask = new ClearWeiboInfoTask(url,
				request, "ClearWeiboInfoTask", false);
		clearWeiboInfoTask.delegate = this;
		clearWeiboInfoTask.execute("");
	}

	private void saveTokenRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.more_share_save);

		// 开启一个线程进行 HTTP 请求。因为在 Android 中不支持在主线程中做连网操作
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/saveWeiboAccessToken.do");
		Map<String, String> request = new HashMap<String, String>();
		request.put("key", SymeZaUtil.userModel.getKey());
		// date, uid and expires_in are set in AuthDialogListener.onComplete just before this call,
		// which relies on that order.
		request.put("weiboTokenExpireDate", date);
		request.put("accessTokenStr", accessToken.getToken());
		request.put("weiboUserID", uid);
		request.put("expires_in", expires_in);

		SaveWeiboTask saveWeiboTask = new SaveWeiboTask(url, request,
				"SaveWeiboTask", false);
		saveWeiboTask.delegate = this;
		saveWeiboTask.execute("");
	}

	/**
	 * Sends the opposite of isshareopen: on sends "0", off sends "1". The local flag stays
	 * unchanged until the reply arrives.
	 */
	private void changeWeiboStatusRequest() {
		// 开启一个线程进行 HTTP 请求。因为在 Android 中不支持在主线程中做连网操作
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/changeWeiboSyncStatus.do");
		Map<String, String> request = new HashMap<String, String>();
		request.put("key", SymeZaUtil.userModel.getKey());
		String status = "0";
		int statusTip = R.string.more_share_close;
		if (!isshareopen) {
			status = "1";
			statusTip = R.string.more_share_open;
		}
		request.put("syncStatus", status);

		showProgressDialogWithMessage(R.string.prompt, statusTip);
		// 开启一个线程进行 HTTP 请求。因为在 Android 中不支持在主线程中做连网操作
		ChangeWeiboStatusTask changeWeiboStatusTask = new ChangeWeiboStatusTask(
				url, request, "ChangeWeiboStatusTask", false);
		changeWeiboStatusTask.delegate = this;
		changeWeiboStatusTask.execute("");
	}

	/**
	 * Receives the OAuth result from the Weibo SDK. onComplete stores the bundle values and saves
	 * them to the server only when the new token is valid. The other three callbacks all show the
	 * same failure message.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			uid = values.getString("uid");
			accessToken = new Oauth2AccessToken(token,
					expires_in);
			// When the token is not valid, nothing is sent and no message is shown.
			if (accessToken.isSessionValid()) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				date = sdf.format(new Date(accessToken.getExpiresTime()));
				saveTokenRequest();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			showMessage(R.string.more_share_approve_fail,
					0);
		}

		@Override
		public void onCancel() {
			showMessage(R.string.more_share_approve_fail,
					0);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showMessage(R.string.more_share_approve_fail,
					0);
		}
	}

	@Override
	public void requestFinished(String eventName, String result) {
		hiddenProgressDialog();

		if (eventName.equals("SaveWeiboTask")) {
			// A reply counts as success only when the marker is found at index 1 or later. A
			// failed request yields a result in which indexOf returns -1, so it falls to the error
			// branch.
			if (result.indexOf("global.success") > 0) {
				try {
					// Follows two fixed accounts with the new token. Their callbacks and any
					// exception are ignored, so the local update below runs either way.
					FriendshipsAPI friendshipsAPI = new FriendshipsAPI(
							accessToken);
					friendshipsAPI.create(1974302977L, "张明",
							new RequestListener() {

								@Override
								public void onIOException(IOException arg0) {

								}

								@Override
								public void onError(WeiboException arg0) {
								}

								@Override
								public void onComplete(String arg0) {
								}
							});

					friendshipsAPI.create(1906988294L, "示例出行官方微博",
							new RequestListener() {

								@Override
								public void onIOException(IOException arg0) {

								}

								@Override
								public void onError(WeiboException arg0) {
								}

								@Override
								public void onComplete(String arg0) {
								}
							});
				} catch (Exception e) {

				}

				// The expiry is formatted again with the 24-hour pattern for display.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				date = sdf.format(new Date(accessToken.getExpiresTime()));
				validitytip.setText("授权仍在有效期内" + "\n" + "有效期：" + date);
				// A successful save also turns sync on locally, matching what the server is
				// expected to have done.
				SymeZaUtil.userModel.setSyncStatus("1");
				isshareopen = true;
				changesinabtn.setImageResource(R.drawable.setting_yes);
				sinaweibobtn.setImageResource(R.drawable.sina_weibo_has);
				SymeZaUtil.userModel.setToken(accessToken.getToken());
				SymeZaUtil.userModel
						.setExpires_in(expires_in);
				layout.setVisibility(View.VISIBLE);
				showMessage(R.string.more_share_approve_success,
						0);
			} else {
				showTimeoutOrSystemError();
			}
		} else if (eventName.equals("ChangeWeiboStatusTask")) {
			if (result.indexOf("global.success") > 0) {
				int statusTip;
				// Flips using the state from before the request, which is the value
				// changeWeiboStatusRequest used to choose what it sent.
				if (isshareopen) {
					isshareopen = false;
					SymeZaUtil.userModel.setSyncStatus("0");
					changesinabtn.setImageResource(R.drawable.setting_no);
					statusTip = R.string.more_share_close_success;

				} else {
					isshareopen = true;
					SymeZaUtil.userModel.setSyncStatus("1");
					changesinabtn.setImageResource(R.drawable.setting_yes);
					statusTip = R.string.more_share_open_success;
				}
				showMessage(statusTip, 1);
			} else {
				showTimeoutOrSystemError();
			}
		} else if (eventName.equals("ClearWeiboInfoTask")) {
			if (result.indexOf("global.success") > 0) {
				// Resets the stored token and expiry that onClick rebuilds the token from, and
				// blanks syncStatus, which onCreate then shows as off.
				layout.setVisibility(View.GONE);
				SymeZaUtil.userModel.setToken("");
				SymeZaUtil.userModel.setExpires_in("0");
				SymeZaUtil.userModel.setSyncStatus("");
				validitytip.setText("");
				sinaweibobtn.setImageResource(R.drawable.sina_weibo_no);
				showMessage(R.string.more_share_cancle_success,
						0);
			} else {
				showTimeoutOrSystemError();
			}
		}

	}

	@Override
	public void requestFail(String eventName) {
		hiddenProgressDialog();
		this.showTimeoutOrSystemError();
	}

}
