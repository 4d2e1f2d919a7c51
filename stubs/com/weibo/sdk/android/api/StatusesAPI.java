// Stand-in for the Sina Weibo SDK's StatusesAPI: posting a status; Weibo cannot be reached here, so each post reports an IOException later.
package com.weibo.sdk.android.api;

import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The token is ignored here, while the SDK sends it with each request.
	 */
	public StatusesAPI(Oauth2AccessToken token) {
	}

	/** lat and lon are the position sent with the status, as text. */
	public void update(final String content, String lat, String lon, final RequestListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIOException(new IOException("无法连接新浪微博服务, 未能发布: " + content));
			}
		});
	}
}
