// Stand-in for the Sina Weibo SDK's FriendshipsAPI: following an account; Weibo cannot be reached here, so each call reports an IOException later.
package com.weibo.sdk.android.api;

import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The token is ignored here, while the SDK sends it with each request.
	 */
	public FriendshipsAPI(Oauth2AccessToken token) {
	}

	public void create(final long uid, String screenName, final RequestListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIOException(new IOException("无法连接新浪微博服务, 未能关注 " + uid));
			}
		});
	}
}
