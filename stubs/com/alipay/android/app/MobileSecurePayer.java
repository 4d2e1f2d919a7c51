// Stand-in for the Alipay payment plugin: takes an order and answers through the handler that it was not paid.
package com.alipay.android.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {
	/** Starts paying orderInfo; the result string ("resultStatus={code};memo={...};result={orderInfo}") comes as message what on handler. */
	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return false;
		}
		// no payment service here: every order ends unpaid (6001, cancelled by the user)
		Message m = handler.obtainMessage(what, "resultStatus={6001};memo={};result={" + orderInfo + "}");
		handler.sendMessage(m);
		return true;
	}
}
