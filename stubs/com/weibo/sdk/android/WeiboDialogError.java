// Stand-in for the Sina Weibo SDK's WeiboDialogError: the sign-in dialog failed to load its page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message, int errorCode, String failingUrl) {
		// The code and URL only join the message here; the SDK's class also keeps them for
		// getErrorCode and getFailingUrl.
		super(message + " (" + errorCode + ") " + failingUrl);
	}
}
