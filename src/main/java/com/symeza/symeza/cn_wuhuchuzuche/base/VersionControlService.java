/*
 * Decides when to ask the server for the newest client version and, if it is newer than the
 * installed one, shows an update notice. checkVersion reads two timestamps from shared
 * preferences: when a notice was last shown, and when a check last succeeded. It starts
 * GetVersionTask only when the notice is older than two days and the check older than one day. The
 * task posts the request off the UI thread, then on the UI thread parses clientVersionNumber and
 * upgradeUrl, records the check time, compares versions and either hands name and URL to
 * UpdateManager or shows the already-latest alert. isProgressing keeps checks from overlapping.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.UpdateManager;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreAboutSymezaAvtivity;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class VersionControlService {
	private static final String TAG = "VersionControlService";
	/**
	 * 172,800,000 ms, measured from the time stored under VERSION_CONTROL_SERVICE_LAST_SHOW_KEY.
	 */
	public static final long VERSION_REMIND_INTERVAL = 48l * 60l * 60l * 1000l;// 两天提示一次
	/**
	 * 86,400,000 ms, measured from the time stored under VERSION_CONTROL_SERVICE_LAST_CHECK_KEY,
	 * which is written only after a reply parses fully.
	 */
	public static final long CHECK_VERSION_INTERVAL = 24l * 60l * 60l * 1000l;// 一天获取一次后台版本号
	/**
	 * Preferences file holding both timestamps as strings of epoch milliseconds.
	 */
	public static final String VERSION_CONTROL_SERVICE = "version_control_service_file";
	public static final String VERSION_CONTROL_SERVICE_LAST_CHECK_KEY = "last_check_key";
	public static final String VERSION_CONTROL_SERVICE_LAST_SHOW_KEY = "last_show_key";
	
	private static final String ZH_CN = "zh_CN";
	private static final String EN_US = "en_US";
	private static final String TEST = "test";
	
	/**
	 * Must be set before checkVersion. Progress dialogs and alerts appear only when it is a
	 * MoreAboutSymezaAvtivity.
	 */
	public Activity activity = null;
	/**
	 * True from task start until onPostExecute, and checkVersion returns early while it is set, so
	 * this instance runs at most one task at a time.
	 */
	public boolean isProgressing = false;
	
	private class GetVersionTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			// On a failed request an empty string is returned, and onPostExecute then does nothing
			// further and shows no alert.
			String httpRequestURL = SymeZaUtil.appUrl + "/showCustomizedClientVersion.do";
			Map<String, String> map = new HashMap<String, String>();
			map.put("appKey", "YOUR_APP_KEY");
			map.put("language", ZH_CN);
			map.put("clientOs", "android");// 固定android
			HttpResult httpResult = HttpProxy.sendRequestByPostMethod(httpRequestURL, map);
			String resultString = "";
			if (httpResult.isRequestSuccess()){
				resultString = httpResult.getResultString();
			} 
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog is hidden before any other step so it closes on every path, including
			// empty replies and parse errors.
			if (VersionControlService.this.activity != null){
				if (VersionControlService.this.activity instanceof MoreAboutSymezaAvtivity){
					((MoreAboutSymezaAvtivity)VersionControlService.this.activity).hiddenProgressDialog();
				}
			}
			// Cleared here so a later checkVersion call can start a new task.
			VersionControlService.this.isProgressing = false;
			if (SymeZaUtil.isDebug){
				Log.e("VersionControlService", result);
			}
			if (!StringUtil.isEmpty(result)){
				// A non-empty reply lacking this tag name is not parsed and gets the
				// already-latest alert instead.
				if (result.indexOf("clientVersionNumber") > 0){
					try {
						String version = "";
						String upgradeUrl = "";
						XmlPullParser pullParser = Xml.newPullParser();// 定义解析器
						// 定义输入流
						ByteArrayInputStream digest = new ByteArrayInputStream(result.getBytes());
						pullParser.setInput(digest, "UTF-8");
						// 获取事件类型
						int eventType = pullParser.getEventType();
						// Walks every event; nextText reads a matched element's text and moves to
						// its end tag, and if a tag repeats the last value wins.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if ("clientVersionNumber".equals(pullParser.getName())) {
									String str = pullParser.nextText();
									version = StringUtil.isEmpty(str) ? "" : str;
								}else if ("upgradeUrl".equals(pullParser.getName())){
									String str = pullParser.nextText();
									upgradeUrl = StringUtil.isEmpty(str) ? "" : str;
								}
								break;
							default:
								break;
							}
							eventType = pullParser.next();
						}
						// Both values are required; a reply missing either gets the same alert as
						// an up-to-date client.
						if (StringUtil.isEmpty(version) || StringUtil.isEmpty(upgradeUrl)){
//							数据不完整，为错误
							if (VersionControlService.this.activity instanceof MoreAboutSymezaAvtivity){
								((MoreAboutSymezaAvtivity)VersionControlService.this.activity).showAlertWithMessage(R.string.update_akp_last_app);
							}
							return;
						}
						
						int[] lastVersions = {1, 1, 1};
						try {
							// A version with fewer than three dot-separated parts throws here, and
							// the catch below logs it, so no check time is written and no dialog
							// is shown.
							String[] strs = version.split("\\.");
							lastVersions[0] = SymeZaUtil.stringToInt(strs[0]);
							lastVersions[1] = SymeZaUtil.stringToInt(strs[1]);
							lastVersions[2] = SymeZaUtil.stringToInt(strs[2]);
//							标记为已经检查过版本了
						    SharedPreferences versionFile = activity.getApplicationContext().getSharedPreferences(VersionControlService.VERSION_CONTROL_SERVICE, 0);
						    SharedPreferences.Editor editor = versionFile.edit();
						    // This is the time checkVersion compares against
						    // CHECK_VERSION_INTERVAL.
						    editor.putString(VERSION_CONTROL_SERVICE_LAST_CHECK_KEY, String.valueOf(new Date().getTime()));
						    editor.commit();
//							判断是否需要更新
							boolean isNeedUpdate = false;
							int[] versionNumbers = SymeZaUtil.getVersionNumbers();
							// Compares major, then minor, then patch: server 2.0.0 against
							// installed 1.9.9 needs an update, 1.1.9 against 1.2.0 does not
							// because the minor part is lower, and equal versions do not.
							if (lastVersions[0] > versionNumbers[0]){
								isNeedUpdate = true;
							}else if (lastVersions[0] == versionNumbers[0]){
								if (lastVersions[1] > versionNumbers[1]){
									isNeedUpdate = true;
								}else if (lastVersions[1] == versionNumbers[1]){
									if (lastVersions[2] > versionNumbers[2]){
										isNeedUpdate = true;
									}else if (lastVersions[2] == versionNumbers[2]){
									}else{
									}
								}else{
								}
							}else{
							}
							
							if (isNeedUpdate){
//								告知已经显示过版本了
							    SharedPreferences versionShowedFile = activity.getApplicationContext().getSharedPreferences(VersionControlService.VERSION_CONTROL_SERVICE, 0);
							    SharedPreferences.Editor editorShowedFile = versionShowedFile.edit();
							    editorShowedFile.putString(VERSION_CONTROL_SERVICE_LAST_SHOW_KEY, String.valueOf(new Date().getTime()));
							    editorShowedFile.commit();
							    
								UpdateManager updateManager = new UpdateManager(activity);
								updateManager.mHashMap = new HashMap<String, String>();
								// Fixed app-name prefix followed by the server version, e.g. the
								// prefix then 1.2.3.
								String appName = "芜湖出租车" + version;
								updateManager.mHashMap.put("name", appName);
								updateManager.mHashMap.put("url", upgradeUrl);
								updateManager.showNoticeDialog();
								return;
							}else{
								if (VersionControlService.this.activity instanceof MoreAboutSymezaAvtivity){
									((MoreAboutSymezaAvtivity)VersionControlService.this.activity).showAlertWithMessage(R.string.update_akp_last_app);
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}else{
					if (VersionControlService.this.activity instanceof MoreAboutSymezaAvtivity){
						((MoreAboutSymezaAvtivity)VersionControlService.this.activity).showAlertWithMessage(R.string.update_akp_last_app);
					}
				}
			}
		}
		
	}
	
	/**
	 * activity must be non-null, since it is dereferenced before any null check, and
	 * AsyncTask.execute must be called on the UI thread.
	 */
	public void checkVersion(){
		// 已经在检查中，不做处理
		if (this.isProgressing){
			return;
		}
		boolean isCheckProgress = false;
//			取出上次提示的时间，没有取到默认为0
		SharedPreferences versionFile = this.activity.getApplicationContext().getSharedPreferences(VersionControlService.VERSION_CONTROL_SERVICE, 0);
		long version2 = 0l;
		long version1 = 0l;
		if (versionFile != null){
			String versionStr = versionFile.getString(VersionControlService.VERSION_CONTROL_SERVICE_LAST_SHOW_KEY, "0");
			version1 = SymeZaUtil.stringToLong(versionStr);
			// Example: a notice shown 30 hours ago gives 108,000,000 ms, which is not above
			// 172,800,000, so the method returns without a request.
			if (new Date().getTime() - version1 > VersionControlService.VERSION_REMIND_INTERVAL){
				isCheckProgress = true;
			}else{
				return;
			}
			if (isCheckProgress){
//				取上次检查的时间
				String verStr = versionFile.getString(VersionControlService.VERSION_CONTROL_SERVICE_LAST_CHECK_KEY, "0");
				version2 = SymeZaUtil.stringToLong(verStr);
				// The empty branch means go on. Example: a check 25 hours ago gives 90,000,000 ms,
				// which is above 86,400,000, so the request proceeds.
				if (new Date().getTime() - version2 > VersionControlService.CHECK_VERSION_INTERVAL){
				}else{
					return;
				}
			}
		}
		//		取后台版本号
		if (isCheckProgress){
//			调用接口看后台版本号
			if (this.activity != null){
				if (this.activity instanceof MoreAboutSymezaAvtivity){
					((MoreAboutSymezaAvtivity)this.activity).showProgressDialogWithMessageCancelable(R.string.waitting, R.string.more_about_getting_version);
				}
			}
			
			GetVersionTask getVersionTask = new GetVersionTask();
			// Set before execute so another call made before the task finishes is turned away.
			this.isProgressing = true;
			getVersionTask.execute("");
		}
	}
}
