/*
 * A panel that tells the server the user has read the agreement, then updates its
 * ProtocolController children from the reply. SymeZaUtil.userModel must be set before
 * sendAgreeProtocolRequest is called.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;

/**
 * 添加车辆面板（旧版），同意用户协议后继续填写车辆信息
 */
public class AddVehicleControll extends LinearLayout {

	public AddVehicleControll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void sendAgreeProtocolRequest() {
		// The key and isRead=1 travel in the GET query string.
		new AgreeProtocolTask().execute(SymeZaUtil.appUrl + "/readAgreement.do?key=" + SymeZaUtil.userModel.getKey() + "&isRead=1");
	}

	private class AgreeProtocolTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// A failed request gives "", so agreed ends up false and the panel stays visible.
			return HttpProxy.sendRequestByGetMethod(params[0]).getResultString();
		}

		@Override
		protected void onPostExecute(String result) {
			// 返回 User 表示已同意，隐藏协议面板
			boolean agreed = result.indexOf("<User") >= 0;
			// Every ProtocolController child has its spinner hidden whatever the outcome; only a
			// reply containing "<User" also hides the panel.
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ProtocolController) {
					ProtocolController protocol = (ProtocolController) getChildAt(i);
					protocol.getProgressBar().setVisibility(View.INVISIBLE);
					if (agreed) {
						protocol.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
}
