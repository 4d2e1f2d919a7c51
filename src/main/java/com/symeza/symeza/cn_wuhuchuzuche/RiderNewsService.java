/*
 * Fetches the newest server news for the rider's saved state and city, and shows a notification if
 * the item is unexpired and unseen. The work runs in onCreate: it checks the user type, sends an
 * async request, and receives the reply through the HttpRequestDelegate callbacks. The callback
 * parses the XML, compares the news ID with the one stored in RiderNewsAlarmReceiever's
 * preferences file, and records the fetch time and ID. Both callbacks end by stopping the service.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.loading.LoadingActivity;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class RiderNewsService extends Service implements HttpRequestDelegate {
	private String TAG = RiderNewsService.class.getSimpleName();
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private static final int ID_NOTIFICATION = 22;
	/**
	 * This format parses expiredDate from the reply. SimpleDateFormat keeps mutable state, and
	 * this instance is static and shared.
	 */
	private static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	public void onCreate() {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "RiderNewsService onCreate");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		startService();
	}

	@Override
	public void onDestroy() {
		endService();
		if (SymeZaUtil.isDebug)
			Log.v(TAG, "RiderNewsService onDestroy");
	}

	private void endService() {
		
	}

	/**
	 * The binder hands bound clients in the same process this service instance.
	 */
	private RiderNewsServiceBinder myBinder = new RiderNewsServiceBinder();

	public class RiderNewsServiceBinder extends Binder {
		RiderNewsService getService() {
			return RiderNewsService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts do nothing here and the service is not restarted by the system if killed. All
		// work is triggered from onCreate.
		return Service.START_NOT_STICKY;
	}

	private void startService() {
		String strFastAutoLogin = String.valueOf(1);
		SharedPreferences settings = getApplicationContext().getSharedPreferences("autologin_shared_pre",
				MODE_PRIVATE);

		try {
			if (null != settings) {
				strFastAutoLogin = settings.getString("usertype", String.valueOf(1));
			}
			// Only user type "1" fetches news, and a missing value defaults to "1". Any other type
			// stops the service at once. An exception while reading is logged and the fetch
			// proceeds.
			if (!String.valueOf(1).equals(strFastAutoLogin)) {
				stopSelf();
				return ;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		SharedPreferences sp = getSharedPreferences("userlocationfile", MODE_PRIVATE);
		if (sp != null) {
			String state = sp.getString("state", "");
			String city = sp.getString("city", "");
			if (SymeZaUtil.isDebug) Log.i(TAG, "state : " + state + ", city : " + city);
			// Both state and city must be non-empty; otherwise no request is sent.
			if (!StringUtil.isEmpty(state) && !StringUtil.isEmpty(city)) {
				String url = SymeZaUtil.getFullUrl("/showNewlyServerNews.do");
				Map<String, String> map = new HashMap<String, String>();
				map.put("country", "China");
				map.put("city", city);
				map.put("state", state);
				if (SymeZaUtil.isDebug) Log.i(TAG, "send get rider news request!");
				// The event name "GetRiderNewsTask" must match the check in requestFinished, or
				// the reply is ignored.
				GetRiderNewsTask getrider = new GetRiderNewsTask(url, map, "GetRiderNewsTask", false);
				getrider.delegate = this;
				getrider.execute("");
			}
		}
	}

	private void showNotification(String content, String time) {
		// 定义Notification的各种属性
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon_notification; //通知显示的icon
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL; //在通知栏上点击此通知后自动清除此通知
		mNotification.tickerText = content; //在状态栏上的通知提示
		// A defaults value of 0 means no sound, vibration or light.
		mNotification.defaults = 0;//通知所要达到的效果：呼吸灯、震动和铃声等
		mNotification.when = new Date().getTime();
		//创建Intent对象
		Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
		if (Build.VERSION.SDK_INT > 7) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		//定义Notification显示的具体内容
		mNotification.setLatestEventInfo(this,"芜湖出租车 " + time, content, pendingIntent);
		// A fixed ID means a newer news notification replaces the earlier one rather than adding
		// another.
		mNotificationManager.notify(ID_NOTIFICATION, mNotification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;// Return the interface
	}
	@Override
	public void requestFinished(String requestEvent, String result) {
		SharedPreferences sp = getSharedPreferences(RiderNewsAlarmReceiever.RIDER_NEWS_ALARM_TIME_FILE, MODE_PRIVATE);
		String newID = "";
		// The reply is handled only for this request event and when "News" appears past index 0.
		// Otherwise the stored time is left as is, so the next alarm will try again.
		if ("GetRiderNewsTask".equals(requestEvent) && !StringUtil.isEmpty(result) && result.indexOf("News")>0) {
			if(result.indexOf("newsID") > 0){
				boolean flag = false;
				String newsContent = "";
				String publishDate = "";
				String expiredDate = "";		
				try {
					XmlPullParser parser = Xml.newPullParser();						//由android.util.Xml创建一个XmlPullParser实例  
                    parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");                 //设置输入流 并指明编码方式  
                    int eventType = parser.getEventType();   
					// The loop walks every event to the end of the document. If a tag repeats, the
					// later value overwrites the earlier one.
					while(eventType != XmlPullParser.END_DOCUMENT && !flag) {
						switch(eventType){
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if("newsID".equals(parser.getName())){
								newID = parser.nextText();
								if(StringUtil.isEmpty(newID)){
									newID = "";
								}
							} else if("subject".equals(parser.getName())){
								newsContent = parser.nextText();
								if(StringUtil.isEmpty(newsContent)){
									newsContent = "";
								}
							} else if("publishDate".equals(parser.getName())){
								publishDate = parser.nextText();
								if(StringUtil.isEmpty(publishDate)){
									publishDate = "";
								}
							} else if("expiredDate".equals(parser.getName())){
								expiredDate = parser.nextText();
								if(StringUtil.isEmpty(expiredDate)){
									expiredDate = "";
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						}
						eventType = parser.next();							//如果直接next() 而不是getEventType() 就直接过滤掉START_DOCUMENT  
					} 
				} catch(Exception e) {
					Log.e(TAG, e.getMessage());
				}
				// All four fields must be non-empty before any notification is considered.
				if (!StringUtil.isEmpty(newID) && !StringUtil.isEmpty(newsContent)
						&& !StringUtil.isEmpty(publishDate) && !StringUtil.isEmpty(expiredDate)) {
					Date currentDate = new Date();
					Date expiredTime;
					try {
						expiredTime = dateformat.parse(expiredDate);
					} catch(Exception e) {
						Log.e(TAG, e.getMessage());
						// A malformed expiredDate falls back to the current time instead of
						// aborting.
						expiredTime = new Date();
					}
					String oldID = "";
					if(sp != null){
						oldID = sp.getString(RiderNewsAlarmReceiever.RIDER_NEWS_ALARM_NEWS_ID, "");
					}
					// 小于过期时间，并且新闻id不一样的时候显示通知栏
					if(currentDate.before(expiredTime) && !newID.equals(oldID)){
						// 第一个参数是通知的内容，第二个参数是新闻的发布时间
						showNotification(newsContent, publishDate);
					}
				}
			}
			// The fetch time and ID are recorded whenever the reply passed the check above. If no
			// newsID tag was found, the stored ID becomes empty.
			if(sp!=null){
				try{
					SharedPreferences.Editor editor = sp.edit();
					if (editor != null) {
						editor.putLong(RiderNewsAlarmReceiever.RIDER_NEWS_ALARM_TIME_KEY, new Date().getTime());
						editor.putString(RiderNewsAlarmReceiever.RIDER_NEWS_ALARM_NEWS_ID, newID);
						editor.commit();
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		// Stopping here ends the service after each fetch, so the next alarm's restart runs
		// onCreate again.
		stopSelf();
	}
	
	@Override
	public void requestFail(String requestEvent) {
		stopSelf();
	}
}
