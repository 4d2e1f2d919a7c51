// Stand-in for the Sina Weibo SDK's WeiboAuthListener: receives the outcome of the sign-in dialog.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
