// Stand-in for the Sina Weibo SDK's Weibo: the sign-in service; its dialog cannot reach Weibo here, so it only reports errors or a cancel.
package com.weibo.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

public class Weibo {
	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/** Shows the sign-in dialog; it says Weibo cannot be reached: OK reports an error, cancelling reports a cancel. */
	public void authorize(Context context, final WeiboAuthListener listener) {
		final String url = "https://api.weibo.com/oauth2/authorize?client_id=" + Uri.encode(appKey)
				+ "&redirect_uri=" + Uri.encode(redirectUrl) + "&response_type=token&display=mobile";
		new AlertDialog.Builder(context).setTitle("新浪微博登录").setMessage("无法连接新浪微博登录服务")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onError(new WeiboDialogError("无法连接新浪微博登录服务", -1, url));
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}
}
