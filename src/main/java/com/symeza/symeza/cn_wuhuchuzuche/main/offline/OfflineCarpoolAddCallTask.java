/*
 * Registers a call to another user with the server and then dials them. doInBackground posts the
 * session key, the target user id and the timezone. When the reply holds a callID primary key,
 * onPostExecute reads the call id, saves phone, name, call id and user id to shared preferences
 * and starts a phone call to inphone. setInactivity, setInphone and setName must be called before
 * execute.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class OfflineCarpoolAddCallTask extends AsyncTask<String, Integer, String> {
	
	private static final String TAG = "OfflineCarpoolAddCallTask";
	
	private String userid;  // 要拨打的号码的id
	private String callid; // 拨打的id
	private String inphone;
	private Activity inactivity;
	private String name;
	
	
	@Override
	protected String doInBackground(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		// userid is kept in a field so onPostExecute can save it after the request.
		userid = params[0];
		map.put("toUserID", params[0]);
		map.put("timezone", DateUtil.getTimezoneWithGMT());
		if(SymeZaUtil.isDebug){
			Log.e(TAG, "time zone : " + DateUtil.getTimezoneWithGMT());
		}

		HttpResult result = HttpProxy.sendRequestByPostMethod(
						SymeZaUtil.appUrl + "/mobileapp/addRideCallForCommuter.do", map);
		return (result.isRequestSuccess()) ? result.getResultString() : "";
	}

	@Override
	protected void onPostExecute(String resultString) {
		
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "Add call result : " + resultString);
		}

		// Continues only when the reply is non-empty and indexOf of the arrears marker is -1 or 0;
		// otherwise nothing is shown and no call is made.
		if (!StringUtil.isEmpty(resultString) && resultString.indexOf("global.user.arrears") <= 0) {
			
			// Without the callID block, a BaseActivity host shows its timeout or system error and
			// other activities show nothing.
			if(resultString.indexOf("<PrimaryKey><fieldName>callID</fieldName><value>") > 0){
				
				XmlPullParser parser = Xml.newPullParser();
				
				try {
					parser.setInput(new ByteArrayInputStream(resultString.getBytes()), "UTF-8");
					int eventType = parser.getEventType();
					
					while (eventType != XmlPullParser.END_DOCUMENT) {
						String tag = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							// Every value start tag overwrites callid, so the last value element
							// in the reply wins.
							if ("value".equals(tag)){
								callid = parser.nextText();
							}
							break;
						default:
							break;
						}
						eventType = parser.next();
					}
				} catch (Exception ex) {
					// On a parse error callid keeps what it had, null if nothing was read, and the
					// values are still saved and the call still placed.
					Log.e(TAG, "XmlPullParser");
				}
				
				// 保存数据
				SharedPreferences sp = inactivity.getApplicationContext().getSharedPreferences(
						"carpoolphonenumfile", Context.MODE_PRIVATE);
				try {
					SharedPreferences.Editor editor = sp.edit();
					// The four values are stored under fixed keys; commit writes synchronously on
					// the UI thread.
					editor.putString("carpoolphonenumkey", inphone);
					editor.putString("carpoolphonenumuserkey", name);
					editor.putString("carpoolphonenumcallidkey", callid);
					editor.putString("carpoolphonenumuseridkey", userid);
					editor.commit();
					
				} catch (Exception ex) {
					Log.e(TAG, "sp edit putstring");
				}
				
				// ACTION_CALL dials without asking the user and needs the CALL_PHONE permission.
				inactivity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + inphone)));
			}else if (inactivity instanceof BaseActivity) {
					((BaseActivity) inactivity).showTimeoutOrSystemError();
			}
		}
	}

	public Activity getInactivity() {
		return inactivity;
	}

	/**
	 * onPostExecute dereferences this activity, so it must be set before execute.
	 */
	public void setInactivity(Activity inactivity) {
		this.inactivity = inactivity;
	}

	public String getInphone() {
		return inphone;
	}

	public void setInphone(String inphone) {
		this.inphone = inphone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	
}
