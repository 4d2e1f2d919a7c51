/*
 * Handles one broadcast action by fetching this user's taxi service setting (service times and a
 * verified flag) from the server in the background, then storing it in shared preferences.
 * onReceive saves the context in appContext, starts GetTaxiAutoworkSettingTask and sets the static
 * TaxiAutoworkService.isGetTaxiSetting flag. onPostExecute clears that flag, parses the XML reply
 * and picks one of three outcomes. If verified is "true", the validation flag is saved as "true".
 * If isTaxi is "true" but the taxi is not verified, the preferences are left untouched. Otherwise
 * the flag is saved as "false".
 */
package com.symeza.symeza.cn_wuhuchuzuche.taxtautowork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取出租车的服务设置, 服务时段等
 */
public class TaxiUpdateSettingReceiever extends BroadcastReceiver {
	private static final String TAG = TaxiUpdateSettingReceiever.class.getSimpleName();
	private Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.symeza.symeza.cn_wuhuchuzuche.taxiupdatesetting.action".equals(action)) {
				Log.e(TAG, "receieve TaxiUpdateSettingReceiever");
				// Ignores the broadcast while a fetch is pending, so that only one task runs at a
				// time.
				if (!TaxiAutoworkService.isGetTaxiSetting) {
					// Kept in a field because the inner task's onPostExecute needs a context to
					// open the preferences.
					appContext = context;
					GetTaxiAutoworkSettingTask task = new GetTaxiAutoworkSettingTask();
					// The argument is not read by doInBackground.
					task.execute("");
					TaxiAutoworkService.isGetTaxiSetting = true;
				}
			}
		}

	}

	private class GetTaxiAutoworkSettingTask extends AsyncTask<String, Intent, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// With no email no request is sent, and the empty result only clears the pending flag
			// in onPostExecute.
			if (!StringUtil.isEmpty(TaxiAutoWorkStaticValue.userEmail)) {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("emailAddress", SymeZaUtil.encrypt(TaxiAutoWorkStaticValue.userEmail));
				String serverUrl = SymeZaUtil.appUrl + "/showTaxiCommuterInfo.do";
				HttpResult httpResult = HttpProxy.sendRequestByPostMethod(serverUrl, paramMap);

				// A null or failed response leaves the result empty.
				if (httpResult != null && httpResult.isRequestSuccess()) {
					result = httpResult.getResultString();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "taxi setting result : " + result);
			}
			// Cleared before parsing, so even an empty or unparseable reply lets the next
			// broadcast fetch again.
			TaxiAutoworkService.isGetTaxiSetting = false;
			if (!StringUtil.isEmpty(result)) {
				String verified = "";
				String startTime = "";
				String endTime = "";
				String isTaxi = "";
				try {
					XmlPullParser parser = Xml.newPullParser();
					InputStream in = new ByteArrayInputStream(result.getBytes());
					parser.setInput(in, "UTF-8");
					int parserEvent = parser.getEventType();
					boolean firstElementRead = false;
					boolean errorParse = false;
					// If the root element is not "Taxi", parsing stops with every value still
					// empty, so the final else branch saves "false" with empty times.
					while (parserEvent != XmlPullParser.END_DOCUMENT && !errorParse) {
						switch (parserEvent) {
						case XmlPullParser.START_TAG:
							// Only the first start tag has its name checked; the four fields below
							// are matched by name at any depth after it.
							if (!firstElementRead) {
								firstElementRead = true;
								if (!"Taxi".equals(parser.getName())) {
									errorParse = true;
								}
							} else {
								if ("verified".equals(parser.getName())) {
									// nextText reads the element's text. Empty text falls back to
									// "false" for verified and isTaxi, and to "none" for the two
									// times.
									String value = parser.nextText();
									if (StringUtil.isEmpty(value)) {
										verified = "false";
									} else {
										verified = value;
									}
								} else if ("startTime".equals(parser.getName())) {
									String value = parser.nextText();
									if (StringUtil.isEmpty(value)) {
										startTime = "none";
									} else {
										startTime = value;
									}
								} else if ("endTime".equals(parser.getName())) {
									String value = parser.nextText();
									if (StringUtil.isEmpty(value)) {
										endTime = "none";
									} else {
										endTime = value;
									}
								} else if ("isTaxi".equals(parser.getName())) {
									String value = parser.nextText();
									if (StringUtil.isEmpty(value)) {
										isTaxi = "false";
									} else {
										isTaxi = value;
									}
								}
							}
							break;
						}
						parserEvent = parser.next();
					}
				} catch (Exception e) {
					// Any parse failure counts as unverified. If isTaxi was already read as
					// "true", the preferences stay unchanged; otherwise "false" is saved.
					verified = "false";
					Log.e(TAG, "Parse taxi setting xml fail : ", e);
				}
				// Example: a reply of
				// <Taxi><verified>true</verified><startTime>8:00</startTime><endTime>18:00</endTime></Taxi>
				// stores itemvalidate "true", items "8:00" and iteme "18:00".
				if ("true".equals(verified)) {
					SharedPreferences sp = appContext.getSharedPreferences("czcawf", Context.MODE_PRIVATE);
					try {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", TaxiAutoWorkStaticValue.userEmail);
						editor.putString("itemvalidate", "true");
						// Milliseconds since the epoch, stored as a string.
						editor.putString("itemupdatetime", String.valueOf(new Date().getTime()));
						editor.putString("items", startTime);
						editor.putString("iteme", endTime);
						// commit writes synchronously, here on the main thread.
						editor.commit();
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "update taxi setting successful, taxi");
						}
					} catch (Exception e) {
						Log.e(TAG, "save autologin shared preferences error : ", e);
					}
				} else if ("true".equals(isTaxi)) {
					// unverified taxi: the saved setting is left unchanged
				} else {
					// Reached when verified is not "true" and isTaxi is not "true", including a
					// reply whose root is wrong.
					SharedPreferences sp = appContext.getSharedPreferences("czcawf", Context.MODE_PRIVATE);
					try {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", TaxiAutoWorkStaticValue.userEmail);
						editor.putString("itemvalidate", "false");
						editor.putString("itemupdatetime", String.valueOf(new Date().getTime()));
						editor.putString("items", startTime);
						editor.putString("iteme", endTime);
						editor.commit();
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "update taxi setting successful, not taxi");
						}
					} catch (Exception e) {
						Log.e(TAG, "save autologin shared preferences error : ", e);
					}
				}
			}
		}
	}

}
