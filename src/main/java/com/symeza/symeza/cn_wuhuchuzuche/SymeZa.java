/*
 * Launcher activity that restores the user's session and routes to the right screen. On each
 * resume it first requires GPS; when GPS is on, it resets the home view to the logged-out state.
 * It then either checks the saved key with AutoLoginTask, or signs in with stored credentials
 * through LoginTask followed by UserTypeLoginTask. Each path rebuilds the shared static
 * SymeZaUtil.userModel from the server XML and persists login state in the DAO and
 * SharedPreferences. That state then decides whether to start CoreService and open taxi, ride,
 * registration or phone-change screens. It also registers three repeating broadcast alarms, cycles
 * the home title, and on pause releases the DAO and GPS service and winds down the socket.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.LogRequestService;
import com.symeza.symeza.cn_wuhuchuzuche.base.VersionControlService;
import com.symeza.symeza.cn_wuhuchuzuche.contacts.ShowContactsActivity;
import com.symeza.symeza.cn_wuhuchuzuche.contacts.ShowContactsAlertService;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInModelV2;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInSecondStepPhoneActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInThirdStepVehicleActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreChangePhoneActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderRateForDriverActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderWaitingGrabedMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderWaittingDriverMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.TaxiMainActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.TaxiMainHaseventActivity;
import com.symeza.symeza.cn_wuhuchuzuche.root.HomeViewController;
import com.symeza.symeza.cn_wuhuchuzuche.user.UserModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginResultParseUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 程序的主入口.
 */
public class SymeZa extends BaseActivity {
	/**
	 * Staleness limit for the update-location loop: 20 * 60 * 1000 = 1,200,000 ms. stopCoreService
	 * compares the time since StaticUtil.lastTimeOfUpdateLocationLoopExecute against it.
	 */
	private static final long MAX_NO_UPDATE_TIME = 20 * 60 * 1000;

	private static final String TAG = "SymeZa";

	/**
	 * Number of consecutive empty online-status responses AutoLoginTask tolerates before showing
	 * the fatal dialog; the counter is reset to 0 in onPause.
	 */
	private static final int MAX_AUTO_FAIL_TIMES = 3;

	/**
	 * Bound in onCreate and handed this activity; the login, mask and title code all reach the
	 * home buttons through it, so it must be set before onResume runs.
	 */
	private HomeViewController    homeViewController ;


	/**
	 * Credentials and login types shared between fullLogin, which fills them, and the background
	 * doInBackground methods of LoginTask and UserTypeLoginTask, which read them.
	 */
	String userNameForAutologin = "";
	String passwordForAutologin = "";
	String userTypeForAutologin = "";
	String subUserTypeForAutologin = "";
	/**
	 * Filled from the "key" element while checkLoginResult parses a pre-sign-in response.
	 */
	String keyForAutologin = "";

	/**
	 * Saved login status read by loginAction from the DAO; AutoLoginTask takes the "key" entry
	 * from it for its request.
	 */
	private Map<String,String> autoLoginMap;
	/**
	 * Set to true once AutoLoginTask confirms the saved key is still online.
	 */
	private boolean autoLogin=false;

	/**
	 * Closed and nulled in onPause and recreated in onResume, so every use first checks it for
	 * null; a task finishing while the activity is paused skips its DAO work.
	 */
	private SymeZaDaoHelper dao = null;

	private int autoLoginFailTimes = 0;

	private NotificationManager mNotificationManager;

	/**
	 * Holds the latest timer from disconnectSocketAfterSeveralMin so onResume can cancel a pending
	 * disconnect through stopDisconnectSocketTimer.
	 */
	private Timer disconnectSocketTimer;
	
	/**
	 * Created at most once per activity instance, so checkHasRequirementOrTask triggers the
	 * version check only on the first pass.
	 */
	private VersionControlService mVersionControlService;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Locks the home screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main);
        if(SymeZaUtil.isDebug) {
        	Log.e(TAG, "on create");
        	Log.e(TAG, "android os version : " + SymeZaUtil.getAndroidOsVersion() + "============> " + android.os.Build.VERSION.SDK_INT );
        }
		// 初始化 DAO
        this.dao = new SymeZaDaoHelper(this.getBaseContext());
    
        // The controller gets a back-reference to this activity so its own buttons can call back
        // into it.
        homeViewController = (HomeViewController) this.findViewById(R.id.home_view_id);
        homeViewController.setmSymeZa(this);
        // The background service is started on every create, independent of login state.
        startService(new Intent(getApplicationContext(), BackgroundService.class));
        //获取通讯录
        if(SymeZaUtil.isAuthenticationTaxi() == false)
        {
        	//弹出是否显示通讯录的提示框
        	showcontacts();
        }

	}
	
	/**
	 * Shows the contacts prompt only when a user model already exists and ShowContactsAlertService
	 * reports that an alert is due. The positive button carries the "no" label and only dismisses;
	 * the negative button carries the "yes" label and opens ShowContactsActivity.
	 */
	private void showcontacts() {

    	if(SymeZaUtil.userModel!=null)
    	{

    		// The alert service is given this activity before isAlert is asked.
    		ShowContactsAlertService s=new ShowContactsAlertService();
    		s.setMSymeZa(SymeZa.this);
    		boolean isalert=s.isAlert();
    		if(isalert) {
    			AlertDialog dialog = new AlertDialog.Builder(SymeZa.this)
    		      	 .setTitle(R.string.prompt)
    		         .setMessage(R.string.recommend_alert_mes)
    		         .setPositiveButton(R.string.recommend_alert_no_button_text, new DialogInterface.OnClickListener(){
    		            @Override
    		            public void onClick(DialogInterface dialog, int which) {
    		              //不要
    		            }
    		         })
    		         .setNegativeButton(R.string.recommend_alert_yes_button_text, new DialogInterface.OnClickListener(){
    		            @Override
    		            public void onClick(DialogInterface dialog, int which) {
    		            	//显示通讯录
    		            	Intent i=new Intent(getApplicationContext(),ShowContactsActivity.class);
    		            	startActivity(i);
    		           }
    		         }).create();
    		      dialog.show();
    		}
    	}
	
	}

	/**
	 * Registers the taxi auto-work broadcast once per process: StaticUtil.amForTaxi doubles as the
	 * guard, so later resumes skip this block. The trigger time 2 * 60 * 1000 is an absolute RTC
	 * value (120,000 ms after the epoch), which is already past, so the first broadcast goes out
	 * at once and then repeats.
	 */
	private void initAlarm(Context context) {
		if(StaticUtil.amForTaxi == null){
			
			if(SymeZaUtil.isDebug) {
				Log.e(TAG, "initAlarm");
			}
			// 立刻启动
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForTaxi = am;
			Intent intent = new Intent("com.symeza.symeza.cn_wuhuchuzuche.taxiautowork");
			if (android.os.Build.VERSION.SDK_INT > 7) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// FLAG_CANCEL_CURRENT drops any existing pending intent with the same action and
			// request code 0 and replaces it with this one.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Repeat interval 5 * 60 * 1000 = 300,000 ms, i.e. every five minutes.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 2 * 60 * 1000, 5 * 60 * 1000, sender);
			LogRequestService.sendLogRequest("SymeZa activity initAlarm called");
		} 
	}
	
	/**
	 * Same once-per-process pattern as initAlarm, guarded by StaticUtil.amForRider, for the
	 * rider-news broadcast.
	 */
	private void initAlarmForRider(Context context) {
		if(SymeZaUtil.isDebug) {
			Log.i(TAG, "initAlarmForRider");
		}
		if(StaticUtil.amForRider == null){
			
			if(SymeZaUtil.isDebug) {
				Log.i(TAG, "initAlarmForRider");
			}
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForRider = am;
			Intent intent = new Intent("com.symeza.symeza.cn_wuhuchuzuche.alarm.ridernews");
			if (android.os.Build.VERSION.SDK_INT > 7) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Absolute trigger 60,000 ms after the epoch fires immediately; the interval 72 * 60 *
			// 60 * 1000 = 259,200,000 ms (three days) still fits in an int.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 1 * 60 * 1000, 72 * 60 * 60 * 1000, sender);
			
		} 
	}
	
	/**
	 * Same once-per-process pattern, guarded by StaticUtil.amForDriver, for the driver-order
	 * broadcast.
	 */
	private void initAlarmForDriver(Context context) {
		if(SymeZaUtil.isDebug) {
			Log.i(TAG, "initAlarmForDriver");
		}
		if(StaticUtil.amForDriver == null){
			if(SymeZaUtil.isDebug) {
				Log.i(TAG, "start driver alarm");
			}
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.amForDriver = am;
			Intent intent = new Intent("com.symeza.symeza.cn_wuhuchuzuche.alarm.driverorder");
			if (android.os.Build.VERSION.SDK_INT > 7) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Repeats every 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. two hours, after an immediate
			// first broadcast.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 1 * 60 * 1000, 2 * 60 * 60 * 1000, sender);
			
		} 
	}

	/**
	 * 自动登录逻辑
	 */
	private void loginAction() {
		// Chooses the login path from the saved status. A missing emailEncoded or a userId of "0"
		// means no reusable session, so it falls back to fullLogin with stored credentials.
		// Otherwise it shows the connecting overlay and lets AutoLoginTask verify the saved key.
		if(this.dao != null) {
			autoLoginMap = this.dao.getLoginStatus();
			if(StringUtil.isEmpty(autoLoginMap.get("emailEncoded")) || "0".equals(autoLoginMap.get("userId"))) {
				// 第一次进入 使用用户名密码 登录
				fullLogin();
			} else {
				// 可以自动登录
				this.homeViewController.changeConnectingDisplayStatus(true);
				AutoLoginTask task = new AutoLoginTask();
				task.execute("");
			}
		}
	}

	/**
	 *  使用保存的用户名密码登录
	 */
	private void fullLogin() {
		// Proceeds only when both a user name and a password are stored. The preference defaults
		// are "n" for the flag and "1" for both types. Only an isAutologin value of exactly "y"
		// starts LoginTask; any other value, or missing credentials, returns the home view to the
		// logged-out state.
		if(this.dao != null) {
			Map<String, String> userInfo = this.dao.getUserInfo();
			if(userInfo != null && !StringUtil.isEmpty(userInfo.get("userName")) && !StringUtil.isEmpty(userInfo.get("password"))) {
				userNameForAutologin = userInfo.get("userName");
				passwordForAutologin = userInfo.get("password");
				this.homeViewController.changeConnectingDisplayStatus(true);
				String isAutoLogin = "";
				SharedPreferences sp = this.getApplicationContext().getSharedPreferences("autologin_shared_pre", MODE_PRIVATE);
				try {
					isAutoLogin = sp.getString("isAutologin", "n");
					userTypeForAutologin = sp.getString("usertype", "1");
					subUserTypeForAutologin = sp.getString("subusertype", "1");
				} catch(Exception e) {
					Log.e(TAG, "read auto login shared pre error", e);
				}
				if(SymeZaUtil.isDebug) {
					Log.e(TAG, "isAutoLogin : " + isAutoLogin);
					Log.e(TAG, userTypeForAutologin);
					Log.e(TAG, subUserTypeForAutologin);
					Log.e(TAG, userNameForAutologin);
				}
				if(!StringUtil.isEmpty(isAutoLogin) && !"n".equals(isAutoLogin)) {
					if("y".equals(isAutoLogin)) {
						LoginTask task = new LoginTask();
						task.execute(1);
					} else {
						hiddenMask();
					}
				}else {
					hiddenMask();
				}
			} else {
				hiddenMask();
			}
		}
	}
	
	
	
	/**
	 * 检查登录结果
	 */
	private boolean checkLoginResult(String result) {
		// Parses the pre-sign-in XML. The first start tag must be User, and that creates a fresh
		// global UserModel with the entered user name as email. Any other first tag, such as
		// Messages, stops parsing with false. Later tags fill userID, vehicleType, verified and
		// the auto-login key. For example,
		// <User><versionNumber>1.0</versionNumber><userID>42</userID></User> returns true with
		// userId 42, while a versionNumber of "2.0" turns the result back to false.
		boolean resultB = false;
		if(StringUtil.isEmpty(result)) {
			return resultB;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			int event = parser.getEventType();
			boolean hasError = false;
			boolean findFirstUser = false;
			// Parsing ends at the end of the document or as soon as hasError is set, so tags after
			// a rejected first element or bad version are ignored.
			while(event != XmlPullParser.END_DOCUMENT && !hasError) {
				switch(event) {
					case XmlPullParser.START_TAG:
						if(!findFirstUser) {
							findFirstUser = true;
							if("User".equals(parser.getName())) {
								// Replaces the shared static model; every later branch writes into
								// this new instance.
								SymeZaUtil.userModel = new UserModel();
								SymeZaUtil.userModel.setEmail(userNameForAutologin);
								resultB = true;
							}else if("Messages".equals(parser.getName())) {
								hasError = true;
							}else {
								hasError = true;
							}
						} else {
							if("versionNumber".equals(parser.getName())){
								// nextText consumes the element's text and moves the parser to its
								// end tag before the next call to next.
								String s = parser.nextText();
								if(!"1.0".equals(s)) {
									hasError = true;
									resultB = false;
								}
							}
							if("userID".equals(parser.getName())) {
								SymeZaUtil.userModel.setUserId(parser.nextText());
							}
							if("vehicleType".equals(parser.getName())) {
								String v = parser.nextText();
								if(!StringUtil.isEmpty(v)) {
									SymeZaUtil.userModel.setVehicleType(v);
								}
							}
							if("readAgreement".equals(parser.getName())){
								if(!"1".equals(parser.nextText())) {
								}
							}
							if("key".equals(parser.getName())) {
								keyForAutologin = parser.nextText();
							}
							if("verified".equals(parser.getName())) {
								SymeZaUtil.userModel.setVerified(parser.nextText());
							}
						}
						break;
					default:
						break;
				}
				event = parser.next();
			}
		}catch(Exception e) {
			// A parse exception is only logged; the method returns whatever resultB had reached
			// before the failure.
			Log.e(TAG, "Parse xml fail : ", e);
		}
		return resultB;
	}

	/**
	 * 启动socket service
	 */
	private void startCoreService() {
		// Records the login type before starting the socket service; see saveLoginCommonType.
		if(SymeZaUtil.isDebug) {
			Log.i(TAG, "startCoreService");
		}
		
		saveLoginCommonType();

		
		Intent intent = new Intent(this.getApplicationContext(), CoreService.class);
		this.startService(intent);
		
	}
	
	public void startSynContactes() {
	}
	
	/**
	 * Writes a fixed marker under "lastlogintypekey" in the "lastlogintypefile" preferences;
	 * commit writes synchronously before CoreService starts.
	 */
	private void saveLoginCommonType() {
		SharedPreferences sp = this.getApplicationContext().getSharedPreferences("lastlogintypefile", MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("lastlogintypekey", "lastloginbycommonkey");
			editor.commit();
		}catch(Exception e) {
			Log.e(TAG, "sp edit putstring");
		}
	}
	
	/**
	 * 判断 updateLocation 的上次执行时间
	 * 是否在指定的时间内
	 * 
	 * 若在这个时间内 半小时后断开连接
	 * 若不在这个时间内 立即断开连接
	 */
	private  void stopCoreService() {
		// If the update-location loop ran less than 20 minutes ago, stopping is postponed by
		// another 30-minute timer instead of stopping now. Example: a last run 5 minutes ago gives
		// 5 < 20, so it reschedules. A run 25 minutes ago stops CoreService at once. The timer
		// callback calls this method again, so the check repeats every 30 minutes until the loop
		// goes stale.
		if((new Date()).getTime()- StaticUtil.lastTimeOfUpdateLocationLoopExecute < MAX_NO_UPDATE_TIME) {
			this.disconnectSocketAfterSeveralMin(30);
		}else {
			Intent intent = new Intent(this.getApplicationContext(), CoreService.class);
			this.stopService(intent);
		}
		
	}
	
	/**
	 * Each call creates a new non-daemon Timer and stores it in disconnectSocketTimer. The delay
	 * is minutes * 60 * 1000, e.g. 30 gives 1,800,000 ms. The task runs on the Timer thread, not
	 * the UI thread.
	 */
	private void disconnectSocketAfterSeveralMin(int minutes) {
		disconnectSocketTimer = new Timer(false);
		disconnectSocketTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				//stop socket connection
				stopCoreService();
			}
		}, minutes * 60 * 1000);
	}
	
	/**
	 * Cancels the pending disconnect and purges its queue; onResume calls this so returning to the
	 * screen keeps the socket service alive.
	 */
	private void stopDisconnectSocketTimer() {
		if(disconnectSocketTimer != null) {
			disconnectSocketTimer.cancel();
			disconnectSocketTimer.purge();
		}
	}

	/**
	 * Post-processes a sign-in response on the full-login path.
	 * LoginResultParseUtil.parseLoginResult returns true for an error, which resets the home view.
	 * On success, app info is saved, city and state are cached, and auto-login is stored as type 2
	 * for drivers or type 1 otherwise. The error flag is returned so UserTypeLoginTask can stop
	 * early.
	 */
	private boolean checkSelectSubUsertypeResultForAutoLogin(String result) {
		boolean hasError = LoginResultParseUtil.parseLoginResult(result);
		if(hasError) {
			hiddenMask();
		}else {
			savekillprocess();
			saveappinfo();
			// The location is cached in "userlocationfile" only when both state and city are
			// non-empty, so a partial location never overwrites a stored pair.
			if(!StringUtil.isEmpty(SymeZaUtil.userModel.getState()) && !StringUtil.isEmpty(SymeZaUtil.userModel.getCity())) {
				SharedPreferences sp = getSharedPreferences("userlocationfile", 0);
				if(sp != null) {
					SharedPreferences.Editor editor = sp.edit();
					if(editor != null) {
						try {
							editor.putString("city", SymeZaUtil.userModel.getCity());
							editor.putString("state", SymeZaUtil.userModel.getState());
							editor.commit();
						}catch(Exception e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
			}
			if(2 == SymeZaUtil.userModel.getUserType()) {
				this.saveAutoLogin(2);
			}else {
				this.saveAutoLogin(1);
			}
		}
		return hasError;
	}
		
	/**
	 * 显示蒙版
	 */
	private void showMask() {
		this.homeViewController.changeConnectingDisplayStatus(true);
	}
	
	/**
	 * 关闭蒙版
	 */
	private void hiddenMask() {
		// Hiding the mask goes through notLogin, which also restores the logged-out button layout.
		this.notLogin();
	}

	
	/**
	 * 使用在线状态检查返回的登录信息登录
	 */
	private void startLocalAutoLogin(String result) {
		// The online-status response has the same shape as a sign-in result, so it is fed through
		// the same parser.
		this.checkSelectSubUsertypeResult(result);
	}
	
	/**
	 * 使用userType 重新登录时 的 返回结果
	 */
	private void checkSelectSubUsertypeResult(String result) {
		// A fresh model is installed before parsing so parseLoginResult fills a clean instance.
		// registerStep "2" resumes registration at the phone step and "3" at the vehicle step. "0"
		// switches to the logged-in buttons and, when parsing succeeded, saves the auto-login
		// type. Any other step changes nothing here.
		SymeZaUtil.userModel = new UserModel();
		boolean hasError = LoginResultParseUtil.parseLoginResult(result);
	   if (SymeZaUtil.userModel != null ) {
		   savekillprocess();
			saveappinfo();
			if("2".equals(SymeZaUtil.userModel.getRegisterStep())) {
				addInfo(1);
			}else if("3".equals(SymeZaUtil.userModel.getRegisterStep())) {
				addInfo(2);
			}else if("0".equals(SymeZaUtil.userModel.getRegisterStep())) {
				this.changeForLoginSuccess();
				if(!hasError) {
					if(2 == SymeZaUtil.userModel.getUserType()) {
						this.saveAutoLogin(2);
					}else {
						this.saveAutoLogin(1);
					}
				}
			}
	   }
		
		
	}
	
	/**
	 * 成功登录后 更新按钮显示
	 */
	private void changeForLoginSuccess() {
		
			// Logged-in layout: About is hidden. A vehicleType of "0" shows log-off instead of the
			// role switch; any other value shows the switch. The switch image follows user type 2
			// (driver) or anything else (rider).
			this.homeViewController.getAbout().setVisibility(View.INVISIBLE);
			if("0".equals(SymeZaUtil.userModel.getVehicleType())) {
				this.homeViewController.getLogoffbtn().setVisibility(View.VISIBLE);
				this.homeViewController.getmSwitchBtn().setVisibility(View.INVISIBLE);
			}else{
				this.homeViewController.getmSwitchBtn().setVisibility(View.VISIBLE);
				this.homeViewController.getLogoffbtn().setVisibility(View.INVISIBLE);
			}
			if(SymeZaUtil.userModel.getUserType() == 2) {  //driver
				this.homeViewController.getmSwitchBtn().setBackgroundResource(R.drawable.driver_switch);
			}else { //rider
				this.homeViewController.getmSwitchBtn().setBackgroundResource(R.drawable.rider_switch);
			}
			
	}
	
	
	/**
	 * 如果有进行中的任务或者约车 跳转到对应的页面
	 * 否则检查版本更新和手机号码
	 */
	private void checkHasRequirementOrTask() {
		// Routing order: an active V2 task wins, then an open requirement, and only when neither
		// exists does it run the version check and phone validation. Task status "0", "1" or "2"
		// opens the waiting-for-driver map and "5" opens the rating screen. For example, status
		// "3" opens nothing.
		if(!StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskID())) { //有任务
			if(!StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskStatus())) {
				if("0".equals(SymeZaUtil.userModel.getV2TaskStatus()) 
						|| "2".equals(SymeZaUtil.userModel.getV2TaskStatus())
							|| "1".equals(SymeZaUtil.userModel.getV2TaskStatus())) { //等待车主接受
					Intent i = new Intent(this.getApplicationContext(),RealTimeRiderWaittingDriverMapActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(i);
				}else if("5".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
					Intent i=new Intent(this.getApplicationContext(),RealTimeRiderRateForDriverActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(i);
				}
			}
			
		}else if(!StringUtil.isEmpty(SymeZaUtil.userModel.getRequirementID())){// 有约车 
			Intent intent = new Intent(this.getApplicationContext(), RealTimeRiderWaitingGrabedMapActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}else{  //启动升级程序
			// Guards the version check so repeated logins in the same activity do not start it
			// twice.
			if(mVersionControlService == null){
				mVersionControlService = new VersionControlService();
				mVersionControlService.activity = this;
				mVersionControlService.checkVersion();
			}
			validateWrongNumber();
		}
	}
	
	/**
	 * Sends the user to the phone-change screen with the WRONG_PHONE marker when the model flags
	 * the number. Then, unless the app is in authentication-taxi mode, it relabels the two home
	 * entries for user type 2 or 1. Other types keep the current labels.
	 */
	private void validateWrongNumber(){
		//validate wrong number if exist or not
		if(SymeZaUtil.userModel.isNeedChangePhone()){
			Intent intent = new Intent(this.getApplicationContext(),MoreChangePhoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("CHANGE_PHONE", "WRONG_PHONE"); //error phone number
			this.startActivity(intent);
		}
		
		//显示用户登陆的状态
		if(!SymeZaUtil.isAuthenticationTaxi()) {
			if(SymeZaUtil.userModel.getUserType()==2) {  //车主
				homeViewController.getRealtimecallcarmes().setText(R.string.real_time_driver_main_title_text);
				homeViewController.getAppointcallcarmes().setText(R.string.order_taxi_for_driver_title_text);
			}else if(SymeZaUtil.userModel.getUserType()==1) {
				homeViewController.getRealtimecallcarmes().setText(R.string.real_time_taxi_title);
				homeViewController.getAppointcallcarmes().setText(R.string.order_car_title);
			}
		}
		
	}
	
	
	/**
	 * Logged-out layout: connecting overlay off, About visible, log-off and role-switch buttons
	 * hidden.
	 */
	public void notLogin() {
		this.homeViewController.changeConnectingDisplayStatus(false);
		this.homeViewController.getAbout().setVisibility(View.VISIBLE);
		this.homeViewController.getLogoffbtn().setVisibility(View.INVISIBLE);
		this.homeViewController.getmSwitchBtn().setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Copies identity fields from the logged-in model into a new shared JoinInModelV2 so the
	 * registration screens can continue. The name is first and last joined by one space, e.g. "Li"
	 * and "Wei" give "Li Wei". Type 1 opens the phone step and type 2 the vehicle step.
	 */
	private void addInfo(int type) {
		// 设置 JoinIn模型
		SymeZaUtil.joininModelV2 = new JoinInModelV2();
		SymeZaUtil.joininModelV2.mUserId = SymeZaUtil.userModel.getUserId();
		SymeZaUtil.joininModelV2.mConturyCode = SymeZaUtil.userModel.getPhoneCountryCode();
		SymeZaUtil.joininModelV2.mEmailAddress = SymeZaUtil.userModel.getEmailEncoded();
		SymeZaUtil.joininModelV2.mKey = SymeZaUtil.userModel.getKey();
		SymeZaUtil.joininModelV2.mName = SymeZaUtil.userModel.getFirstName() + " " + SymeZaUtil.userModel.getLastName();
		SymeZaUtil.joininModelV2.mRegisterStep = SymeZaUtil.userModel.getRegisterStep();
		SymeZaUtil.joininModelV2.mPhone = SymeZaUtil.userModel.getPhone();
		if(type == 1) {
			Intent intent = new Intent(this.getApplicationContext(), JoinInSecondStepPhoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}else if(type == 2) {
			Intent intent = new Intent(this.getApplicationContext(), JoinInThirdStepVehicleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
	}

	/**
	 * Returns true and starts the map manager when the GPS provider is enabled. Otherwise it shows
	 * a warning and returns false at once, so onResume skips login. The dialog's OK opens system
	 * settings and finishes this activity.
	 */
	private boolean checkGPSSetting(){ 
		LocationManager alm = (LocationManager)this.getSystemService( Context.LOCATION_SERVICE ); 

		if ( alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){ 

		    ((SymeZaApplication)getApplication()).getmBMapMager().start(); 
		    return true; 
		} 
		else{ 
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.warning);
			builder.setMessage(R.string.gps_warnging_label);
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS); 
			    	SymeZa.this.startActivityForResult(intent,0); 
			    	SymeZa.this.finish();
				}
			});
			builder.create().show();
		    return false; 
		} 
	} 
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Order matters. The map manager is re-initialised and notifications are cleared first,
		// and the title timer starts. The DAO, closed in onPause, is recreated before loginAction
		// can read it. Everything login-related waits behind the GPS check.
		super.onResume();
		((SymeZaApplication)getApplication()).reInitBMapManager();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        this.startChangeTitleTimer();
        if(this.dao == null) {
    		this.dao = new SymeZaDaoHelper(getApplicationContext());
    	}
        if(checkGPSSetting()){
        	this.startService(new Intent(this.getApplicationContext(),GPSService.class));
	
			//刷新到登录前状态
	        notLogin();
	        // Cancels the disconnect scheduled by onPause before logging in again.
	        stopDisconnectSocketTimer();
	        this.loginAction();
	        // Stamps the update-location time to now, so stopCoreService's 20-minute test starts
	        // from this resume.
	        StaticUtil.lastTimeOfUpdateLocationLoopExecute = (new Date()).getTime();
	        initAlarm(getApplicationContext());
	        initAlarmForRider(getApplicationContext());
	        initAlarmForDriver(getApplicationContext());
        }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {	
		// Stops the title timer, resets the auto-login failure count, closes and drops the DAO,
		// and stops the GPS service. A verified taxi driver (type 2, vehicleType "7", verified
		// "1") finishes this activity. Any other logged-in user gets a socket disconnect scheduled
		// 30 minutes out. With no user model, nothing is scheduled.
		super.onPause();
		this.stopChangeTitleTimer();
		autoLoginFailTimes = 0;
		try {
			if(this.dao != null) {
				this.dao.close();
				this.dao = null;
			}
		}catch(Exception e) {
			Log.e(TAG, "close db error : ", e);
		}
		this.stopService(new Intent(this.getApplicationContext(),GPSService.class));
		if(SymeZaUtil.userModel!=null) {
			if(2==SymeZaUtil.userModel.getUserType() && 
					"7".equals(SymeZaUtil.userModel.getVehicleType()) &&
						"1".equals(SymeZaUtil.userModel.getVerified())) {
				finish();
			}else {
				this.disconnectSocketAfterSeveralMin(30);
			}
		}
		
	}
	
	/**
	 * 切换用户类型时 更新保存的登录状态和自动登录类型
	 */
	public void changeLoginStatusForSwitchUserType() {
		// Stores the opposite role for the next login: a current driver (type 2) is saved as type
		// 1, and anyone else as type 2. The sub-type is 1 and the email is left blank. The
		// auto-login preference is flipped the same way, and any open socket is disconnected so it
		// reconnects under the new role.
		if(SymeZaUtil.userModel != null) {
			if(this.dao != null) {
				if(SymeZaUtil.userModel.getUserType()==2) { //切换到乘客
					this.dao.saveLoginStatusWithUserId(SymeZaUtil.userModel.getUserId(),
							"",SymeZaUtil.userModel.getKey(),String.valueOf(1),String.valueOf(1));
				}else { //切换到车主
					this.dao.saveLoginStatusWithUserId(SymeZaUtil.userModel.getUserId(),
							"",SymeZaUtil.userModel.getKey(),String.valueOf(2),String.valueOf(1));
				}
			}
			if(2 == SymeZaUtil.userModel.getUserType()) { //切换到乘客
				this.saveAutoLogin(1);
			}else { //切换到车主
				this.saveAutoLogin(2);
			}
			if(CoreService.socketStatic != null) {
				CoreService.socketStatic.disconnect();
			}
		}
	}
	/**
	 * Periodic timer driving the home title refresh; replaced on each resume and cancelled on
	 * pause.
	 */
	private Timer mChangeTitleTimer;
	/**
	 * The callback runs on the thread that created the activity, so the Timer thread only posts
	 * messages and all text changes happen here. A saved product name from "appinfofile" takes
	 * precedence. Without one, the fixed title is set and isEnglishTitle toggles on each tick.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("appinfofile", MODE_PRIVATE);
			String productname=sharedPreferences.getString("appinfoproductname", "");
			if(!StringUtil.isEmpty(productname))
			homeViewController.getHometitle().setText(productname);
			else{
			if(isEnglishTitle) {
				homeViewController.getHometitle().setText("芜湖出租车");
			}else {
				homeViewController.getHometitle().setText("芜湖出租车");
			}
			isEnglishTitle = !isEnglishTitle;
			}
			return false;
		}});
	
	private boolean isEnglishTitle = true;
	/**
	 * Stops any earlier timer first so resumes do not stack timers. The first tick comes after
	 * 1,000 ms and then every 6,000 ms.
	 */
	private void startChangeTitleTimer() {
		this.stopChangeTitleTimer();
		isEnglishTitle = true;
		
		mChangeTitleTimer = new Timer();
		mChangeTitleTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}}, 1000, 6 * 1000);
	}
	
	private void stopChangeTitleTimer() {
		if(mChangeTitleTimer != null) {
			mChangeTitleTimer.cancel();
			mChangeTitleTimer.purge();
		}
	}
	
	/**
	 * 保存自动登录的类型
	 */
	private void saveAutoLogin(int type){
		// Writes the values fullLogin reads back: isAutologin "y", usertype set to the given type,
		// and subusertype "1". The vehicle type and operating-certificate flag follow the current
		// model's user type, not the type argument. A driver switching to rider calls this with 1
		// but still stores the vehicle type. operating_cert is "y" only when isOperatingVehicle is
		// "1".
		SharedPreferences sp = this.getApplicationContext().getSharedPreferences("autologin_shared_pre", MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("isAutologin", "y");
			editor.putString("usertype", String.valueOf(type));
			editor.putString("subusertype", String.valueOf(1));
			if(2 == SymeZaUtil.userModel.getUserType()) {
				editor.putString("vehicletype", SymeZaUtil.userModel.getVehicleType());
				if("1".equals(SymeZaUtil.userModel.getIsOperatingVehicle())) {
					editor.putString("operating_cert", "y");
				}else {
					editor.putString("operating_cert", "n");
				}
			}else{
				editor.putString("vehicletype", "");
				editor.putString("operating_cert", "n");
			}
			editor.commit();
		}catch(Exception e) {
			Log.e(TAG, "save autologin shared preferences error : ", e);
		}
	}
	

	/**
	 * 异步登录
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, String> {
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Integer... params) {
			// An empty result stands for a non-200 status or any exception; onPostExecute then
			// takes the non-error branch, where checkLoginResult rejects it.
			String result = "";
			String emailEncoded = SymeZaUtil.encrypt(userNameForAutologin);
			String passwordEncoded = SymeZaUtil.encrypt(passwordForAutologin);
			
			// Pre-sign-in request with the encrypted user name and password as a UTF-8 form body,
			// 30-second connect and read timeouts, and the connection manager shut down in
			// finally.
			HttpPost postRequest = new HttpPost(SymeZaUtil.appUrl + "/preSignInNew.do?");
			//set up no-cache in order to prevent from cache effect
			postRequest.setHeader("Cache-Control", "no-cache");
			
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("userName", emailEncoded));
			paramsList.add(new BasicNameValuePair("password", passwordEncoded));
			paramsList.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			HttpClient httpClient = null;
			try {
				postRequest.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
				
				httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(postRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			}catch(Exception e) {
				Log.e(TAG, "Login fail : ", e);
			} finally {
		        if (httpClient != null) httpClient.getConnectionManager().shutdown();
		    }
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(SymeZaUtil.isDebug) {
				Log.e("LoginController", "login result : " + result);
			}
			// 检查 登录结果
			if(result.indexOf("<Error>") > 0) {
				String errorinfo = "";
				// 显示错误提示信息
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int event = parser.getEventType();
					while(event != XmlPullParser.END_DOCUMENT) {
						switch(event) {
						case XmlPullParser.START_TAG:
							if("errorInfo".equals(parser.getName())) {
								errorinfo = parser.nextText();
							}
							break;
						default:
							break;
						}
						event = parser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!"".equals(errorinfo)) {
					showAlertWithMessage(errorinfo);
				} else {
					showTimeoutOrSystemError();
				}
				hiddenMask();
			}else {
				//检查 登录结果
				if(checkLoginResult(result)) {
					if(SymeZa.this.dao != null) {
						SymeZa.this.dao.saveUserInfo(userNameForAutologin, passwordForAutologin);
						UserTypeLoginTask task = new UserTypeLoginTask();
						task.execute(1);
					}
				} else {
					hiddenMask();
				}
			}
		}
	}
	
	/**
	 * 使用user type 重新登录 免登录 直接进入车主或者乘客页面
	 */
	private class UserTypeLoginTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String result = "";
			// Full sign-in request. It carries the encrypted credentials, locale, GMT timezone,
			// client and OS versions and logonType 1, with 40-second timeouts.
			HttpPost post = new HttpPost(SymeZaUtil.appUrl + "/signIn.do");
			//set up no-cache in order to prevent from cache effect
			post.setHeader("Cache-Control", "no-cache");
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("userName", SymeZaUtil.encrypt(userNameForAutologin)));
			paramsList.add(new BasicNameValuePair("password", SymeZaUtil.encrypt(passwordForAutologin)));
			paramsList.add(new BasicNameValuePair("language", "zh_CN"));
			paramsList.add(new BasicNameValuePair("timezone", DateUtil.getTimezoneWithGMT()));
			paramsList.add(new BasicNameValuePair("clientOs", "android"));
			paramsList.add(new BasicNameValuePair("clientVersion", SymeZaUtil.getClientAppVersion()));
			paramsList.add(new BasicNameValuePair("clientOsVersion", SymeZaUtil.getAndroidOsVersion()));
			paramsList.add(new BasicNameValuePair("logonType", "1"));

			// A verified taxi account signs in with type 2 and module 1 regardless of the saved
			// preference. Every other account uses the types fullLogin read from
			// "autologin_shared_pre". The model was just filled by checkLoginResult.
			if("7".equals(SymeZaUtil.userModel.getVehicleType())
					&& "true".equals(SymeZaUtil.userModel.getVerified())) {
				paramsList.add(new BasicNameValuePair("signType", String.valueOf(2)));
				paramsList.add(new BasicNameValuePair("module", String.valueOf(1)));
			}else {
				paramsList.add(new BasicNameValuePair("signType", userTypeForAutologin));
				paramsList.add(new BasicNameValuePair("module", subUserTypeForAutologin));
			}
			HttpClient httpClient = null;
			try {
				post.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 40 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 40 * 1000);
				httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(post);
				if(httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			}catch(Exception e)  {
				Log.e(TAG, "select usertype login fail : ", e);
			} finally {
		        if (httpClient != null) httpClient.getConnectionManager().shutdown();
		    }
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The overlay is cleared before anything else. An empty result leaves the screen in
			// that state with no further action.
			SymeZa.this.homeViewController.changeConnectingDisplayStatus(false);
			if(SymeZaUtil.isDebug) {
				Log.e(TAG, "Select sub user result : " + result);
			}
			if(!StringUtil.isEmpty(result)) {
				// A parse error has already reset the view inside the check, so processing stops
				// here.
				if(checkSelectSubUsertypeResultForAutoLogin(result)) {
					return;
				}
				if(SymeZa.this.dao != null) {
					// Saving the user id, encoded email and key lets the next loginAction take the
					// AutoLoginTask path instead of a full login.
					SymeZa.this.dao.saveLoginStatusWithUserId(SymeZaUtil.userModel.getUserId(), 
							SymeZaUtil.userModel.getEmailEncoded(), SymeZaUtil.userModel.getKey(), 
							String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
				if(SymeZaUtil.userModel != null && !StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
					if(SymeZa.this.dao != null) {
						Map<String,String> map = SymeZa.this.dao.getUserSetting();
						String measure = map.get("distMeasure");
						String currency= map.get("currency");
						if(SymeZaUtil.isDebug){
							Log.i(TAG, "currency ： " + currency);
						}
						
						// Missing user settings fall back to distance measure 1 and currency 0.
						if(StringUtil.isEmpty(measure)){
							SymeZaUtil.userModel.setDefaultDistMeasure(1);
						}else{
							SymeZaUtil.userModel.setDefaultDistMeasure(Integer.valueOf(measure));
						}
						if(StringUtil.isEmpty(currency)){
							SymeZaUtil.userModel.setDefaultCurrency(0);
						}else{
							SymeZaUtil.userModel.setDefaultCurrency(Integer.valueOf(currency));
						}
						SymeZa.this.changeForLoginSuccess();
						if(2 == SymeZaUtil.userModel.getUserType()) {
							// A verified taxi driver goes to the taxi main screen, with or without
							// the event variant, and this activity finishes. Other drivers start
							// the socket service and validate their phone. Riders start the socket
							// service and are routed by checkHasRequirementOrTask.
							if("7".equals(SymeZaUtil.userModel.getVehicleType())
									&& "1".equals(SymeZaUtil.userModel.getVerified())) {
								Intent intent = new Intent();
								if(SymeZaUtil.userModel.getIsShowEvent().equals("false")) {
									intent.setClass(SymeZa.this.getApplicationContext(), TaxiMainActivity.class);
								}else {
									intent.setClass(SymeZa.this.getApplicationContext(), TaxiMainHaseventActivity.class);
								}
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SymeZa.this.startActivity(intent);
								SymeZa.this.finish();
							} else{
								SymeZa.this.startCoreService();
								SymeZa.this.validateWrongNumber();
							}
						}else {
							SymeZa.this.startCoreService();
							SymeZa.this.checkHasRequirementOrTask();
						}
					}
				 }else {
					 hiddenMask();
				 }
				}
		    }
		}
	}
	
	private class AutoLoginTask extends AsyncTask<String, Integer, String> {
		
		/* 
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
			// Checks the saved key with a GET to the online-status endpoint with a 10-second
			// timeout. A non-200 status or an exception leaves the result empty.
			String result = "";
			
			HttpClient httpClient = null;
			try {
				HttpGet get = new HttpGet(SymeZaUtil.appUrl + "/checkUserOnlineStatusNew.do?key=" + URLEncoder.encode(autoLoginMap.get("key")));
				get.setHeader("Cache-Control", "no-cache");
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
				
				httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(get);
				if(httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch(Exception e) {
				Log.e(TAG, "auto login fail : ", e);
			} finally {
		        if (httpClient != null) httpClient.getConnectionManager().shutdown();
		    }
			if(SymeZaUtil.isDebug) {
				Log.e(TAG, "Auto login result checkUserOnlineStatus : " + result);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			SymeZa.this.homeViewController.changeConnectingDisplayStatus(false);
			// Each empty response counts as a failure. Below three failures it retries at once
			// with the overlay shown again. For example, the count goes 0→1 (retry), 1→2 (retry),
			// then 2→3 (dialog). The dialog's OK kills the whole process.
			if(StringUtil.isEmpty(result)) {
				autoLoginFailTimes ++;
				if(autoLoginFailTimes >= MAX_AUTO_FAIL_TIMES) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SymeZa.this);
					builder.setTitle(R.string.warning);
					builder.setMessage(R.string.auto_login_fail_tip);
					builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							android.os.Process.killProcess(android.os.Process.myPid());
							SymeZa.this.finish();
						}
					});
					builder.create().show();
				}else {
					//reautologin
					SymeZa.this.homeViewController.changeConnectingDisplayStatus(true);
					AutoLoginTask task = new AutoLoginTask();
					task.execute("");
				}
			} else {
				boolean hasError = false;
				boolean finalResultForCheckUserOnlineStatus = false;
				try {
					int event;
					boolean finalResultB = false;
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					event = parser.getEventType();
					boolean findFirstUser = false;
					
					// The key counts as online only when the first start tag is User and a userID
					// element appears somewhere after it. For example,
					// <User><userID>7</userID></User> gives true. A document without userID, or
					// with a different first tag, falls through to fullLogin.
					while (event != XmlPullParser.END_DOCUMENT && !hasError) {
						String s;
						switch (event) {
						case XmlPullParser.START_TAG:
							s = parser.getName();
							if (!findFirstUser) {
								if ("User".equals(s)) {
									findFirstUser = true;
								} else {
									finalResultB = false;
								}
							} else {
								if ("userID".equals(s)) {
									finalResultB = true;
								}
							}
							break;
						}
						event = parser.next();
					}
					finalResultForCheckUserOnlineStatus = finalResultB;
				} catch (Exception e) {
					Log.e(TAG, "parse xml error:", e);
				}
				if (hasError) {
					SymeZa.this.autoLoginFailTimes ++;
					AutoLoginTask task = new AutoLoginTask();
					task.execute("");
				} else {
					if (finalResultForCheckUserOnlineStatus) {
						SymeZa.this.autoLogin = true;
						// The same XML is reparsed into a fresh global model, so the role checks
						// below read the server's current values.
						SymeZa.this.startLocalAutoLogin(result);
						if(2 == SymeZaUtil.userModel.getUserType()) {
							if("7".equals(SymeZaUtil.userModel.getVehicleType())
									&& "1".equals(SymeZaUtil.userModel.getVerified())) {
								Intent intent = new Intent();
								if(SymeZaUtil.userModel.getIsShowEvent().equals("false")) {
									intent.setClass(SymeZa.this.getApplicationContext(), TaxiMainActivity.class);
								}else {
									intent.setClass(SymeZa.this.getApplicationContext(), TaxiMainHaseventActivity.class);
								}
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SymeZa.this.startActivity(intent);
								SymeZa.this.finish();
							}else {
								SymeZa.this.startCoreService();
								SymeZa.this.validateWrongNumber();
							}
						} else {
							SymeZa.this.startCoreService();
							SymeZa.this.checkHasRequirementOrTask();
						}
					} else {
						SymeZa.this.fullLogin();
					}
				}
			}
		}
	}
	
	/**
	 * @return the dao
	 */
	public SymeZaDaoHelper getDao() {
		// Returns null while the activity is paused, because onPause closes and drops the helper.
		return dao;
	}

	/**
	 * @param dao the dao to set
	 */
	public void setDao(SymeZaDaoHelper dao) {
		// Replaces the helper without closing the old one; onPause will close whichever instance
		// is set at that time.
		this.dao = dao;
	}
}
