/*
 * Lets the user edit and post a Weibo status whose starting text comes from the WEIBO_TEXT intent
 * extra. On send, the token and expiry saved in SymeZaUtil.userModel are tried first; if that
 * session is not valid, the SDK authorization dialog runs and AuthDialogListener saves the new
 * token in userModel before posting. sendWeibo posts the text with the user's coordinates, and the
 * SDK callbacks hop back to the UI thread into sendFinished. sendFinished closes the progress
 * dialog, then either alerts on failure or confirms, records the realtime-share flag and closes
 * the screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/*
 * 发布一条微博，内容由WEIBO_TEXT带入；未授权时先授权
 */
public class ShareWeiboActivity extends BaseActivity implements View.OnClickListener {
	private Button backbtn;
	private Button sendbtn;
	private ImageButton clearbtn;
	private EditText weibotext;
	private Weibo mWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_weibo);

		TextView title = (TextView) findViewById(R.id.header_item_title_text);
		title.setText(R.string.weibo_send_title);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		sendbtn = (Button) findViewById(R.id.header_item_right_btn);
		sendbtn.setText(R.string.weibo_send_button_text);
		sendbtn.setOnClickListener(this);
		clearbtn = (ImageButton) findViewById(R.id.share_weibo_clear_btn);
		clearbtn.setOnClickListener(this);
		weibotext = (EditText) findViewById(R.id.share_weibo_text);
		weibotext.setText(getIntent().getStringExtra("WEIBO_TEXT"));

		// The Weibo instance is built from the key and redirect address kept in MoreShareActivity,
		// so both screens use the same app registration.
		mWeibo = Weibo.getInstance(MoreShareActivity.CONSUMER_KEY, MoreShareActivity.REDIRECT_URL);
	}

	@Override
	public void onClick(View v) {
		if (v == backbtn) {
			finish();
		} else if (v == clearbtn) {
			// Clearing asks for confirmation first; the cancel button has a null listener, so it
			// only closes the dialog.
			new AlertDialog.Builder(this).setTitle(R.string.prompt)
					.setMessage(R.string.weibo_clear_verify)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							weibotext.setText("");
						}
					}).setNegativeButton(R.string.cancle, null).show();
		} else if (v == sendbtn) {
			// The trimmed text is checked, so text that is only spaces counts as empty.
			if (StringUtil.isEmpty(weibotext.getText().toString().trim())) {
				showAlertWithMessage(R.string.weibo_send_text_mis);
				return;
			}
			// The token comes from the values stored in userModel, so an authorization from an
			// earlier send or screen is reused.
			Oauth2AccessToken token = new Oauth2AccessToken(SymeZaUtil.userModel.getToken(),
					SymeZaUtil.userModel.getExpires_in());
			// 授权有效时直接发送，否则先授权
			if (token.isSessionValid()) {
				sendWeibo(token);
			} else {
				// After authorization succeeds, AuthDialogListener sends the post, so the user
				// does not tap send twice.
				mWeibo.authorize(this, new AuthDialogListener());
			}
		}
	}

	/**
	 * The progress dialog opened here is closed only in sendFinished, and each of the three
	 * listener callbacks ends there.
	 */
	private void sendWeibo(Oauth2AccessToken token) {
		showProgressDialogWithMessage(R.string.prompt, R.string.weibo_send_on);
		// The SDK answers on its own thread, so the results go back to the UI thread.
		new StatusesAPI(token).update(weibotext.getText().toString(),
				String.valueOf(SymeZaUtil.userModel.getMyLatitude()),
				String.valueOf(SymeZaUtil.userModel.getMyLongitude()), new RequestListener() {
					public void onComplete(String response) {
						runOnUiThread(new Runnable() {
							public void run() {
								sendFinished(true);
							}
						});
					}

					public void onIOException(IOException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								sendFinished(false);
							}
						});
					}

					public void onError(WeiboException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								sendFinished(false);
							}
						});
					}
				});
	}

	private void sendFinished(boolean success) {
		hiddenProgressDialog();
		if (!success) {
			showAlertWithMessage(R.string.weibo_send_fail);
			return;
		}
		showMessage(R.string.weibo_send_sucess, Toast.LENGTH_SHORT);
		// 实时叫车分享过一次后不再提示
		if ("realtime".equals(getIntent().getStringExtra("intent_type"))) {
			SharedPreferences sp = getSharedPreferences("weibotipalertfilerealtime", MODE_PRIVATE);
			sp.edit().putString("weibotipalertrealtimetimes", "1").commit();
		}
		// The screen closes only after a success; after a failure it stays open with the text
		// kept, so the user can try again.
		finish();
	}

	/**
	 * Handles the result of the authorization dialog started from onClick.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token"),
					values.getString("expires_in"));
			if (token.isSessionValid()) {
				// The new token and expiry go into userModel, so the next send passes
				// isSessionValid without a new authorization.
				SymeZaUtil.userModel.setToken(token.getToken());
				SymeZaUtil.userModel.setExpires_in(values.getString("expires_in"));
				sendWeibo(token);
			}
		}

		/**
		 * All three failure paths show the same message; 0 is the duration value that
		 * Toast.LENGTH_SHORT also has.
		 */
		public void onError(WeiboDialogError e) {
			showMessage(R.string.more_share_approve_fail, 0);
		}

		public void onCancel() {
			showMessage(R.string.more_share_approve_fail, 0);
		}

		public void onWeiboException(WeiboException e) {
			showMessage(R.string.more_share_approve_fail, 0);
		}
	}
}
