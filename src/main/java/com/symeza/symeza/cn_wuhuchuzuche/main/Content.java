/*
 * Runs the app's main map screen: it inflates a layout holding a map, a tab bar and several
 * sub-controller views, and ties their lifecycle to the GPS service, the Baidu map manager and a
 * bound CoreService socket connection. Two Timer loops upload the user's position every 15
 * seconds. They send a "UUL" or "UULT" socket message when CoreService is bound and logged in, and
 * otherwise run an HTTP UpdateLocationTask guarded by the updateLocationDataReturned flag. The
 * general loop runs while the screen is in front. onPause stops it and starts the other loop only
 * for user type 2 with vehicle type "7", and otherwise schedules a socket disconnect ten minutes
 * later. On return, onResume runs AutoLoginTask, which asks the server whether the session is
 * still online and then either refreshes the shared userModel from the XML reply or sends the user
 * back to the SymeZa screen and kills the process.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.EmptyService;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPointResult;
import com.symeza.symeza.cn_wuhuchuzuche.base.VersionControlService;
import com.symeza.symeza.cn_wuhuchuzuche.contacts.SynContactsService;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.favoriteplace.FavoritePlaceDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.favoriteplace.FavoritePlaceData;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.WorkCarpoolMainController;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceMainController;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.OptionsMainController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideMapTouchDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.RealTimeDriverMainController;
import com.symeza.symeza.cn_wuhuchuzuche.taxtautowork.TaxiAutoWorkStaticValue;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.SocketCallbackInterface;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.SocketEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements four callback interfaces, but only LocationListener and ServiceConnection carry real
 * work here; the Baidu search callbacks at most log in debug mode and serverPushToClient is empty.
 */
public class Content extends BaseMapActivity implements LocationListener,
		MKSearchListener,ServiceConnection,SocketCallbackInterface {
	
	//添加新的现在打车的订单消息
	public static final String EVENT_NEW_REAL_TIME_TAXI = "com.symeza.symeza.cn_wuhuchuzuche.newrealtimetaxi";
	
	//添加新的现在叫车的订单消息
	public static final String EVENT_NEW_REAL_TIME_DRIVER = "com.symeza.symeza.cn_wuhuchuzuche.newrealtimedriver";
	
	//添加新的现在接单的订单消息
	public static final String EVENT_NEW_REAL_TIME_RIDER = "com.symeza.symeza.cn_wuhuchuzuche.newrealtimerider";
	
	//添加新的订单消息
	public static final String EVENT_NEW_RIDE_CALL = "com.symeza.symeza.cn_wuhuchuzuche.newridecall";
	
	//最大的出租车在线时间
	private static final long MAX_LIVE_TIME_FOR_TAXT = 1000*60*60*8;
	
	//出车后台上传位置的间隔时间
	private static final long TAXT_BACKGROUND_UPDATE_INTERNAL = 1000*15;
	
		
	//页面状态：0 未启动，1 暂停，2 运行
	public static int CONTENT_STATUS = 0;
	
	/**
	 * Static, so it outlives this activity instance; sendGetMyAddressRequest fills its province
	 * and city, and the general socket upload reads them as the "state" and "city" fields.
	 */
	public static MyAddressModel myAddressModel = new MyAddressModel();
	
	//Log标记
	private static final String TAG = "Content";

	private TextView tabbarFirstLabel;
	private TextView tabbarSecondLabel;
	private Button buttomMaskButton;
	private Button tabbarbutton1;
	private Button tabbarbutton2;
	private Button tabbarbutton3;
	private Button tabbarbutton4;
	private Button tabbarbutton5;
	private CharSequence[] colors;
	private CharSequence[] types;
	private ListView favoritePlaceListView;
	
	private Timer updateLocationTimerForTaxt;
	/**
	 * Shared static formatter with month, day and time but no year; updateLastTimeNotify uses it
	 * for the status-bar text.
	 */
	private static SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm:ss");
	//出租车的唤醒锁
	private PowerManager.WakeLock wakeLock;
	private OptionsMainController optionsMainController;
	
	private int lastTabbarIndex = 0;
	
	private TabbarListener tabbarListener;
	
	/**
	 * Passed as the permission argument of registerReceiver in onResume; a null permission there
	 * means broadcasters need no permission to reach the receiver.
	 */
	public static final String SOCKET_EVENT_PERMISSION = null;
	
	/**
	 * Registered in onResume and unregistered then nulled in onPause; the null check in onPause
	 * covers resumes that never registered it, such as when GPS is off or the activity returns
	 * with result code 10 or 11.
	 */
	private SocketEventReceiver socketEventReceiver = null;
	
	/**
	 * Set when the map-point result (request code 120507) arrives and cleared in onPause; while
	 * true, onResume hides the mask button instead of starting AutoLoginTask.
	 */
	private boolean isSelectMapPointFromActivity = false;
	
	//定位程序
	MKLocationManager mkLocationManager;
	LocationManager locationManager;
	
	
	private VersionControlService versionControlService=null;

	/**
	 * Opened in onCreate, closed and set to null in onPause and startSymeZaActi, and reopened
	 * lazily in onResume and onActivityResult, so it is null while the activity is paused.
	 */
	private SymeZaDaoHelper dao;
	private FavoritePlaceDaoHelper favoritePlaceDaoHelper;
	
	public Timer rideControllerGetArroundPersonTimer;
	
	/**
	 * Incremented by every location fix and set to 1 in debug mode; the general upload loop treats
	 * any value of 1 or more as a reason to upload.
	 */
	private int updateLocationTime;
	/**
	 * Built once in onCreate and reused by updateLastTimeNotify, which posts it under the fixed
	 * ID_NOTIFICATION so each update replaces the previous entry.
	 */
	public Notification notification;
	public NotificationManager notificationManager;
	private static final int ID_NOTIFICATION = 1;
	/**
	 * A non-daemon Timer; startUpdateLocation cancels it and creates a fresh one, because a
	 * cancelled Timer cannot schedule again.
	 */
	private Timer updateLocationTimer = new Timer(false);
	/**
	 * Counts ticks of the general loop that pass the movement test; on exactly the sixth one both
	 * persistence flags become true, and later counts leave them as they are.
	 */
	private int updateTimes;
	private boolean shouldPersistent = false;
	private boolean persistentRequest = false;
	/**
	 * Gate shared by both upload loops: it goes false just before an HTTP UpdateLocationTask runs,
	 * and while it is false every tick is skipped until something sets it true again through
	 * setUpdateLocationDataReturned, stopUpdateLocation or startUpdateLocationForTaxi.
	 */
	private boolean updateLocationDataReturned = true;
	/**
	 * Holds the request code of the last onActivityResult until onPause resets it to -1; onResume
	 * skips receiver registration and auto-login when it is 10 or 11.
	 */
	private int appResultCode = -1;
	private Intent resultData = null;
	/**
	 * True between onPause and the next onResume; onResume uses it to tell a return from
	 * background (auto-login path) from the first resume after onCreate (driver home info path).
	 */
	public boolean hasPaused = false;
	/**
	 * Lets onDestroy skip all teardown for an instance that finished in onCreate before anything
	 * was set up.
	 */
	private boolean isDuplicateInstance = false;
	private RouteOverlay routeOverlay;
	
	private WorkCarpoolMainController mWorkCarpoolMainController;
	private ArroundServiceMainController mArroundServiceMainController;
	private RealTimeDriverMainController realTimeDriverMainController;
	private RideController rideController;
	/**
	 * Builds the screen in a fixed order: it returns early for a duplicate launch, opens both
	 * DAOs, prepares the notification and sounds, inflates the layout, wires the controllers and
	 * tab bar, and starts the ride flow. Only when the GPS provider is enabled does it go on to
	 * start location upload, the delayed version and address jobs, contact sync and the
	 * CoreService binding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failure here is only logged, so the rest of onCreate still runs.
		try {
			setPersistent(true);
		} catch (Exception e) {
			Log.e(TAG, "setPersistent error", e);
		}
		//以FLAG_ACTIVITY_BROUGHT_TO_FRONT方式再次进入时直接结束，避免重复打开页面
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// Without this flag, onDestroy would unbind services and release resources this
			// instance never acquired.
			isDuplicateInstance = true;
			finish();
			return;
		}
		dao = new SymeZaDaoHelper(getBaseContext());
		favoritePlaceDaoHelper = new FavoritePlaceDaoHelper(getApplicationContext());
		// Stamping the error time now makes alertLocationUpdateError wait ten minutes from screen
		// start before its first alert.
		StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// AutoLoginTask retries only while this is true; stopAllTimer clears it when the screen
		// goes to the background.
		SymeZaUtil.canSendRequest = true;
		boolean hasCall = false;
		boolean hasTask = false;
		boolean autoLogin = false;
		// Without extras all three flags stay false, so the task and call checks below fall back
		// to the userModel state.
		if (bundle != null) {
			autoLogin = bundle.getBoolean("autoLogin");
			hasCall = bundle.getBoolean("hasCall");
			hasTask = bundle.getBoolean("hasTask");
		}

		// Clearing every notification here also removes any earlier "last location update" entry
		// from a previous run.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		//取消所有的Notification
		notificationManager.cancelAll();
		// FLAG_AUTO_CANCEL makes the status-bar entry disappear when the user taps it.
		notification = new Notification();
		notification.icon = R.drawable.icon_notification;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The orientation is fixed before setContentView so the layout is inflated only in
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.content_main);
		mapView = (MapView) findViewById(R.id.content_mapview);
		rideController = (RideController) findViewById(R.id.content_ride_controller);
		optionsMainController = (OptionsMainController) findViewById(R.id.content_options_main_controller);
		mWorkCarpoolMainController = (WorkCarpoolMainController) findViewById(R.id.content_work_carpool_main_controller);
		mArroundServiceMainController = (ArroundServiceMainController) findViewById(R.id.content_arround_service_main_controller);
		realTimeDriverMainController = (RealTimeDriverMainController) findViewById(R.id.content_real_time_driver_main_controller);
		
		// 配置语音提示
		tipSound = MediaPlayer.create(getApplicationContext(), R.raw.output1);
		friendSound = MediaPlayer.create(getApplicationContext(), R.raw.dingdong);
		userOnSound = MediaPlayer.create(getApplicationContext(),R.raw.receive_message);
		
		((SymeZaApplication)getApplication()).getmBMapMager().start();
		// The contacts sync service gets this activity so it can show its sync prompt from
		// showSynchroAlert later in onCreate.
		synContactsService = new SynContactsService();
		synContactsService.setContent(Content.this);
		optionsMainController.setContent(this);
		
		tabbarFirstLabel = (TextView) findViewById(R.id.tabbar_first_label);
		tabbarSecondLabel = (TextView) findViewById(R.id.tabbar_second_label);
		
		// Chooses the tab captions: user type 2 gets label 2 for sub type 1 or label 7 otherwise,
		// plus label 9; any other type gets labels 1 and 8. With no userModel, the layout's own
		// text stays.
		if (SymeZaUtil.userModel != null) {
			if (SymeZaUtil.userModel.getUserType() == 2) {
				if (SymeZaUtil.userModel.getSubUserType() == 1) {
					tabbarFirstLabel.setText(R.string.tabbar_value_2);
				} else {
					tabbarFirstLabel.setText(R.string.tabbar_value_7);
				}
				tabbarSecondLabel.setText(R.string.tabbar_value_9);
			} else {
				tabbarFirstLabel.setText(R.string.tabbar_value_1);
				tabbarSecondLabel.setText(R.string.tabbar_value_8);
			}
		} 
		
		mWorkCarpoolMainController.mContent = this;
		mArroundServiceMainController.mContent = this;
		realTimeDriverMainController.setContentActivity(this);
		
		colors = getResources().getTextArray(R.array.vehicle_color_array);
		types = getResources().getTextArray(R.array.vehicle_type_array);
		buttomMaskButton = (Button) this.findViewById(R.id.content_mask_button);
		// Alpha 0x96 is 150 of 255, so the mask button's background is drawn at about 59% opacity.
		buttomMaskButton.getBackground().setAlpha(0x96);
		tabbarbutton1 = (Button) this.findViewById(R.id.tabbar_1);
		tabbarbutton2 = (Button) this.findViewById(R.id.tabbar_2);
		tabbarbutton3 = (Button) this.findViewById(R.id.tabbar_3);
		tabbarbutton4 = (Button) this.findViewById(R.id.tabbar_4);
		tabbarbutton5 = (Button) this.findViewById(R.id.tabbar_5);
		
		// This must follow the findViewById calls above, because it changes the visibility of
		// tabbarbutton2 and tabbarSecondLabel.
		configButtonImageAndText();
		
		tabbarListener = new TabbarListener();
		tabbarListener.setContent(this);
		tabbarbutton1.setOnClickListener(tabbarListener);
		tabbarbutton2.setOnClickListener(tabbarListener);
		tabbarbutton3.setOnClickListener(tabbarListener);
		tabbarbutton4.setOnClickListener(tabbarListener);
		tabbarbutton5.setOnClickListener(tabbarListener);
		
		// The ride controller needs its activity, map view and touch delegate before initMapView
		// runs.
		rideController.setContent(this);
		rideController.setMapView(mapView);
		rideController.rideMapTouchDelegate = new RideMapTouchDelegate();
		rideController.rideMapTouchDelegate.setRideController(rideController);
		rideController.initMapView();
		// A task flagged in the extras or already stored in userModel leads to a task-info fetch;
		// otherwise the controller checks for a pending call.
		if (hasTask || !StringUtil.isEmpty(SymeZaUtil.userModel.getTaskID())) {
			rideController.startGetTaskInfo();
		} else {
			rideController.checkHasCall();
		}
		
		// startGetLocation returns false when the GPS provider is off, after showing a settings
		// dialog; in that case none of the uploads, timers or service binding below start here,
		// and onResume tries startGetLocation again.
		if (startGetLocation()) {
			//将用户的自动信息上传到服务器端
			startUpdateLocation();
			
			if ("callFinish".equals(SymeZaUtil.userModel.getNeedToDo())) {
			}
			
			// A daemon timer delays the version check by 3000 ms, so checkVersion runs on the
			// timer thread rather than the UI thread.
			new Timer(true).schedule(new TimerTask() {

				@Override
				public void run() {
					checkVersion();
				}

			}, 3000);
			
			//同步联系人
			synContactsService.showSynchroAlert();
			
			// The address read runs 2000 ms later on its own daemon timer thread.
			getMyAddressTimer = new Timer(true);
			getMyAddressTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					sendGetMyAddressRequest();
				}
			},2000);
			
			// Unbinds first if a connection already exists, so bindCoreService never leaves two
			// bindings from this activity.
			if (mCoreService != null) {
				unbindService(Content.this);
			}
			
			bindCoreService();
		}
	}
	
	/**
	 * BIND_AUTO_CREATE starts CoreService if it is not running. The binding completes
	 * asynchronously, so mCoreService stays null until onServiceConnected runs, and until then the
	 * upload loops take the HTTP path.
	 */
	private void bindCoreService() {
		Intent service = new Intent(this, CoreService.class);
		boolean flag = bindService(service, Content.this, Context.BIND_AUTO_CREATE);
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, flag ? "bind success" : "bind error");
		}
	}
	
	/**
	 * Accepts only a component whose short class name ends in "CoreService"; if the binder cast or
	 * getService throws, the error is logged and mCoreService stays null.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		String cls = name.getShortClassName();
		if (cls.endsWith("CoreService")) {
			try {
				mCoreService = ((CoreService.CoreServiceBinder) binder).getService();
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "binder service success");
				}
			} catch (Exception e) {
				Log.e(TAG, "binder service error");
			}
		}
	}
	
	/**
	 * Only logs; mCoreService is left as it is, so the null checks elsewhere still treat the
	 * service as bound.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "onServiceDisconnected");
		}
	}

	@Override
	public void serverPushToClient(String event, JSONObject content) {
		
	}
	
	/**
	 * A non-null value is taken to mean the service is bound. It is set in onServiceConnected and
	 * cleared by the taxi loop's eight-hour stop and by the delayed disconnect, and each of those
	 * checks it before calling unbindService.
	 */
	public CoreService mCoreService;
	
	/**SocketServer 监听*/
	public class SocketEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "Socket event : " + intent.getAction());
			}
			// The three new-order actions refresh both call and nearby-person data; the rider
			// action refreshes only nearby persons, and any other action is ignored.
			String action = intent.getAction();
			if (EVENT_NEW_RIDE_CALL.equals(action) || EVENT_NEW_REAL_TIME_TAXI.equals(action)
					|| EVENT_NEW_REAL_TIME_DRIVER.equals(action)) {
				rideController.startGetCallAndArroundPersonData();
			} else if (EVENT_NEW_REAL_TIME_RIDER.equals(action)) {
				rideController.startGetArroundPerson();
			}
		}
	}

	/**
	 * Called from the timer thread scheduled in onCreate; a new VersionControlService is created
	 * each time and given this activity.
	 */
	private void checkVersion() {
		versionControlService = new VersionControlService();
		versionControlService.activity = this;
		versionControlService.checkVersion();
	}
	
	private Timer getMyAddressTimer;
	/**
	 * Makes no network call: it copies the province and city saved in the private
	 * "PROVINCE_AND_CITY_SHARED_PREFERENCE" file into myAddressModel, and missing keys become
	 * empty strings.
	 */
	private void sendGetMyAddressRequest() {
		try {
			SharedPreferences provinceAndCitySp = getSharedPreferences(
					"PROVINCE_AND_CITY_SHARED_PREFERENCE", 0);
			if (provinceAndCitySp != null) {
				String province = provinceAndCitySp.getString("province", "");
				String city = provinceAndCitySp.getString("city", "");
				
				if (myAddressModel == null) {
					myAddressModel = new MyAddressModel();
				}
				
				myAddressModel.province = province;
				myAddressModel.city = city;
				
				if (SymeZaUtil.isDebug) {
					Log.i(TAG, "Content.myAddressModel.province : " + myAddressModel.province 
							+ ", Content.myAddressModel.city : " + myAddressModel.city);
				}
			}
		}catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns false so the touch is not consumed; it only records the last touch time in
	 * StaticUtil.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		StaticUtil.last_touch_app_time = new Date().getTime();
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "StaticUtil.last_touch_app_time : "
					+ StaticUtil.last_touch_app_time);
		}
		return false;
	}
	
	/**
	 * Calling stopUpdateLocationForTaxi first ensures only one loop of this kind runs at a time.
	 * The loop fires immediately and then every TAXT_BACKGROUND_UPDATE_INTERNAL (15,000 ms). Its
	 * Timer is non-daemon, so it keeps running after onPause, which is where it is started.
	 */
	public void startUpdateLocationForTaxi() {
		stopUpdateLocationForTaxi();
		updateLocationTimerForTaxt = new Timer(false);
		updateLocationDataReturned = true;
		updateLocationTimerForTaxt.schedule(new TimerTask() {

			@Override
			public void run() {
				// Stamped on every tick, including ticks that upload nothing, so other code can
				// see that the loop is still alive.
				StaticUtil.lastTimeOfUpdateLocationLoopExecute = new Date().getTime();
				// The window applies only when both bounds are set: a time before startTime or
				// after endTime stops this loop, the location listener and GPSService, but unlike
				// the eight-hour case it keeps CoreService bound.
				if (TaxiAutoWorkStaticValue.startTime != null && TaxiAutoWorkStaticValue.endTime != null) {
					Date nowTime = new Date();
					if (nowTime.before(TaxiAutoWorkStaticValue.startTime) || nowTime.after(TaxiAutoWorkStaticValue.endTime)) {
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "stop update location");
						}
						stopUpdateLocationForTaxi();
						stopGetLocation();
						stopService(new Intent(getApplication(), GPSService.class));
						return;
					}
				}
				
				// MAX_LIVE_TIME_FOR_TAXT is 8 × 3,600,000 = 28,800,000 ms, and onPause sets
				// last_update_taxi_time, so the loop shuts itself down about eight hours after the
				// screen was paused.
				if (new Date().getTime() - SymeZaUtil.last_update_taxi_time > MAX_LIVE_TIME_FOR_TAXT) {
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "stop update location");
					}
					stopUpdateLocationForTaxi();
					stopGetLocation();
					stopService(new Intent(getApplication(), GPSService.class));
					if (mCoreService != null) {
						unbindService(Content.this);
						mCoreService = null;
					}
				} else {
					// While an HTTP reply is outstanding, this tick does nothing and the next tick
					// checks again.
					if (updateLocationDataReturned == false) {
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "update data not returned");
						}
					} else {
						// Uploading needs at least one coordinate that is not zero; a fully zero
						// position is treated as no fix yet.
						if (SymeZaUtil.userModel == null) {
							finish();
						} else if (SymeZaUtil.userModel.getMyLatitude() != 0
								|| SymeZaUtil.userModel.getMyLongitude() != 0) {
							// An unchanged position zeroes the old latitude and skips this tick.
							// On the next tick the latitude no longer equals the old value, so a
							// stationary device still uploads every second tick (every 30 s),
							// unless other code restores the old latitude in between.
							if (SymeZaUtil.userModel.getMyLatitude() == SymeZaUtil.userModel
									.getMyOldLatitude()
									&& SymeZaUtil.userModel.getMyLongitude() == SymeZaUtil.userModel
											.getMyOldLongitude()) {
								SymeZaUtil.userModel.setMyOldLatitude(0);
							} else {
								// Refreshing last_in_app_time keeps the 30-minute session check in
								// onResume and onActivityResult from expiring while this loop is
								// uploading.
								SymeZaUtil.last_in_app_time = new Date()
										.getTime();

								// The socket path never touches updateLocationDataReturned, so
								// socket sends do not block later ticks.
								if (mCoreService != null && CoreService.isLogined) {
									// If Socket Connection is Ready Then Use Socket API
									if (SymeZaUtil.isDebug) {
										Log.i(TAG, "socket taxi update location");
									}
									JSONObject socketParams = new JSONObject();
									try {
										// The sequence wraps: once it reaches
										// UPDATELOCATION_FOR_TAXI_SEQ_MAX it is reset to the
										// default and then incremented, so the first value sent
										// after a wrap is the default plus one.
										if (SocketEvent.updatelocationtaxi_seq >= SocketEvent.UPDATELOCATION_FOR_TAXI_SEQ_MAX) {
											SocketEvent.updatelocationtaxi_seq = SocketEvent.UPDATELOCATION_FOR_TAXI_SEQ_DEFAULT;
										}
										SocketEvent.updatelocationtaxi_seq ++;
										socketParams.accumulate("seq", String.valueOf(SocketEvent.updatelocationtaxi_seq));
										socketParams.accumulate(
												"latlng",
												String.format("%f,%f",
														SymeZaUtil.userModel.getMyLatitude(),
														SymeZaUtil.userModel.getMyLongitude()));
										// toDB is "1" only when the sequence is a multiple of five
										// (5, 10, 15, …), so one message in five carries that
										// flag.
										if (SocketEvent.updatelocationtaxi_seq % 5 == 0) {
											socketParams.accumulate("toDB", "1");
										} else {
											socketParams.accumulate("toDB", "0");
										}
										mCoreService.sendMessage("UULT", socketParams);
									} catch (JSONException e) {
										Log.e(TAG, "socket update location error : " + e.getMessage());
									}
								} else {
									if (SymeZaUtil.isDebug) {
										Log.e(TAG, "http taxi update location");
									}
									// The gate closes before the task starts; the task receives
									// this activity, which exposes setUpdateLocationDataReturned
									// to reopen it.
									updateLocationDataReturned = false;
									UpdateLocationTask task = new UpdateLocationTask();
									task.setContentController(Content.this);
									task.execute(new String[] { "n" });
								}
							}
						}
					}
				}
			}

		}, 0, TAXT_BACKGROUND_UPDATE_INTERNAL);
	}

	/**
	 * cancel stops future runs and purge drops cancelled tasks from the queue; the gate flag is
	 * not reset here.
	 */
	public void stopUpdateLocationForTaxi() {
		if (updateLocationTimerForTaxt != null) {
			updateLocationTimerForTaxt.cancel();
			updateLocationTimerForTaxt.purge();
		}
	}

	/**
	 * Runs immediately and then every 15000 ms on a new non-daemon Timer; stopUpdateLocation runs
	 * first so only one general loop exists.
	 */
	public void startUpdateLocation() {
		stopUpdateLocation();
		updateLocationTimer = new Timer(false);
		updateLocationTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				StaticUtil.lastTimeOfUpdateLocationLoopExecute = new Date().getTime();
				// Skips the tick while an HTTP upload is still pending, and skips when no user
				// exists or the position is still 0,0.
				if (updateLocationDataReturned == false) {
					return;
				}
				if (SymeZaUtil.userModel == null
						|| (SymeZaUtil.userModel.getMyLatitude() == 0 && SymeZaUtil.userModel
								.getMyLongitude() == 0)) {
					return;
				}

				// In debug builds this forces the movement test below to pass, so every tick
				// uploads.
				if (SymeZaUtil.isDebug) {
					updateLocationTime = 1;
				}

				// updateLocationTime is private and only ever incremented or set to 1 in this
				// class, so after the first location fix it stays at 1 or more and this test
				// passes on every later tick whether or not the position changed.
				if (SymeZaUtil.userModel.getMyLatitude() != SymeZaUtil.userModel
						.getMyOldLatitude()
						|| SymeZaUtil.userModel.getMyLongitude() != SymeZaUtil.userModel
								.getMyOldLongitude()
						|| updateLocationTime >= 1) {
					// If every tick qualifies, the sixth upload happens on the tick at 75 s (ticks
					// at 0, 15, 30, 45, 60 and 75 s), and from then on HTTP uploads pass "y".
					updateTimes++;
					if (updateTimes == 6) {
						shouldPersistent = true;
						persistentRequest = true;
					}
				} else {
					return;
				}
				
				// The socket path is used only when the service is bound and CoreService reports a
				// completed login; otherwise the HTTP task is used.
				if (mCoreService != null && CoreService.isLogined) {
					// If Socket Connection is Ready Then Use Socket API
					if (SymeZaUtil.isDebug) {
						Log.i(TAG, "socket  update location");
					}
					JSONObject socketParams = new JSONObject();
					try {
						if (SocketEvent.updatelocation_seq >= SocketEvent.UPDATELOCATION_SEQ_MAX) {
							SocketEvent.updatelocation_seq = SocketEvent.UPDATELOCATION_SEQ_DEFAULT;
						}
						SocketEvent.updatelocation_seq ++;
						socketParams.accumulate("seq", String.valueOf(SocketEvent.updatelocation_seq));
						socketParams.accumulate(
								"latlng",
								String.format("%f,%f",
										SymeZaUtil.userModel.getMyLatitude(),
										SymeZaUtil.userModel.getMyLongitude()));
						if (SocketEvent.updatelocation_seq % 5 == 0) {
							socketParams.accumulate("toDB", "1");
						} else {
							socketParams.accumulate("toDB", "0");
						}
						
						// country is always "China", and city and state become empty strings when
						// unset, so all three keys are present in every "UUL" message.
						if(myAddressModel != null){
							socketParams.accumulate("country", "China");
							socketParams.accumulate("city", StringUtil.isEmpty(myAddressModel.city) ? "" : myAddressModel.city);
							socketParams.accumulate("state", StringUtil.isEmpty(myAddressModel.province) ? "" : myAddressModel.province);
						}else{
							socketParams.accumulate("country", "China");
							socketParams.accumulate("city", "");
							socketParams.accumulate("state", "");
						}
						
						mCoreService.sendMessage("UUL", socketParams);
					} catch (JSONException e) {
						Log.e(TAG, "socket update location error : " + e.getMessage());
					}
				} else {
					// The string argument tells the task about persistence: "y" once
					// shouldPersistent has been set by the sixth upload, "n" before that.
					updateLocationDataReturned = false;
					UpdateLocationTask task = new UpdateLocationTask();
					task.setContentController(Content.this);
					if (shouldPersistent) {
						task.execute(new String[] { "y" });
					} else {
						task.execute(new String[] { "n" });
					}
				}
			}

		}, 0, 15000);
	}

	/**
	 * Reopens the gate before cancelling, so a restarted loop is not blocked by an HTTP reply that
	 * never came back.
	 */
	public void stopUpdateLocation() {
		updateLocationDataReturned = true;
		if (updateLocationTimer != null) {
			updateLocationTimer.cancel();
			updateLocationTimer.purge();
		}
	}

	/**
	 * Every result first passes two session checks: it needs a user with a key, and
	 * last_in_app_time must be within 30 minutes. Then it reopens the DAOs, restarts location work
	 * and handles the map-point, camera (10) and gallery (11) codes; other codes stop after the
	 * restart.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "onActivityResult : " + requestCode);
		}
		resultData = data;

		// Without a user or key, control goes back to SymeZa.
		if (SymeZaUtil.userModel == null || StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			this.startSymeZaActi();
			return;
		}

		long t = new Date().getTime();
		// 30 × 60 × 1000 = 1,800,000 ms; for example, a last activity 31 minutes ago sends the
		// user back to the SymeZa screen.
		if ((t - SymeZaUtil.last_in_app_time) > 30 * 60 * 1000) {
			// time exceed
			startSymeZaActi();
			return;
		}

		// onPause closed and nulled both helpers, and a result arrives before onResume, so they
		// are reopened here.
		if (dao == null) {
			dao = new SymeZaDaoHelper(getBaseContext());
		}
		
		if(favoritePlaceDaoHelper == null){
			favoritePlaceDaoHelper = new FavoritePlaceDaoHelper(getApplicationContext());
		}

		// Kept until the next onPause so onResume can recognise a return from the camera or
		// gallery.
		appResultCode = requestCode;

		this.startGetLocation();
		this.startUpdateLocation();

		try {
			// path from select map point
			if(requestCode == 120507){
				isSelectMapPointFromActivity = true;
				double newLatitude = SelectPointResult.latitude; 
				double newLongitude = SelectPointResult.longitude;
				String addrDetailName = SelectPointResult.addName;
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "ride select place : " + addrDetailName);
				}
				rideController.setRequirementValue(newLatitude, newLongitude, addrDetailName);
			} else if (appResultCode == 10) {
				if (null != resultData) {
					File photoCamera = new File(Environment.getExternalStorageDirectory(), "symeza_photo_camera.jpg");
					if (photoCamera != null) {
						File photoC = new File(
								Environment.getExternalStorageDirectory()
										+ "/symeza_photo_camera_c.jpg");
						if (photoC == null || !photoC.exists()) {
							photoC.createNewFile();
						}

						FileOutputStream fos = new FileOutputStream(
								Environment.getExternalStorageDirectory()
										+ "/symeza_photo_camera_c.jpg");
						// support 64px * 64px
						BitmapFactory.Options options = new BitmapFactory.Options();
						// With inJustDecodeBounds set, this first decode only fills outWidth and
						// outHeight and returns no bitmap.
						options.inJustDecodeBounds = true;
						// Android rounds inSampleSize down to a power of two, so 200 acts as 128;
						// for example, a 3264×2448 photo decodes to about 25×19 pixels before
						// being stretched to 64×64.
						options.inSampleSize = 200;
						BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
										+ "/symeza_photo_camera.jpg",	options);
						// calculate the real width to be compress size
						options.inJustDecodeBounds = false;
						int beRatio = (int) (options.outHeight / (float) 64);
						if (beRatio <= 0) {
						}

						Bitmap photoMap = BitmapFactory.decodeFile(Environment
								.getExternalStorageDirectory()
								+ "/symeza_photo_camera.jpg", options); // 采样的参数
						if (photoMap != null) {
							int width = photoMap.getWidth();
							int height = photoMap.getHeight();
							int newWidth = 64;
							int newHeight = 64;
							// Width and height are scaled separately, so the aspect ratio is not
							// kept; for example, 25×19 gives factors 2.56 and about 3.37.
							float scaleWidth = ((float) newWidth) / width;
							float scaleHeight = ((float) newHeight) / height;
							// 取得想要缩放的matrix参数
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							// 得到新的图片
							Bitmap resizeBmp = Bitmap.createBitmap(photoMap, 0,
									0, width, height, matrix, true);
							// The resized image goes into the "_c" file at quality 60, and that
							// file is decoded again below to produce the stored bytes.
							resizeBmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
							try {
								fos.flush();
								// update photo
								Bitmap bmphoto = BitmapFactory.decodeFile(Environment
										.getExternalStorageDirectory()
										+ "/symeza_photo_camera_c.jpg");
								// joininModel gets both the file path and the re-encoded bytes,
								// and hasPhoto becomes true only after the compression above has
								// succeeded.
								SymeZaUtil.joininModel
										.setFilePath(Environment.getExternalStorageDirectory()
												+ "/symeza_photo_camera_c.jpg");
								ByteArrayOutputStream baos = new ByteArrayOutputStream();

								bmphoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								SymeZaUtil.joininModel.setPhotoBytes(baos
										.toByteArray());
								SymeZaUtil.joininModel.setHasPhoto(true);
								baos.close();
							} catch (IOException e) {
								Log.e("", "Photo write error", e);
							}

							try {
								fos.close();
							} catch (IOException e) {
								Log.e("", "Photo close error", e);
							}
						}

					}
				}
			} else if (appResultCode == 11) {
				// Gallery result: the chosen image is read fully from its content URI into memory,
				// decoded with the same bounds-then-sample steps, shrunk to 64×64 and saved and
				// stored exactly as in the camera branch.
				if (null != resultData) {
					Uri uri = resultData.getData();
					if (null != uri) {
						// need to optimize
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 200;

						ContentResolver c = this.getContentResolver();
						InputStream in = c.openInputStream(uri);
						int len = 0;
						int total = 0;
						byte[] buffer = new byte[8192];
						// The buffer holds at most 3,500,000 bytes; a larger image makes put throw
						// BufferOverflowException, which the outer catch logs, leaving joininModel
						// unchanged.
						ByteBuffer bb = ByteBuffer.allocate(3500000);
						while ((len = in.read(buffer)) != -1) {
							bb.put(buffer, 0, len);
							total += len;
						}
						byte[] content = new byte[total];
						// flip sets the limit to the bytes written and the position back to zero,
						// so get copies exactly total bytes from the start.
						bb.flip();
						bb.get(content, 0, total);
						Bitmap photo = BitmapFactory.decodeByteArray(content, 0, content.length,
								options);
						// calculate the real width to be compress size
						options.inJustDecodeBounds = false;
						int beRatio = (int) (options.outHeight / (float) 64);
						if (beRatio <= 0) {
						}

						// The second decode runs without inJustDecodeBounds, so it returns a real
						// bitmap at the reduced sample size.
						photo = BitmapFactory.decodeByteArray(content, 0, content.length,
								options);

						if (photo != null) {
							File photoC = new File(
									Environment.getExternalStorageDirectory()
											+ "/symeza_photo_camera_c.jpg");
							if (photoC == null || !photoC.exists()) {
								photoC.createNewFile();
							}

							FileOutputStream fos = new FileOutputStream(
									Environment.getExternalStorageDirectory()
											+ "/symeza_photo_camera_c.jpg");
							int width = photo.getWidth();
							int height = photo.getHeight();
							int newWidth = 64;
							int newHeight = 64;
							float scaleWidth = ((float) newWidth) / width;
							float scaleHeight = ((float) newHeight) / height;
							// 取得想要缩放的matrix参数
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							// 得到新的图片
							Bitmap resizeBmp = Bitmap.createBitmap(photo, 0, 0,
									width, height, matrix, true);
							resizeBmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
							try {
								fos.flush();
								Bitmap bmphoto = BitmapFactory.decodeFile(Environment
										.getExternalStorageDirectory()
										+ "/symeza_photo_camera_c.jpg");
								SymeZaUtil.joininModel
										.setFilePath(Environment.getExternalStorageDirectory()
												+ "/symeza_photo_camera_c.jpg");
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bmphoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								SymeZaUtil.joininModel.setPhotoBytes(baos
										.toByteArray());
								SymeZaUtil.joininModel.setHasPhoto(true);
								baos.close();
							} catch (IOException e) {
								Log.e("", "Photo write error", e);
							}

							try {
								fos.close();
							} catch (IOException e) {
								Log.e("", "Photo close error", e);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// This single catch covers file, stream and decode failures in all three branches;
			// they are only logged.
			Log.e(TAG, "get photo error : ", e);
		}
	}

	/**
	 * Clearing canSendRequest ends AutoLoginTask's retry chain. For user type 2 with vehicle type
	 * "7" the location listener stays registered so the background loop still gets fixes; every
	 * other user loses it. The general upload loop always stops.
	 */
	private void stopAllTimer() {
		// will not send request when cannot sendbackground
		SymeZaUtil.canSendRequest = false;
		// stop update location
		if (2 == SymeZaUtil.userModel.getUserType()) {
			if (!"7".equals(SymeZaUtil.userModel.getVehicleType())) {
				this.stopGetLocation();
			}
			this.stopUpdateLocation();
		} else {
			this.stopGetLocation();
			this.stopUpdateLocation();
		}
	}

	/**
	 * The order matters: start SymeZa, close both databases, then kill the process.
	 */
	private void startSymeZaActi() {
		// Resets timers and sends the user to SymeZa before closing the databases and killing this
		// process.
		if(SymeZaUtil.isDebug)
			Log.e(TAG, "start symeza acti");
		stopAllTimer();
		System.gc();
		Intent intent = new Intent();
		intent.setClass(Content.this, SymeZa.class);
		startActivity(intent);
		try {
			if (dao != null) {
				dao.close();
				dao = null;
			}
			if(favoritePlaceDaoHelper != null){
				favoritePlaceDaoHelper.close();
				favoritePlaceDaoHelper = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "close db error : ", e);
		}
		// Killing the process ends all Timer threads and the CoreService binding of this process
		// together.
		android.os.Process.killProcess(android.os.Process.myPid());
		this.finish();
	}

	@Override
	protected void onResume() {
		
		// Re-registers the Baidu listener that onPause removed.
		if (mkLocationManager != null) {
			// 注册定位事件
			mkLocationManager.requestLocationUpdates(Content.this);
		}
		if(((SymeZaApplication)getApplication()).getmBMapMager() != null)
			((SymeZaApplication)getApplication()).getmBMapMager().start();
		super.onResume();
		CONTENT_STATUS = 2;
		// Stamping this time now restarts the interval that other code measures for
		// location-update sound alerts.
		StaticUtil.lastUpdateLocationSoundAlert = new Date().getTime();
		if (wakeLock != null) {
			wakeLock.release();
		}
		// Cancels the disconnect that onPause scheduled, so coming back within ten minutes keeps
		// the socket connection.
		this.stopDisconnectSocketTimer();
		// Everything below depends on the GPS provider being enabled; if it is off, a settings
		// dialog is shown and the rest of the resume work is skipped.
		if(startGetLocation()){
			// The background loop started in onPause is no longer needed once the screen is in
			// front.
			this.stopUpdateLocationForTaxi();
			
			if(dao == null){
				dao = new SymeZaDaoHelper(getBaseContext());
			}
			
			if(favoritePlaceDaoHelper == null){
				favoritePlaceDaoHelper = new FavoritePlaceDaoHelper(getApplicationContext());
			}
			// A return from the camera or gallery skips receiver registration and auto-login,
			// since onActivityResult has already run its session checks and restarted location
			// work.
			if (appResultCode != 10 && appResultCode != 11) {
				IntentFilter socketfilter = new IntentFilter();
				socketfilter.addAction(EVENT_NEW_RIDE_CALL);
				socketfilter.addAction(EVENT_NEW_REAL_TIME_DRIVER);
				socketfilter.addAction(EVENT_NEW_REAL_TIME_TAXI);
				socketfilter.addAction(EVENT_NEW_REAL_TIME_RIDER);
				socketEventReceiver = new SocketEventReceiver();
				// Created anew on each qualifying resume and paired with the unregister in
				// onPause.
				registerReceiver(socketEventReceiver, socketfilter,	Content.SOCKET_EVENT_PERMISSION, null);

				// Return from background: show the mask button, allow requests again, recheck the
				// session (user, key, 30 minutes), restart the general loop and verify the login
				// with the server.
				if (hasPaused) {
					buttomMaskButton.setVisibility(View.VISIBLE);
					hasPaused = false;
					SymeZaUtil.canSendRequest = true;
					if(SymeZaUtil.isDebug)
						Log.e(TAG, "onResume");
					if(SymeZaUtil.isDebug)
						Log.e(TAG, "onActivityResult : " + appResultCode);
			
					if (SymeZaUtil.userModel == null || StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "user model is null");
						}
						this.startSymeZaActi();
						return;
					}
			
					long t = new Date().getTime();
					if ((t - SymeZaUtil.last_in_app_time) > 30 * 60 * 1000) {
						// time exceed
						startSymeZaActi();
						return;
					}
					this.startUpdateLocation();
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "User model : " + SymeZaUtil.userModel);
					}
					
					// After a map-point pick the session is not re-verified and the mask button is
					// hidden immediately.
					if(!isSelectMapPointFromActivity){
						// auto login in onresume
						AutoLoginTask loginTask = new AutoLoginTask();
						loginTask.execute(new String[] { "" });
					} else {
						buttomMaskButton.setVisibility(View.INVISIBLE);
					}
				}else{
					// First resume after onCreate: no session check, only a refresh of the driver
					// home information.
					realTimeDriverMainController.getDriverHomeInfo();
				}	
			}
		}
	}

	/**
	 * Tears down in this order: location listener, map manager, wake lock, GPSService and the
	 * CoreService binding, then super, and only then marks the page as not started.
	 */
	@Override
	protected void onDestroy() {
		// A duplicate instance finished in onCreate before setting any of this up, so only the
		// super call is made.
		if (isDuplicateInstance) {
			super.onDestroy();
			return;
		}
		if (mkLocationManager != null) {
			mkLocationManager.removeUpdates(Content.this);
			mkLocationManager = null;
		}
		if(((SymeZaApplication)getApplication()).getmBMapMager() != null)
			((SymeZaApplication)getApplication()).getmBMapMager().destroy();
		// 释放wake lock
		if (wakeLock != null) {
			wakeLock.release();
		}
		stopService(new Intent(this, GPSService.class));
		if (mCoreService != null) {
			unbindService(Content.this);
		}
		super.onDestroy();
		CONTENT_STATUS = 0;
	}

	/**
	 * Runs the background hand-off. It removes the listener, stops the map manager and timers,
	 * resets the alert counters, unregisters the receiver, stamps times, saves the login, starts
	 * either the taxi loop or a delayed disconnect, closes both databases, and kills the process
	 * when no key is left.
	 */
	@Override
	protected void onPause() {
		if (mkLocationManager != null) {
			mkLocationManager.removeUpdates(Content.this);
		}
		super.onPause();
		CONTENT_STATUS = 1;
		if(((SymeZaApplication)getApplication()).getmBMapMager() != null)
			((SymeZaApplication)getApplication()).getmBMapMager().stop();
		// Also clears canSendRequest, which ends any AutoLoginTask retry chain.
		stopAllTimer();
		// Resets the alert limit, so up to three error sounds can play again during the next
		// background period.
		StaticUtil.update_location_error_sound_played_count = 0;
		isSelectMapPointFromActivity = false;
		StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
		StaticUtil.lastUpdateLocationSoundAlert = new Date().getTime();
		if (socketEventReceiver != null) {
			unregisterReceiver(socketEventReceiver);
			socketEventReceiver = null;
		}
		// One timestamp feeds both windows: the 30-minute session check on resume and the
		// eight-hour limit of the taxi loop are measured from this pause.
		long t = new Date().getTime();
		SymeZaUtil.last_in_app_time = t;
		SymeZaUtil.last_update_taxi_time = t;
		hasPaused = true;
		appResultCode = -1;
		// With a key present, the login status is saved before the databases are closed further
		// down; that save needs an open dao.
		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			if (dao != null) {
				dao.saveLoginStatusWithUserId(
						SymeZaUtil.userModel.getUserId(),
						SymeZaUtil.userModel.getEmailEncoded(),
						SymeZaUtil.userModel.getKey(),
						String.valueOf(SymeZaUtil.userModel.getUserType()),
						String.valueOf(SymeZaUtil.userModel.getSubUserType()));
			}
			if (2 == SymeZaUtil.userModel.getUserType()) {
				// Only user type 2 with vehicle type "7" keeps uploading in the background through
				// the taxi loop, and GPSService keeps running for it.
				if ("7".equals(SymeZaUtil.userModel.getVehicleType())) {
					if(SymeZaUtil.isDebug)
						Log.e(TAG, "Start update taxi location");
					PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
					startUpdateLocationForTaxi();
				} else {
					// Other users stop GPSService, and their socket is dropped ten minutes later
					// unless onResume cancels that first.
					stopService(new Intent(getApplication(), GPSService.class));
					disconnectSocketAfterSeveralMin(10);
				}
			} else {
				if (wakeLock != null) {
					wakeLock.release();
				}
				stopService(new Intent(getApplication(), GPSService.class));
				disconnectSocketAfterSeveralMin(10);
			}
		} else {
			stopService(new Intent(getApplication(), GPSService.class));
		}
		Log.e(TAG, "on pause");
		// Closing both helpers happens after the login save above; the later resume or result
		// handler reopens them.
		try {
			if (dao != null) {
				dao.close();
				dao = null;
			}
			if(favoritePlaceDaoHelper != null){
				favoritePlaceDaoHelper.close();
				favoritePlaceDaoHelper = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "close db error : ", e);
		}
		// With no user or key there is no session to resume, so the process is killed.
		if (SymeZaUtil.userModel == null
				|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			android.os.Process.killProcess(android.os.Process.myPid());
			this.finish();
		}
	}
	
	private Timer disconnectSocketTimer;
	/**
	 * A one-shot, non-daemon timer: for 10 the delay is 10 × 60 × 1000 = 600,000 ms. When it fires
	 * while bound, it disconnects the static socket, unbinds and clears mCoreService.
	 */
	private void disconnectSocketAfterSeveralMin(int minute) {
		disconnectSocketTimer = new Timer(false);
		disconnectSocketTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				if (mCoreService != null) {
					// Disconnect Socket Connection
					if (CoreService.socketStatic != null) {
						CoreService.socketStatic.disconnect();
					}
					unbindService(Content.this);
					mCoreService = null;
				}
			}
		}, minute * 60 * 1000);
	}
	
	/**
	 * Cancel and purge drop a pending disconnect; calling this when none was scheduled does
	 * nothing.
	 */
	private void stopDisconnectSocketTimer() {
		if (disconnectSocketTimer != null) {
			disconnectSocketTimer.cancel();
			disconnectSocketTimer.purge();
		}
	}

	//常用地点记录
	private List<FavoritePlaceData> myFavoritePlaceRecords = null;
	/**
	 * select ride goto place from my favorite place
	 * */
	public void selectGotoFromMyFavoritePlace() {
		// Reads all saved places, then shows a list whose first item is a retry entry, so list
		// position k maps to myFavoritePlaceRecords index k − 1; any failure is only logged and no
		// dialog appears.
		try {
			boolean flag = false;
			flag = initFavoritePlaceDao();
			if(flag){
				myFavoritePlaceRecords = favoritePlaceDaoHelper.getAllPlace();
			}

			List<String> places = new ArrayList<String>();
			places.add(getResources().getString(
					R.string.ride_select_goto_my_favorite_tryago_text));
			
			if(myFavoritePlaceRecords != null && myFavoritePlaceRecords.size() >= 1){
				for(FavoritePlaceData data : myFavoritePlaceRecords){
					// A place saved without coordinates (both zero) shows its bare name; a place
					// with coordinates gets the GPS info suffix added.
					if(data.getLatitude() == 0 && data.getLongitude() == 0){
						places.add(data.getPlaceName());
					}else{
						String addInfo = data.getPlaceName() + " " 
								+ getResources().getString(R.string.ride_select_goto_my_favorite_gps_info_prefix);
						places.add(addInfo);
					}
				}
			}
			
			// List -> Object Data Array Trick
			int size = myFavoritePlaceRecords.size();
			// toArray returns a new array when the given one is too small, so the retry entry plus
			// every place is still shown.
			String[] arrayPlaceInfo = new String[size];

			new AlertDialog.Builder(this)
					.setTitle(
							R.string.ride_select_goto_my_favorite_subtitle)
					.setItems(places.toArray(arrayPlaceInfo),
							new DialogInterface.OnClickListener() {
								// The click is handled before the dialog closes, so choosing retry
								// opens a fresh dialog that reloads the places from the database.
								public void onClick(DialogInterface dialog,
										int which) {
									changeRequirementValue(which);
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.cancel_test, null)
					.show();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	/**
	 * Position 0 is the retry entry and reopens the list; position 2, for example, uses the second
	 * stored place (index 1) as the ride destination.
	 */
	private void changeRequirementValue(int which){
		if (which < 1) {
			selectGotoFromMyFavoritePlace();
		} else {
			FavoritePlaceData data = myFavoritePlaceRecords.get(which - 1);
			rideController.setRequirementFromMyFavoritePlace(data.getLatitude(), data.getLongitude(), data.getPlaceName());
		}
	}
	
	/**
	 * Creates the helper on demand; since new never returns null, the result is always true.
	 */
	private boolean initFavoritePlaceDao(){
		if(favoritePlaceDaoHelper == null)
			favoritePlaceDaoHelper = new FavoritePlaceDaoHelper(getApplicationContext());
		return favoritePlaceDaoHelper != null;
	}

	/**
	 * Returns false only when GPS is off. Otherwise it stops and then starts GPSService, so each
	 * call restarts the service even if it was already running.
	 */
	public boolean startGetLocation() {
		boolean flag = true;
		//	检查GPS设置
		boolean enabled = checkGPSSetting();
		// When GPS is off the service is left untouched and callers skip their location-dependent
		// work.
		if(!enabled) return false;
		// get gps location for main controller
		stopService(new Intent(getApplication(), GPSService.class));
		// start service no matter controller saved
		startService(new Intent(getApplication(), GPSService.class));
		
		return flag;
	}
	
	/**
	 * Checks only the GPS provider; if it is off, it shows a dialog whose single button opens the
	 * security settings screen.
	 */
	private boolean checkGPSSetting(){
		boolean flag = true;
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		flag = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!flag){
			 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.warning);
				builder.setMessage(R.string.gps_warnging_label);
				builder.setNegativeButton(R.string.ok,  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The settings screen is opened with request code 0, so coming back passes
						// through onActivityResult's session checks and restarts location work
						// without reaching any photo branch.
						Intent intent = new Intent( Settings.ACTION_SECURITY_SETTINGS);
						startActivityForResult(intent, 0);
					}
				});
				builder.create().show();
		}
		return flag;
	}

	/**
	 * Removes only the Baidu listener; GPSService keeps running until something stops it.
	 */
	public void stopGetLocation() {
		if(SymeZaUtil.isDebug){
			Log.e(TAG, "stop get location");
		}
		if (mkLocationManager != null) {
			mkLocationManager.removeUpdates(Content.this);
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Each fix raises updateLocationTime and overwrites the current coordinates in userModel; the
	 * old-coordinate fields used by the upload loops are not touched here.
	 */
	@Override
	public void onLocationChanged(Location location) {
		updateLocationTime++;
		double latitudu = 	location.getLatitude();
		double longitude =	location.getLongitude();
		if(SymeZaUtil.isDebug)
			Log.e("GPS", "latitudu :" + latitudu + ", " + longitude);
		// userModel is dereferenced outside the try block, so only failures in the setters are
		// caught and logged.
		double oldLatitudu = SymeZaUtil.userModel.getMyLatitude();
		double oldLongitude = SymeZaUtil.userModel.getMyLongitude();
		try{
			SymeZaUtil.userModel.setMyLatitude(latitudu);
			SymeZaUtil.userModel.setMyLongitude(longitude);
		}catch (Exception e) {
			Log.e(TAG, "onLocationChanged error:", e);
		}
	}
	
	/**
	 * Opens the helper on demand, because the activity may have closed it in onPause.
	 */
	public void saveMyFavoritePlace(double latitude, double longitude, String placeName, String type) {
		if (favoritePlaceDaoHelper == null) {
			favoritePlaceDaoHelper = new FavoritePlaceDaoHelper(getApplicationContext());
		}
		if (favoritePlaceDaoHelper != null) {
			FavoritePlaceData data = new FavoritePlaceData();
			data.setLatitude(latitude);
			data.setLongitude(longitude);
			data.setPlaceName(placeName);
			data.setType(type);
			favoritePlaceDaoHelper.savePlace(data);
		}
	}
	
	/**
	 * Each player is created again if its onCreate creation returned null, and start is skipped
	 * while the sound is already playing, so repeated calls do not overlap.
	 */
	public void playSoundForFriendOnline(){
		if (friendSound == null) {
			friendSound = MediaPlayer.create(getApplicationContext(),R.raw.dingdong);
		}
		
		if (friendSound != null && !friendSound.isPlaying()) {
			friendSound.start();
		}
	}
	
	public void playSoundForHaveOthers(){
		if (userOnSound == null) {
			userOnSound = MediaPlayer.create(getApplicationContext(),R.raw.receive_message);
		}
		
		if (userOnSound != null && !userOnSound.isPlaying()) {
			userOnSound.start();
		}
	}
	
	private MediaPlayer tipSound = null;
	private MediaPlayer friendSound = null;
	private MediaPlayer userOnSound = null;
	/**
	 * The vibration starts only when the tip sound actually starts.
	 */
	public void playSoundForTip() {
		if (tipSound == null) {
			tipSound = MediaPlayer.create(getApplicationContext(),R.raw.output1);
		}
		if (tipSound != null && !tipSound.isPlaying()) {
			tipSound.start();
			Vibrator appVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 0 ms, then vibrates for 1000 ms; repeat index 2 keeps the pattern
			// repeating from its third entry until the vibrator is cancelled.
			appVibrator.vibrate(new long[] { 0, 1000, 500 }, 2);
		}
	}

	/**
	 * Left empty so the default back handling, which would finish the activity, never runs;
	 * onKeyDown sends the back key to the home screen instead.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Keycode 3 is KEYCODE_HOME and is only logged in debug mode.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (SymeZaUtil.isDebug) {
			if (keyCode == 3) {
				Log.e(TAG, "HOME PRESS");
			}
		}
		// Back opens the home screen and returns false, so the activity is moved to the background
		// rather than finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键时回到桌面
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts only for user type 2 with vehicle type "7", refreshing the single status-bar entry with
	 * the current time.
	 */
	public void updateLastTimeNotify(){
		if (2 == SymeZaUtil.userModel.getUserType()
				&& "7".equals(SymeZaUtil.userModel
						.getVehicleType())) {
			// update the status bar
			String lastUpdateTime = dateformat.format(new Date());
			notification.tickerText = "最后位置更新: " + lastUpdateTime;
			// defaults of 0 means the update makes no default sound, vibration or light.
			notification.defaults = 0;
			notification.when = new Date().getTime();
			PendingIntent pendingIntent = PendingIntent.getActivity(Content.this,
					0, new Intent(Content.this, EmptyService.class), 0);
			notification.setLatestEventInfo(Content.this, "最后位置更新",
					lastUpdateTime, pendingIntent);
			// Notifying with the same ID replaces the earlier entry instead of adding a new one.
			notificationManager.notify(ID_NOTIFICATION, notification);
		}
	}
	
	private MediaPlayer locationUpdatedSound = null;
	private MediaPlayer locationUpdateFailedSound = null;
	/**
	 * Plays the error sound only if every check passes in turn: the hour is not 2 through 7, fewer
	 * than three plays since the last pause, user type 2 with vehicle type "7", more than ten
	 * minutes since the last alert, and the ringer not silent. For example, at 01:30 the hour is 1
	 * and the sound can play, while 02:00 through 07:59 stays quiet.
	 */
	public void alertLocationUpdateError() {
		Calendar rightNow = Calendar.getInstance();
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);

		if (hour > 1 && hour < 8) {
			return;
		}

		if (StaticUtil.update_location_error_sound_played_count >= 3) {
			return;
		}

		if (2 != SymeZaUtil.userModel.getUserType()
				|| !"7".equals(
						SymeZaUtil.userModel.getVehicleType())) {
			return;
		}
		long currentTime = new Date().getTime();
		// 1000 × 60 × 10 = 600,000 ms must have passed since the last play, or since onCreate or
		// onPause stamped the time.
		if (currentTime - StaticUtil.lastTimeForUpdateLocationError <= 1000 * 60 * 10) {
			return;
		}

		if (locationUpdateFailedSound == null) {
			locationUpdateFailedSound = MediaPlayer.create(getApplicationContext(),R.raw.location_updated_sound);
		}

		if (locationUpdateFailedSound != null && !locationUpdateFailedSound.isPlaying()) {
			AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

			// This is true in silent mode; in that case nothing plays and neither the play count
			// nor the timestamp changes.
			boolean isPlay = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
			if (isPlay) {
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "not play error sound");
				}
			} else {
				locationUpdateFailedSound.start();
				StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
				StaticUtil.update_location_error_sound_played_count++;
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "play error sound");
				}
			}
		}
	}

	/* debug code */
	public void getGotoDriveingResult(MKPlanNode mkStart, MKPlanNode mkEnd) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, mkStart.pt.toString()+mkEnd.pt.toString());
		}
	}

	/**
	 * This and the following Baidu search callbacks take no action beyond optional debug logging.
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo addrInfo, int code) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "onGetAddrResult");
		}
	}


	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int error) {
		
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int code, int error) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "get driving route result");
		}
	}
	
	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "get driving route result");
		}
	}
	
	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "get driving route result");
		}
	}
	
	@Override
	public void onGetRGCShareUrlResult(String result, int error) {
		
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int error) {
		
	}
	
	/**
	 * Asks the server whether the stored key is still online, with 15-second connect and read
	 * timeouts. A non-200 status or an exception yields an empty result, and onPostExecute then
	 * starts a new task at once, repeating until a reply arrives or canSendRequest is cleared.
	 */
	private class AutoLoginTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if(SymeZaUtil.isDebug){
				Log.e(TAG, "Auto login result : " + result);
			}

			// Declared outside the try so the finally block can shut down its connection manager
			// whatever happens.
			HttpClient client = null;
			try {
				HttpGet request = new HttpGet(SymeZaUtil.appUrl
						+ "/checkUserOnlineStatus.do?key="
						+ URLEncoder.encode(SymeZaUtil.userModel.getKey()));
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						15000);
				HttpConnectionParams.setSoTimeout(httpParams, 15000);
				client = new DefaultHttpClient(httpParams);
				HttpResponse response = client.execute(request);

				// The body is read only on HTTP 200; any other status leaves the result empty and
				// triggers a retry.
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				Log.e(TAG, "auto login fail : ", e);
			} finally {
				if (client != null)
					client.getConnectionManager().shutdown();
			}
			
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "Auto login result : " + result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Each retry is a new AsyncTask, because a task instance can run only once.
			if (StringUtil.isEmpty(result)) {
				// should send another request
				if(SymeZaUtil.canSendRequest){
					AutoLoginTask loginTask = new AutoLoginTask();
					loginTask.execute(new String[] { "" });
				}
			} else {
				boolean hasError = false;
				boolean isOnline = false;
				boolean startFlag = false;
				try {
					// check xml parse
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()),
							"UTF-8");
					int eventType = parser.getEventType();
					// The first start tag must be "User", otherwise parsing stops with hasError
					// set; any later "userID" tag marks the session online. For example, a User
					// element containing a userID child counts as online, while a reply whose root
					// has another name does not.
					while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if (!startFlag) {
								if (!"User".equals(tag)) {
									hasError = true;
								} else {
									startFlag = true;
								}
							} else {
								if ("userID".equals(tag)) {
									isOnline = true;
								}
							}
							break;
						}
						eventType = parser.next();
					}
				} catch (Exception ex) {
					Log.e(TAG, "parse xml error:", ex);
				}
				// When the session is not online, including when the XML could not be parsed, the
				// app returns to the SymeZa screen and this process is killed.
				if (isOnline) {
					// Updates userModel and the local database first, then makes sure the socket
					// is bound and logged in, and only then refreshes driver info and checks for
					// calls.
					startLocalAutoLogin(result);
					
					// With no service bound, it binds again; with the service bound but not logged
					// in, it resends the login package.
					if(mCoreService == null) {
						bindCoreService();
					} else {
						if (!CoreService.isLogined) {
							mCoreService.sendLoginPackage();
						}
					}
					
					realTimeDriverMainController.getDriverHomeInfo();
					rideController.checkHasCall();
				} else {
					startSymeZaActi();
				}
			}
		}
	}

	/**
	 * Re-parses the reply into userModel and the counterpart fields, replaces the stored task
	 * record when needed, and always saves the login status last; any exception, including a null
	 * dao, is only logged.
	 */
	private void startLocalAutoLogin(String result) {
		try {
			checkSelectSubUsertypeResult(result);
			Map<String, String> userTaskInfoMap = dao.getTaskInfoUserType(
					String.valueOf(SymeZaUtil.userModel.getUserType()),
					String.valueOf(SymeZaUtil.userModel.getSubUserType()));
			// The stored task is replaced only when the database has no task, an empty task ID or
			// a different task ID, and only when needToDo is "Riding", "Rate" or "waiting".
			if ((userTaskInfoMap == null 
					|| StringUtil.isEmpty(userTaskInfoMap.get("taskId")) 
					|| !userTaskInfoMap.get("taskId").equals(SymeZaUtil.userModel.getTaskID())) 
					&&("Riding".equals(needToDo) || "Rate".equals(needToDo) || "waiting".equals(needToDo))) {
				SymeZaUtil.userModel.setNeedToDo(needToDo);
				String userId = "";
				String userName = "";
				boolean isCallCancel = false;
				// User type 2 stores the rider as the counterpart; every other type stores the
				// driver.
				if (2 == SymeZaUtil.userModel.getUserType()) {
					userId = riderId;
					userName = riderFirstName + " " + riderLastName;
				} else {
					userId = driverId;
					userName = driverFirstName + " " + driverLaseName;
				}

				// The old record for this user type and sub type is deleted before the new one is
				// saved, so only one task record per type pair is kept.
				dao.deleteTaskInfo(String.valueOf(SymeZaUtil.userModel.getUserType()),
								String.valueOf(SymeZaUtil.userModel.getSubUserType()));
				
				dao.saveTaskInfo(SymeZaUtil.userModel.getTaskID(), userName,
						userId, String.valueOf(SymeZaUtil.userModel.getUserType()),
						String.valueOf(SymeZaUtil.userModel.getSubUserType()));
				SymeZaUtil.userModel.setCallCancel(isCallCancel);
			}

			dao.saveLoginStatusWithUserId(
					SymeZaUtil.userModel.getUserId(),
					SymeZaUtil.userModel.getEmailEncoded(),
					SymeZaUtil.userModel.getKey(),
					String.valueOf(SymeZaUtil.userModel.getUserType()),
					String.valueOf(SymeZaUtil.userModel.getSubUserType()));
		} catch (Exception e) {
			Log.e(TAG, "auto login error : ", e);
		}
	}

	/**
	 * Filled by checkSelectSubUsertypeResult and read by startLocalAutoLogin; nothing here resets
	 * them, so a value stays from an earlier reply when the next reply lacks that tag.
	 */
	private String needToDo = "";
	String riderId = "";
	String driverId = "";
	String riderFirstName = "";
	String riderLastName = "";
	String driverFirstName = "";
	String driverLaseName = "";
	/**
	 * Walks the reply with the same rule of a "User" root and copies each known child tag's text
	 * into userModel or the counterpart fields; the loop stops early when the root is not "User".
	 * If a number fails to parse, the outer catch ends the walk and later tags are skipped.
	 * Afterwards the task ID is cleared unless needToDo carried one of the three task states.
	 */
	private void checkSelectSubUsertypeResult(String result) {
		boolean isOk = false;
		boolean taskFlag = false;
		try {
			boolean startFlag = false;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !isOk) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// The root tag is only checked here and then skipped by the break; its own
					// text is never read.
					if (!startFlag) {
						if (!"User".equals(tag)) {
							isOk = true;
						} else {
							startFlag = true;
						}
						break;
					}

					if ("userID".equals(tag)) {
						SymeZaUtil.userModel.setUserId(parser.nextText());
					} else if ("signType".equals(tag)) {
						// NumberFormat uses the default locale; "2" parses to the integer 2, and
						// "2.5" would become 2 after intValue.
						Number num = NumberFormat.getInstance().parse(parser.nextText());
						int value = num.intValue();
						SymeZaUtil.userModel.setUserType(value);
					} else if ("module".equals(tag)) {
						Number num = NumberFormat.getInstance().parse(parser.nextText());
						int value = num.intValue();
						SymeZaUtil.userModel.setSubUserType(value);
					} else if ("key".equals(tag)) {
						SymeZaUtil.userModel.setKey(parser.nextText());
					} else if ("emailAddress".equals(tag)) {
						SymeZaUtil.userModel.setEmailEncoded(parser.nextText());
					} else if ("isArrears".equals(tag)) {
						String value = parser.nextText();
						if ("false".equals(value)) {
							SymeZaUtil.userModel.setArrears(false);
						} else {
							SymeZaUtil.userModel.setArrears(true);
						}
					}  else if ("isShowPayment".equals(tag)) {
						String value = parser.nextText();
						SymeZaUtil.userModel.setIsShowPayment(value);
					}  else if ("totalDriverScore".equals(tag)) { // 打分信息
						SymeZaUtil.userModel.setTotalDriverScore(parser.nextText());
					} else if ("totalRiderScore".equals(tag)) {
						SymeZaUtil.userModel.setTotalRiderScore(parser.nextText());
					} else if ("ridesTaken".equals(tag)) {
						SymeZaUtil.userModel.setRidesTaken(parser.nextText());
					} else if ("ridesGiven".equals(tag)) {
						SymeZaUtil.userModel.setRidesGiven(parser.nextText());
					} else if ("cargoRidesTaken".equals(tag)) {
						SymeZaUtil.userModel.setCargoRidesTaken(parser.nextText());
					} else if ("cargoRidesGiven".equals(tag)) {
						SymeZaUtil.userModel.setCargoRidesGiven(parser.nextText());
					} else if ("callerYieldRate".equals(tag)) { // 接召率
						SymeZaUtil.userModel.setCallerYieldRate(parser.nextText());
					} else if ("cargoCallerYieldRate".equals(tag)) {
						SymeZaUtil.userModel.setCargoCallerYieldRate(parser.nextText());
					} else if ("taskID".equals(tag)) {
						SymeZaUtil.userModel.setTaskID(parser.nextText());
					} else if ("firstName".equals(tag)) {
						SymeZaUtil.userModel.setFirstName(parser.nextText());		
					} else if ("lastName".equals(tag)) {
						SymeZaUtil.userModel.setLastName(parser.nextText());
					} else if("photo".equals(tag)){
						SymeZaUtil.userModel.setPhoto(parser.nextText());
					} else if("gender".equals(tag)){
						SymeZaUtil.userModel.setGender(parser.nextText());
					} else if ("lastLongitude".equals(tag)) {
						// A bad coordinate falls back to 0 and is caught here, so the walk
						// continues.
						try {
							Number lastLongitude = NumberFormat.getInstance().parse(
									parser.nextText());
							SymeZaUtil.userModel.setMyLongitude(lastLongitude
									.doubleValue());
						} catch (Exception e) {
							SymeZaUtil.userModel.setMyLongitude(0);
							Log.e(TAG, "parse lastLongitude fail", e);
						}
					} else if ("lastLatitude".equals(tag)) {
						try {
							Number lastLatitude = NumberFormat.getInstance().parse(
									parser.nextText());
							SymeZaUtil.userModel
									.setMyLatitude(lastLatitude.doubleValue());
						} catch (Exception e) {
							SymeZaUtil.userModel.setMyLatitude(0);
							Log.e(TAG, "parse lastLatitude fail", e);
						}
					} else if ("needToDo".equals(tag)) {
						// Only these three values set taskFlag and needToDo; any other value
						// leaves needToDo as it was before.
						String value = parser.nextText();
						if ("Riding".equals(value) || "Rate".equals(value)
								 || "waiting".equals(value)) {
							taskFlag = true;
							needToDo = value;
						}
					} else if ("riderID".equals(tag)) {
						riderId = parser.nextText();
					} else if ("riderFirstName".equals(tag)) {
						riderFirstName = parser.nextText();
					} else if ("riderLastName".equals(tag)) {
						riderLastName = parser.nextText();
					} else if ("driverID".equals(tag)) {
						driverId = parser.nextText();
					} else if ("driverFirstName".equals(tag)) {
						driverFirstName = parser.nextText();
					} else if ("driverLastName".equals(tag)) {
						driverLaseName = parser.nextText();
					} else if ("vehicleType".equals(tag)) {
						// The vehicle fields are overwritten only by non-empty text, so an empty
						// tag keeps the earlier value.
						String tmp = parser.nextText();
						if (!StringUtil.isEmpty(tmp)) {
							SymeZaUtil.userModel.setVehicleType(tmp);
						}
					} else if ("vehicleMake".equals(tag)) {
						String tmp = parser.nextText();
						if (!StringUtil.isEmpty(tmp)) {
							SymeZaUtil.userModel.setVehicleMake(tmp);
						}
					} else if ("plateNumber".equals(tag)) {
						String tmp = parser.nextText();
						if (!StringUtil.isEmpty(tmp)) {
							SymeZaUtil.userModel.setVehicleNumber(tmp);
						}
					} else if ("vehicleColor".equals(tag)) {
						String tmp = parser.nextText();
						if (!StringUtil.isEmpty(tmp)) {
							SymeZaUtil.userModel.setVechileColor(tmp);
						}
					} else if("isSettingHomeOffice".equals(tag)){
						String isSettingHomeOffice = parser.nextText();
						// The flag is true only when the text equals StringUtil's true string; any
						// other text, including empty, gives false.
						if(StringUtil.getTrueString().equals(isSettingHomeOffice)){
							SymeZaUtil.userModel.setSettingHomeOffice(true);
						}else{
							SymeZaUtil.userModel.setSettingHomeOffice(false);
						}
					} else if("isShowReserveTaxi".equals(tag)){
						//是否显示预约车服务
						String isShowReserveTaxi = parser.nextText();
						SymeZaUtil.userModel.setIsShowReserveTaxi(isShowReserveTaxi);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			Log.e(TAG, "parse xml fail : ", ex);
		}
		
		// Runs even after a parse failure, so a reply without an active task state always leaves
		// userModel with an empty task ID.
		if (!taskFlag) {
			SymeZaUtil.userModel.setTaskID("");
		}
	}
	
	/**
	 * Both switches hold only a default branch, so the only effect is the visibility of the second
	 * tab, its button together with its label.
	 */
	private void configButtonImageAndText() {
		if (SymeZaUtil.userModel.getUserType() == 2) {
			switch (SymeZaUtil.userModel.getSubUserType()) {
			default:
				break;
			}
		} else if (SymeZaUtil.userModel.getUserType() == 1) {
			switch (SymeZaUtil.userModel.getSubUserType()) {
			default:
				break;
			}
		}
		
		//根据是否显示预约车设置第二个按钮
		if(SymeZaUtil.userModel.getUserType() == 2){
			// For user type 2 the tab shows only when isShowReserveTaxi is exactly "true"; GONE
			// also removes its space from the tab bar.
			if("true".equals(SymeZaUtil.userModel.getIsShowReserveTaxi())){
				tabbarbutton2.setVisibility(View.VISIBLE);
				tabbarSecondLabel.setVisibility(View.VISIBLE);
			} else {
				tabbarbutton2.setVisibility(View.GONE);
				tabbarSecondLabel.setVisibility(View.GONE);
			}
		} else {
			tabbarbutton2.setVisibility(View.VISIBLE);
			tabbarSecondLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Plain accessors follow; the setters only replace the field and do not rewire listeners or
	 * views.
	 */
	public Button getTabbarbutton1() {
		return tabbarbutton1;
	}

	public void setTabbarbutton1(Button tabbarbutton1) {
		this.tabbarbutton1 = tabbarbutton1;
	}

	public Button getTabbarbutton2() {
		return tabbarbutton2;
	}

	public void setTabbarbutton2(Button tabbarbutton2) {
		this.tabbarbutton2 = tabbarbutton2;
	}

	public Button getTabbarbutton3() {
		return tabbarbutton3;
	}

	public void setTabbarbutton3(Button tabbarbutton3) {
		this.tabbarbutton3 = tabbarbutton3;
	}

	public Button getTabbarbutton4() {
		return tabbarbutton4;
	}

	public void setTabbarbutton4(Button tabbarbutton4) {
		this.tabbarbutton4 = tabbarbutton4;
	}

	public Button getTabbarbutton5() {
		return tabbarbutton5;
	}

	public void setTabbarbutton5(Button tabbarbutton5) {
		this.tabbarbutton5 = tabbarbutton5;
	}

	public CharSequence[] getColors() {
		return colors;
	}

	public void setColors(CharSequence[] colors) {
		this.colors = colors;
	}

	public CharSequence[] getTypes() {
		return types;
	}

	public void setTypes(CharSequence[] types) {
		this.types = types;
	}

	public boolean isShouldPersistent() {
		return shouldPersistent;
	}

	public void setShouldPersistent(boolean shouldPersistent) {
		this.shouldPersistent = shouldPersistent;
	}

	public boolean isPersistentRequest() {
		return persistentRequest;
	}

	public void setPersistentRequest(boolean persistentRequest) {
		this.persistentRequest = persistentRequest;
	}

	/**
	 * The public route through which other classes reopen the upload gate after an HTTP location
	 * request finishes.
	 */
	public boolean isUpdateLocationDataReturned() {
		return updateLocationDataReturned;
	}

	public void setUpdateLocationDataReturned(boolean updateLocationDataReturned) {
		this.updateLocationDataReturned = updateLocationDataReturned;
	}

	/**
	 * Returns null while the activity is paused, because onPause closes and clears the helper.
	 */
	public SymeZaDaoHelper getDao() {
		return dao;
	}

	public void setDao(SymeZaDaoHelper dao) {
		this.dao = dao;
	}

	public Button getButtomMaskButton() {
		return buttomMaskButton;
	}

	public void setButtomMaskButton(Button buttomMaskButton) {
		this.buttomMaskButton = buttomMaskButton;
	}

	public OptionsMainController getOptionsMainController() {
		return optionsMainController;
	}

	public void setOptionsMainController(
			OptionsMainController optionsMainController) {
		this.optionsMainController = optionsMainController;
	}

	public int getLastTabbarIndex() {
		return lastTabbarIndex;
	}

	public void setLastTabbarIndex(int lastTabbarIndex) {
		this.lastTabbarIndex = lastTabbarIndex;
	}

	public TabbarListener getTabbarListener() {
		return tabbarListener;
	}

	public void setTabbarListener(TabbarListener tabbarListener) {
		this.tabbarListener = tabbarListener;
	}

	public boolean isSelectMapPointFromActivity() {
		return isSelectMapPointFromActivity;
	}

	public void setSelectMapPointFromActivity(boolean isSelectMapPointFromActivity) {
		this.isSelectMapPointFromActivity = isSelectMapPointFromActivity;
	}

	/**
	 * Unlike saveMyFavoritePlace, this does not reopen the helper, so it can return null after
	 * onPause.
	 */
	public FavoritePlaceDaoHelper getFavoritePlaceDaoHelper() {
		return favoritePlaceDaoHelper;
	}
	
	private SynContactsService synContactsService;
	public SynContactsService getSynContactsService() {
		return synContactsService;
	}

	public void setSynContactsService(SynContactsService synContactsService) {
		this.synContactsService = synContactsService;
	}

	public WorkCarpoolMainController getmWorkCarpoolMainController() {
		return mWorkCarpoolMainController;
	}

	public void setmWorkCarpoolMainController(
			WorkCarpoolMainController mWorkCarpoolMainController) {
		this.mWorkCarpoolMainController = mWorkCarpoolMainController;
	}

	public ArroundServiceMainController getmArroundServiceMainController() {
		return mArroundServiceMainController;
	}

	public void setmArroundServiceMainController(
			ArroundServiceMainController mArroundServiceMainController) {
		this.mArroundServiceMainController = mArroundServiceMainController;
	}
}
