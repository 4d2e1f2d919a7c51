/*
 * Keeps a socket.io connection open for the logged-in user inside a long-running Android service,
 * logs in over it, and turns server-pushed events into notifications, sounds, vibration, screen
 * wake-ups, broadcasts and activity launches. The static fields socketStatic, isLogining and
 * isLogined are shared with other classes. connectSocket opens the socket, onConnect sends the
 * login package, and the "loginCallBack" event sets isLogined. onError and onDisconnect clear that
 * state, and changeSocketUrl may switch the URL and reconnect when a drop comes soon after
 * connecting. Other events pass through on() to serverPushMessageToMe, which dispatches each array
 * element to showNotification or progressNewDispatchEvent; onCreate must build the shared
 * Notification before any event arrives.
 */
package com.symeza.symeza.cn_wuhuchuzuche.websocket;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.EmptyService;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.AppointCallCarActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.OrderTaxiForDriverOrderListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderRateForDriverActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderWaitingGrabedMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider.RealTimeRiderWaittingDriverMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.RealTimeTaxiNewDispatchActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreService extends Service  implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,IOCallback{
	/**
	 * One Notification object is mutated and reposted by every handler. It is created in onCreate,
	 * so every notification path depends on onCreate having run.
	 */
	public Notification notification;
	private static final int ID_NOTIFICATION = 1;
    public NotificationManager notificationManager;

    /**
     * These three values are compared, in the switches of showNotification and
     * progressDeliveryTaskAcceptedEvent, with the int returned by progressStatus(). Any other
     * value matches no case and leaves the PendingIntent null.
     */
    public static final int STATUS_ON_PROGRESS = 0;
    
    public static final int STATUS_BACKGROUND = 1;
    public static final int STATUS_FRONT = 2;
    
	private static final String TAG = CoreService.class.getSimpleName();
	private static final int RECONNECT_TIMEOUT = 2000;
    /**
     * This is a window in milliseconds. A socket that fails 3000 ms after mConnectTime counts as a
     * fast failure and may switch the URL; one that fails after 9000 ms does not.
     */
    private static final double CONNECT_DISCONNECT_GAP_TIME = 7000;

	/**
	 * playSound stays silent if less than this has passed since last_sound_play_time. For example,
	 * with a sound at t=0, an event at t=20 s is silent and one at t=31 s plays.
	 */
	private static final long SOUND_PLAY_GAP = 30 * 1000;
	/**
	 * One timestamp is shared by the taxi, driver and rider refresh broadcasts. A taxi broadcast
	 * at t=0 therefore suppresses a driver broadcast at t=10 s.
	 */
	private static final long GET_ARROUND_PERSON_GAP = 30 * 1000;
	/**
	 * Compared against last_get_order_taxi_time in the three reservation branches of
	 * showNotification before their refresh broadcasts are sent.
	 */
	private static final long GET_ORDER_TAXI_TIME = 30 * 1000;
	
    public static final String RE_CONNECT_SOCKET_BROADCAST = "com.symeza.symeza.cn_wuhuchuzuche.reconnectsocket";
    
    /**
     * Static so that sendMessageStatic and other classes can emit without a bound instance.
     * onError and onDisconnect set it to null.
     */
    public static  SocketIO socketStatic = null;
    /**
     * True from connectSocket or sendLoginPackage until a login result arrives or the socket
     * fails. While true, connectSocket opens no second socket.
     */
    public static boolean isLogining = false;
    /**
     * Set to true only by a "global.success" login result. It is cleared by sendLoginPackage,
     * errors, disconnects, kick-outs and endService.
     */
    public static boolean isLogined = false;
    
    private static SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm:ss");
    
    public static boolean CoreServiceIsAlive = false;

	/**
	 * These timestamps are static, so they outlive a recreated service instance as long as the
	 * process lives.
	 */
	private static long last_sound_play_time = 0;
	private static long last_get_arround_person_time = 0;
	private static long last_get_order_taxi_time = 0;
    
    private ReconnectSocketListener mReconnectListener;
    /**
     * Partial CPU wake lock held while a connection attempt runs. It is released in onError,
     * onDisconnect and onDestroy, and before a new one is taken.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Screen wake lock for the newest dispatch. A timer releases it 10 s after it is acquired.
     */
    private PowerManager.WakeLock mNewDispatchWL;
    /**
     * Time of the last connect attempt or successful connect, used by changeSocketUrl to measure
     * how soon the socket dropped.
     */
    private long mConnectTime;
    /**
     * Set once changeSocketUrl has handled a drop, so that an onError and onDisconnect pair for
     * the same attempt triggers at most one URL switch.
     */
    private boolean mSocketIsDisConnected;
    /**
     * Becomes true in onConnect. After that, a later drop no longer switches the URL.
     */
    private boolean mCanConnect;
    /**
     * Created once and reused. A new dispatch first rewinds it if it is still playing.
     */
    private MediaPlayer mV2NewDispatchSound;
    /**
     * Created lazily in disableKeyguard. It is re-enabled when the screen turns off and when the
     * service is destroyed.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    
    // 屏幕关闭时恢复键盘锁
    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reenableKeyguard();
		}
    };
    
	/**
	 * Returned from onBind so that bound clients get this very instance and can call
	 * connectSocket, sendMessage or endService on it.
	 */
	public class CoreServiceBinder extends Binder{
		public CoreService getService(){
			return CoreService.this;
		}
	}
    
    private final IBinder mBinder = new CoreServiceBinder();

	/**
	 * Each sound below is created lazily on first use with MediaPlayer.create and then restarted
	 * on later events. A null result from create just skips that sound.
	 */
	private MediaPlayer locationUpdateFailedSound = null;
	private MediaPlayer newCallSoundForDriver = null;
	private MediaPlayer newCallSoundForRider = null;
	private MediaPlayer newDriverSound = null;
	private MediaPlayer newTaxiSound = null;
	private MediaPlayer newRiderSound = null;
	private MediaPlayer riderCreateOrderTaxiSound = null;
	private MediaPlayer driverGrabOrderSound = null;
	private MediaPlayer riderCancelOrderTaxiSound = null;
	private MediaPlayer driverCancelOrderTaxiSound = null;
	private MediaPlayer mTaskCanceledSound = null;

	/**
	 * Opens a new connection only when there is no socket or login has not succeeded. onCreate
	 * calls it, and connectSocket itself ignores the call while an attempt is in progress.
	 */
	public void startService() {
		if(SymeZaUtil.isDebug) Log.i(TAG,"CoreService startService");
		
		if(socketStatic == null || !isLogined) {
			connectSocket();
		} 
	}

	/**
	 * Precondition: a user model with a non-empty key. Without it the method returns, and so does
	 * sendLoginPackage later.
	 */
	public void connectSocket() {
		if (SymeZaUtil.userModel == null || StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			if(SymeZaUtil.isDebug) Log.i(TAG,"Usermodel is null or key is null") ;
			return ;
		}
		
		if(SymeZaUtil.isDebug) Log.i(TAG,"connectSocket"); 
		
		// Acts only while no attempt is in progress. onConnect keeps isLogining true, so a
		// repeated call before the login result changes nothing.
		if(!isLogining) {
			// 获取cpu锁，防锁屏手机耗电情况下出现问题
			if(mWakeLock!=null) {
				mWakeLock.release();
				mWakeLock = null;
			}
			PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
			mWakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
			mWakeLock.acquire();
			
			isLogining = true;
			try {
				// Any earlier socket is disconnected before being replaced, keeping a single
				// connection.
				if (socketStatic != null) {
					socketStatic.disconnect();
					socketStatic = null;
				}
				socketStatic = new SocketIO(SymeZaUtil.socketUrl);
			} catch (Exception e) {
				// Clearing the flag lets a later call or reconnect broadcast try again.
				isLogining = false;
				Log.e(TAG, "create socket error : " + e.getMessage());
			}
			if(socketStatic != null) {
				try {
					// The bookkeeping for changeSocketUrl is reset here. mCanConnect stays false
					// until onConnect, so a failure before that counts as a failed attempt
					// measured from this moment.
					mConnectTime = new Date().getTime();
					mSocketIsDisConnected = false;
					mCanConnect = false;
					// This service is the IOCallback, so onConnect, onError, onDisconnect and on()
					// receive the results.
					socketStatic.connect(this);
				} catch(Exception e) {
					isLogining = false;
					Log.e(TAG,
							"socket connect error : " + e.getMessage()
									+ ", socket : " + socketStatic);
				}
			}
		} 
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack) {

	    if(SymeZaUtil.isDebug) Log.e(TAG, "onMessage:" + json.toString());
	}

	@Override
	public void onMessage(String data, IOAcknowledge ack) {
	    if(SymeZaUtil.isDebug) Log.e(TAG, "onMessage:" + data);
	}
	
	@Override
	public void onError(SocketIOException socketIOException) {
		Log.e(TAG, "socket connect error : " + socketIOException.getMessage()
				+ ", socket : " + socketStatic);
		isLogined = false;
		socketStatic = null;
		isLogining = false;

		if(mWakeLock!=null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		
		changeSocketUrl();
	}

	@Override
	public void onDisconnect() {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "Socket disconnect!!!");
		isLogining = false;
		isLogined = false;
		socketStatic = null;
		if(mWakeLock!=null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		
		changeSocketUrl();
	}

	// 连接后很快断开时，切换socket地址并重连
	private void changeSocketUrl() {
		if(!mSocketIsDisConnected &&  !mCanConnect) {
			mSocketIsDisConnected = true;
			if((new Date().getTime() - mConnectTime) < CONNECT_DISCONNECT_GAP_TIME) {
				if(SymeZaUtil.couldChangeSocketUrl()) {
					SymeZaUtil.changeSocketUrl();
					this.connectSocket();
				}
			}
		}
	}
	
	@Override
	public void onConnect() {
		isLogining = true;
		mSocketIsDisConnected = false;
		mCanConnect = true;
		mConnectTime = new Date().getTime();
		this.sendLoginPackage();
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args) {

		if(SymeZaUtil.isDebug && args != null && args.length > 0) Log.e(TAG, "on:" + args[0].toString());
		if (args != null && args.length > 0) {
			try {
				serverPushMessageToMe(event, args[0]);
			} catch(Exception e ) {
				Log.e(TAG, "string to json error : " + e.getMessage());
			}
		}
	}

	/**
	 * Emits only on a connected socket; otherwise the message is dropped without notice.
	 */
	public void sendMessage(String event, JSONObject data) {
		if(socketStatic != null && socketStatic.isConnected()) {
			socketStatic.emit(event, data);
		}
	}
	
	/**
	 * Static twin of sendMessage for callers that hold no service instance; it has the same silent
	 * drop when the socket is not connected.
	 */
	public static void sendMessageStatic(String event, JSONObject data){
		if(socketStatic != null && socketStatic.isConnected()) {
			socketStatic.emit(event, data);
		}
	}

	/**
	 * Dispatches on the event name. "loginCallBack" carries a login result, "UUL_CB" a
	 * location-update result, and any other event a JSON array of notices. In every case the
	 * payload is cast to String.
	 */
	private void serverPushMessageToMe(String event, Object object) {
		if ("loginCallBack".equals(event)) {
		    String result = (String) object;
			// indexOf must be greater than 0, so the exception text has to appear after the first
			// character. A result that begins with it goes to the JSON branch instead, where the
			// message value is checked again. The retry sleeps 2 s on the callback thread before
			// sending the login again.
			if(!StringUtil.isEmpty(result) && result.indexOf("global.socket.exception") > 0){
				try {
					Thread.sleep(2000);
					sendLoginPackage();
				} catch (Exception e) {
					Log.e(TAG, "get login result json error : " + e.getMessage());
				}
			} else {
				// A real login result ends the attempt whether or not it succeeded.
				isLogining = false;
				try {
					JSONObject json = new JSONObject(result);
					// When both keys exist, "message" wins over "msg".
					if (json.has("msg") || json.has("message")) { // 登录结果
						try {
							String message = "";
							if(json.has("message")) {
								message = json.getString("message");
							}else if(json.has("msg")) {
								message = json.getString("msg");
							}
							if (SymeZaUtil.isDebug){
								Log.e(TAG, message);
							}
							// Each outcome ends differently. "global.success" sets isLogined. "0"
							// and the socket-exception text retry after 2 s. Unlogon or an invalid
							// key logs the user out. Any other message leaves isLogined false, as
							// sendLoginPackage set it.
							if ("global.success".equals(message)) {
								if (SymeZaUtil.isDebug)
									Log.e(TAG, "socket login success!!!");
								isLogined = true;

							} else if("0".equals(message)){
								Thread.sleep(2000);
								sendLoginPackage();
							}else if("global.socket.exception".equals(message)){
								Thread.sleep(2000);
								sendLoginPackage();
							}
							else if ("mobileapp.user.unlogon".equals(message)
									|| "global.key.invalid".equals(message)) {
								// The key is emptied before the static reference is dropped, so
								// other holders of the same model object see no key. The logout
								// broadcast only reaches receivers holding
								// Content.SOCKET_EVENT_PERMISSION.
								SymeZaUtil.userModel.setKey("");
								SymeZaUtil.userModel = null;
								Intent i = new Intent();
								i.setAction("com.symeza.symeza.cn_wuhuchuzuche.socket_logout");
								if (Build.VERSION.SDK_INT > 7) {
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								sendBroadcast(i,
										Content.SOCKET_EVENT_PERMISSION);
							}
						} catch (Exception e) {
							Log.e(TAG, "get login result json error : "+ e.getMessage());
						}
					} else if (json.has("messageType")) { // 是其他人登录，踢出登录
						try {
							String message = "";
							if(json.has("message")) {
								message = json.getString("message");
							}else if(json.has("msg")) {
								message = json.getString("msg");
							}
							if (SymeZaUtil.isDebug)
								Log.e(TAG, message);
							// Unlike the login-result branch, this keeps the user model and only
							// empties its key. Later connect or login calls therefore return
							// early.
							if ("mobileapp.user.unlogon".equals(message)) {
								isLogined = false;
								socketStatic.disconnect();

								SymeZaUtil.userModel.setKey("");

							}
						} catch (Exception e) {
							Log.e(TAG, "get login result json error : "+ e.getMessage());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "string to json erro : " + e.getMessage());
				}
			}
		} else if ("UUL_CB".equals(event)) { // 后台推送用户位置更新
			try {
				JSONObject json = new JSONObject((String) object);
				updateLocationPush(json);
			} catch (Exception e) {
				Log.e(TAG, "string to json erro : " + e.getMessage());
			}
		}else if ("UUL_CB".equals(event)) { // 后台推送用户位置更新
			try {
				JSONObject json = new JSONObject((String) object);
				updateLocationPush(json);
			} catch (Exception e) {
				Log.e(TAG, "string to json erro : " + e.getMessage());
			}
		}else {
			try {
				// Every other event must carry a JSON array. The phone vibrates once per non-empty
				// batch, before any element is handled.
				JSONArray array = new JSONArray((String) object);
				if (SymeZaUtil.isDebug) {
					Log.i(TAG, "serverPushMessageToMe : " + array.toString());
				}
				if (array != null && array.length() > 0) {
					// Elements are handled from the last one to the first.
					int index = array.length() - 1;
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern alternates off and on times in milliseconds: 100 off, 1000 on,
					// 200 off, 1000 on, 300 off, 1000 on, 3600 ms in all. A repeat index of -1
					// plays it once.
					long[] paltern = {100,1000,200,1000,300,1000};
					vibrator.vibrate(paltern, -1);
					for (; index >= 0; index--) {
						// A non-object element throws here, and the catch below then skips every
						// element not yet handled.
						JSONObject o = (JSONObject) array.get(index);
						// Any element that carries both type and msg goes to showNotification
						// whatever its type. Only a NEW_DELIVERY_TASK without msg reaches the
						// dispatch handler.
						if (o.has("type") && o.has("msg")) {
							showNotification(o.getString("type"), o.getString("msg"), o);
						} else if(o.has("type") && "NEW_DELIVERY_TASK".equals(o.getString("type"))) {
							progressNewDispatchEvent(o);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "string to json array : " + e.getMessage());
			}
		}
	}
	
	/**
	 * A message of "1" means success. Unlogon or an invalid key empties the key, keeps the model
	 * and broadcasts logout. Any other message, or no message field at all, goes to
	 * alertLocationUpdateError.
	 */
	private void updateLocationPush(JSONObject json) {
		if (json.has("msg") || json.has("message")) {
			try {
				String message = "";
				if(json.has("message")) {
					message = json.getString("message");
				}else if(json.has("msg")) {
					message = json.getString("msg");
				}

				if (SymeZaUtil.isDebug)
					Log.i(TAG, "updateLocationPush result : " + message);
				if("1".equals(message)) {
					updateLocationSuccess();
				} else if ("mobileapp.user.unlogon".equals(message) || "global.key.invalid".equals(message)) {
					SymeZaUtil.userModel.setKey("");
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_wuhuchuzuche.socket_logout");
					if (Build.VERSION.SDK_INT > 7) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
				} else {
					alertLocationUpdateError();
				}
			} catch (Exception e) {
				Log.e(TAG, "update location error : "+ e.getMessage());
			}
		} else {
			alertLocationUpdateError();
		}
	}
	
	/**
	 * The current coordinates are copied into the "old" fields, and the success time is stored in
	 * StaticUtil.lastTimeForUpdateLocationError.
	 */
	private void updateLocationSuccess() {
		SymeZaUtil.userModel.setMyOldLatitude(SymeZaUtil.userModel.getMyLatitude());
		SymeZaUtil.userModel.setMyOldLongitude(SymeZaUtil.userModel.getMyLongitude());
		
		StaticUtil.lastTimeForUpdateLocationError = (new Date()).getTime();
		updateLastTimeNotify();
	}
	
	private void updateLastTimeNotify() {
	}
	
	private void alertLocationUpdateError() {
	}
	
	/**
	 * This runs for every typed notice: it wakes the screen, unlocks the keyguard, resets the
	 * shared notification, plays a throttled sound, then branches on type. A type with no branch
	 * below still wakes the screen and may play a sound, but posts nothing.
	 */
	private void showNotification(String type, String msg, JSONObject o) {
		
		
        try {
            // 获取电源管理器对象
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, so releasing at once still
            // leaves it lit under the normal timeout. The keyguard stays disabled until the
            // screen-off receiver re-enables it.
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock wl = pm.newWakeLock
                    (PowerManager.ACQUIRE_CAUSES_WAKEUP  
                            | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");  
            // 点亮屏幕  
            wl.acquire();

            // 解锁  
            disableKeyguard(); 
            
            // 释放
            wl.release();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }  
		
		String time = dateformat.format(new Date());
		notification.tickerText = msg;
		// With defaults at 0 the system adds no sound or vibration of its own; playSound and the
		// batch vibration supply them.
		notification.defaults = 0;
		notification.when = new Date().getTime();
		
		playSound(type);
		
		int progressStatus = progressStatus(type);
		if(SymeZaUtil.isDebug) Log.e(TAG, "progressStatus : " + progressStatus);
		
		PendingIntent intent = null;
		if("SYSTEM_NOTIFY".equals(type)) {
			processSystemMessage(o);
		} else if ("NEW_REAL_TIME_TAXI".equals(type)) {
			// ON_PROGRESS opens SymeZa and BACKGROUND opens Content. In FRONT, the notification
			// points at EmptyService and a broadcast asks the visible screen to refresh.
			switch(progressStatus) {
				case STATUS_ON_PROGRESS:
					intent  = PendingIntent.getActivity(this, 0, new Intent(this,SymeZa.class),0); 
					break;
				case STATUS_BACKGROUND:
					 intent = PendingIntent.getActivity(this, 0, new Intent(this, Content.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
							 0); 
					break;
				case STATUS_FRONT:
					intent  = PendingIntent.getActivity(this, 0, new Intent(this,EmptyService.class),0); 
					// Example: a refresh broadcast at t=0 blocks the next one until more than 30 s
					// have passed. The notification itself is still posted every time.
					if(new Date().getTime() - last_get_arround_person_time > GET_ARROUND_PERSON_GAP) {
						Intent i = new Intent("com.symeza.symeza.cn_wuhuchuzuche.newrealtimetaxi");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
						
						last_get_arround_person_time = new Date().getTime();
					}
					break;
			}
			// Any earlier notice of this kind is removed, so only the latest one stays under this
			// id.
			notificationManager.cancel(SocketEvent.ID_NEW_REAL_TIME_TAXI);
			notification.setLatestEventInfo(this, msg,time, intent); // 消息内容
			notificationManager.notify(SocketEvent.ID_NEW_REAL_TIME_TAXI, notification);
		} else if ("NEW_REAL_TIME_DRIVER".equals(type)) {
			// Same three-way routing as the taxi case, sharing the same broadcast timestamp and
			// posted under its own id.
			switch(progressStatus) {
				case STATUS_ON_PROGRESS:
					intent  = PendingIntent.getActivity(this, 0, new Intent(this,SymeZa.class),0); 
					break;
				case STATUS_BACKGROUND:
					 intent = PendingIntent.getActivity(this, 0, new Intent(this, Content.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
							 0); 
					break;
				case STATUS_FRONT:
					intent  = PendingIntent.getActivity(this, 0, new Intent(this,EmptyService.class),0); 
					if(new Date().getTime() - last_get_arround_person_time > GET_ARROUND_PERSON_GAP) {
						Intent i = new Intent("com.symeza.symeza.cn_wuhuchuzuche.newrealtimedriver");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
						
						last_get_arround_person_time = new Date().getTime();
					}
					break;
			}
			notificationManager.cancel(SocketEvent.ID_NEW_REAL_TIME_DRIVER);
			notification.setLatestEventInfo(this, msg,time, intent); // 消息内容
			notificationManager.notify(SocketEvent.ID_NEW_REAL_TIME_DRIVER, notification);
		} else if ("NEW_REAL_TIME_RIDER".equals(type)) {
			// Same routing again for riders, with the same shared 30 s broadcast throttle.
			switch(progressStatus) {
				case STATUS_ON_PROGRESS:
					intent  = PendingIntent.getActivity(this, 0, new Intent(this,SymeZa.class),0); 
					break;
				case STATUS_BACKGROUND:
					 intent = PendingIntent.getActivity(this, 0, new Intent(this, Content.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
							 0); 
					break;
				case STATUS_FRONT:
					intent  = PendingIntent.getActivity(this, 0, new Intent(this,EmptyService.class),0); 
					if(new Date().getTime() - last_get_arround_person_time > GET_ARROUND_PERSON_GAP) {
						Intent i = new Intent("com.symeza.symeza.cn_wuhuchuzuche.newrealtimerider");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
						
						last_get_arround_person_time = new Date().getTime();
					}
					break;
			}
			notificationManager.cancel(SocketEvent.ID_NEW_REAL_TIME_RIDER);
			notification.setLatestEventInfo(this, msg,time, intent); // 消息内容
			notificationManager.notify(SocketEvent.ID_NEW_REAL_TIME_RIDER, notification);
		} else if ("NEW_RIDE_CALL".equals(type)) {
			// Unlike the three cases above, the front-screen broadcast here has no time throttle.
			// The background case launches Content with ACTION_MAIN and FLAG_UPDATE_CURRENT.
			switch(progressStatus) {
				case STATUS_ON_PROGRESS:
					intent  = PendingIntent.getActivity(this, 0, new Intent(this,SymeZa.class),0); 
					break;
				case STATUS_BACKGROUND:
					Intent toLaunch = new Intent(getApplicationContext(), Content.class);
					toLaunch.setAction(Intent.ACTION_MAIN);
					intent  = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT); 
					break;
				case STATUS_FRONT:
					intent  = PendingIntent.getActivity(this, 0, new Intent(this,EmptyService.class),0); 
					
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_wuhuchuzuche.newridecall");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
					break;
			}
			notificationManager.cancel(SocketEvent.ID_NEW_RIDE_CALL);
			notification.setLatestEventInfo(this, msg,time, intent); // 消息内容
			notificationManager.notify(SocketEvent.ID_NEW_RIDE_CALL, notification);
		}  else if("NEW_RESERVE".equals(type)) { // 收到新的可抢预约单
			// Reservation notices ignore progressStatus; the notification always targets
			// EmptyService.
			intent  = PendingIntent.getActivity(this, 0, new Intent(this, EmptyService.class), 0);
			if(new Date().getTime() - last_get_order_taxi_time > GET_ORDER_TAXI_TIME) {
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_wuhuchuzuche.ridercreateorder");
				if(Build.VERSION.SDK_INT > 7){
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
			}
			notificationManager.cancel(SocketEvent.ID_NEW_RESERVE);
			notification.setLatestEventInfo(this, msg,time,  intent); // 消息内容
			notificationManager.notify(SocketEvent.ID_NEW_RESERVE, notification);
		} else if("RESERVE_TASK_CREATED".equals(type)) {
			intent  = PendingIntent.getActivity(this, 0,new Intent(this, EmptyService.class), 0);
			if(new Date().getTime() - last_get_order_taxi_time > GET_ORDER_TAXI_TIME) {
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_wuhuchuzuche.drivergradorder");
				if(Build.VERSION.SDK_INT > 7){
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
			}
			// Posted under a literal id rather than a SocketEvent constant.
			notificationManager.cancel(107);
			notification.setLatestEventInfo(this, msg,time,  intent); // 消息内容
			notificationManager.notify(107, notification);
		} else if("RESERVE_TASK_CANCELED".equals(type)) {
			// User type 2 selects the ridercancelorder broadcast, and any other type the
			// drivercancelorder broadcast. The notification target is the same for both.
			if(2 == SymeZaUtil.userModel.getUserType()) {
				intent  = PendingIntent.getActivity(this, 0, new Intent(this, EmptyService.class), 0);
				if(new Date().getTime() - last_get_order_taxi_time > GET_ORDER_TAXI_TIME) {
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_wuhuchuzuche.ridercancelorder");
					if(Build.VERSION.SDK_INT > 7){
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
				}
			} else {
				intent  = PendingIntent.getActivity(this, 0,new Intent(this, EmptyService.class), 0);
				if(new Date().getTime() - last_get_order_taxi_time > GET_ORDER_TAXI_TIME) {
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_wuhuchuzuche.drivercancelorder");
					if(Build.VERSION.SDK_INT > 7){
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
				}
			}
			notificationManager.cancel(SocketEvent.ID_RESERVE_TASK_CANCELED);
			notification.setLatestEventInfo(this, msg,time,  intent); // 消息内容
			notificationManager.notify(SocketEvent.ID_RESERVE_TASK_CANCELED, notification);
		} else if ("DELIVERY_TASK_ACCEPTED".equals(type)) {
			progressDeliveryTaskAcceptedEvent(progressStatus, msg, time);
		} else if("DELIVERY_TASK_ROBBED".equals(type)) {
			progressTaskGrabedByOtherEvent(progressStatus, msg, time, o);
		} else if("TASK_CANCELED".equals(type)) {
			progressTaskCanceledEvent(progressStatus, msg, time);
		} else if("TASK_FINISHED".equals(type)) {
			progressTaskFinishedEvent(progressStatus, msg, time, o);
		}else if("TASK_ARRIVED_START_POINT".equals(type)) { // 司机已经到达出发地点
			progressTaskDriverAtRiderFromPlaceEvent(progressStatus, msg, time, o);
		}else if("TASK_STARTED".equals(type)) { // 乘客已上车
			progressTaskRiderOnCar(progressStatus, msg, time, o);
		}else if("TASK_RESUME_WAITING_RIDER".equals(type)) { // 司机误按乘客已上车，乘客未上车
			progressTaskDriverWrongPressRiderOnCar(progressStatus, msg, time, o);
		}else if("NEW_EVENT".equals(type)) {
			progressNewEvent(progressStatus, msg, time, o);
		}
	}
	
	@SuppressWarnings("deprecation")
	private synchronized void disableKeyguard() {
		if(mKeyguardLock == null) {
			// 得到键盘锁管理器对象  
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			mKeyguardLock = km.newKeyguardLock("unLock");
		}
		mKeyguardLock.disableKeyguard();
	}
	
	@SuppressWarnings("deprecation")
	private synchronized void reenableKeyguard() {
		if(mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
	}
	
	/**
	 * Posts the "msg" text under its own id; an empty message posts nothing. Its target is
	 * EmptyService opened with ACTION_MAIN.
	 */
	private void processSystemMessage(JSONObject o) {
		if( o!= null && o.has("msg")) {
			try {
				String msg = o.getString("msg");
				if(!StringUtil.isEmpty(msg)) {
					Intent toLaunch = new Intent(getApplicationContext(), EmptyService.class);
					toLaunch.setAction(Intent.ACTION_MAIN);
					PendingIntent intent  = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
					
					String time = dateformat.format(new Date());
					notificationManager.cancel(SocketEvent.ID_SYSTEM_NOTIFY);
					notification.setLatestEventInfo(this, msg,time, intent); // 消息内容
					notificationManager.notify(SocketEvent.ID_SYSTEM_NOTIFY, notification);
				}
			} catch(Exception e) {
				Log.e(TAG, "get system notification message error : " + e.getMessage());
			}
		}
	}
	
	/**
	 * Resets the task status to "0", broadcasts a resume event, posts the notice, then broadcasts
	 * "new_event". Only a null o is rejected; its fields are not read.
	 */
	private void progressNewEvent(int progressStatus, String msg, String time, final JSONObject o) {
		if(o != null) {
			try {
				Intent toLaunch = new Intent(getApplicationContext(), EmptyService.class);
				toLaunch.setAction(Intent.ACTION_MAIN);
				PendingIntent intent  = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
				
				SymeZaUtil.userModel.setV2TaskStatus("0");
				
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_resume");
				if(Build.VERSION.SDK_INT > 7) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
				
				notificationManager.cancel(SocketEvent.ID_NEW_EVENT);
				notification.setLatestEventInfo(this, msg,time,  intent); // 消息内容
				notificationManager.notify(SocketEvent.ID_NEW_EVENT, notification);
				
				Intent newEventIntent = new Intent();
				newEventIntent.setAction("com.symeza.symeza.cn_wuhuchuzuche.new_event");
				if(Build.VERSION.SDK_INT > 7){
					newEventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(newEventIntent, Content.SOCKET_EVENT_PERMISSION);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Resets the task status to "0" and broadcasts the resume event. Tapping the notice opens the
	 * rider waiting map.
	 */
	private void progressTaskDriverWrongPressRiderOnCar(int progressStatus, String msg, String time, final JSONObject o) {
		if(o != null) {
			try {
				Intent toLaunch = new Intent(getApplicationContext(), RealTimeRiderWaittingDriverMapActivity.class);
				toLaunch.setAction(Intent.ACTION_MAIN);
				PendingIntent intent  = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
				
				SymeZaUtil.userModel.setV2TaskStatus("0");
				
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_resume");
				if(Build.VERSION.SDK_INT > 7) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
				
				notificationManager.cancel(108);
				notification.setLatestEventInfo(this, msg,time,  intent); // 消息内容
				notificationManager.notify(108, notification);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Sets the task status to "1" and broadcasts the task start. It replaces the id-108 notice
	 * with one that opens the rider waiting map.
	 */
	private void progressTaskRiderOnCar(int progressStatus, String msg, String time, final JSONObject o) {
		if(o != null) {
			try {
				Intent toLaunch = new Intent(getApplicationContext(), RealTimeRiderWaittingDriverMapActivity.class);
				toLaunch.setAction(Intent.ACTION_MAIN);
				PendingIntent intent  = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
				
				SymeZaUtil.userModel.setV2TaskStatus("1");
				
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_start");
				if(Build.VERSION.SDK_INT > 7) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
				
				notificationManager.cancel(108);
				notification.setLatestEventInfo(this, msg,time,  intent); // 消息内容
				notificationManager.notify(108, notification);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Changes no stored status; it only broadcasts the arrival and posts the id-108 notice.
	 */
	private void progressTaskDriverAtRiderFromPlaceEvent(int progressStatus, String msg, String time, final JSONObject o) {
		if(o != null) {
			try {
				Intent toLaunch = new Intent(getApplicationContext(), RealTimeRiderWaittingDriverMapActivity.class);
				toLaunch.setAction(Intent.ACTION_MAIN);
				PendingIntent intent  = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_arrived_start_point");
				if(Build.VERSION.SDK_INT > 7) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
				
				notificationManager.cancel(108);
				notification.setLatestEventInfo(this, msg,time,  intent); // 消息内容
				notificationManager.notify(108, notification);
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Posts no notification. A missing associateID makes getString throw, which is logged, and no
	 * broadcast is sent.
	 */
	private void progressTaskGrabedByOtherEvent(int progressStatus, String msg, String time, final JSONObject o) {
		if(o != null) {
			try {
				String requirementID = o.getString("associateID");
				if(!StringUtil.isEmpty(requirementID)) { 
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_wuhuchuzuche.newdispatchgrabedbyother");
					i.putExtra("requirementID",requirementID); 
					
					if(Build.VERSION.SDK_INT > 7) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
				}
			} catch (Exception e) {
				Log.e(TAG, "DELIVERY_TASK_ROBBED error : " + e.getMessage());
			}
		}
	}
	
	/**
	 * The stored task fields change only when a non-empty associateID is present: id from
	 * associateID, type "1", status "5". The broadcast and notification below are sent in every
	 * case.
	 */
	private void progressTaskFinishedEvent(int progressStatus, String msg, String time, final JSONObject o) {
		try {
			if(o.has("associateID")) {
				String taskId = o.getString("associateID");
				if(!StringUtil.isEmpty(taskId)) {
					SymeZaUtil.userModel.setV2TaskID(taskId);
					SymeZaUtil.userModel.setV2TaskType("1");
					SymeZaUtil.userModel.setV2TaskStatus("5");
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		Intent toLaunch = new Intent(getApplicationContext(), RealTimeRiderRateForDriverActivity.class);
		toLaunch.setAction(Intent.ACTION_MAIN);
		PendingIntent intent  = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent i = new Intent();
		i.setAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_finished");
		if(Build.VERSION.SDK_INT > 7) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
		
		notificationManager.cancel(108);
		notification.setLatestEventInfo(this, msg,time,  intent); // 消息内容
		notificationManager.notify(108, notification);
	}
	
	/**
	 * The cancel sound plays outside playSound, so it ignores the 30 s throttle, the voice setting
	 * and silent mode.
	 */
	private void progressTaskCanceledEvent(int progressStatus, String msg, String time) {
		if(mTaskCanceledSound == null) {
			mTaskCanceledSound = MediaPlayer.create(this,R.raw.v2_real_time_cancel);
		}
		if(mTaskCanceledSound != null) {
			mTaskCanceledSound.start();
		}
		SymeZaUtil.userModel.clearV2Status();
		
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, EmptyService.class) ,0);
		
		Intent i = new Intent();
		i.setAction("com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled");
		if (Build.VERSION.SDK_INT > 7) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i, Content.SOCKET_EVENT_PERMISSION);
		
		notificationManager.cancel(108);
		notification.setLatestEventInfo(this, msg, time, intent); // 消息内容
		notificationManager.notify(108, notification);
	}
	
	/**
	 * Rewinds any dispatch sound still playing, lights the screen for 10 s, validates the payload,
	 * plays the sound at 80% volume and opens the dispatch screen with the order details as
	 * extras.
	 */
	private void progressNewDispatchEvent(final JSONObject o) {
		if(mV2NewDispatchSound != null && mV2NewDispatchSound.isPlaying()) {
			mV2NewDispatchSound.pause();
			mV2NewDispatchSound.seekTo(0);
		}
		try{
			// 获取电源管理器对象  
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
            mNewDispatchWL= pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");  
            // 点亮屏幕  
            mNewDispatchWL.acquire();

            // 解锁  
            disableKeyguard();
            
            // 10s 后释放屏幕锁，不然耗电
            final PowerManager.WakeLock dispatchWakeLock = mNewDispatchWL;
            // Each dispatch gets its own Timer thread, which run() ends by cancelling it. The
            // identity check keeps an older timer from clearing a newer dispatch's lock.
            final Timer timeForReleaseWakeLock = new Timer();
            timeForReleaseWakeLock.schedule(new TimerTask(){

				@Override
				public void run() {
					if(dispatchWakeLock.isHeld()) {
						dispatchWakeLock.release();
					}
					if(mNewDispatchWL == dispatchWakeLock) {
						mNewDispatchWL = null;
					}
					timeForReleaseWakeLock.cancel();
				}
            	
            }, 10*1000);
		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
		}
		
		try {
			// 判断数据中的有效性
			String tip = o.getString("tip");
			String amount = o.getString("amount");
			String deliveryTaskID = o.getString("deliveryTaskID");
			// An invalid payload returns here after the screen has already been woken and
			// unlocked.
			if(StringUtil.isEmpty(tip) || StringUtil.isEmpty(amount)
					|| StringUtil.isEmpty(deliveryTaskID)) {
				Log.e(TAG, "progressNewDispatchEvent have field null : " + String.format("%s, %s, %s", tip, amount, deliveryTaskID));
				return;
			}
			
			if(mV2NewDispatchSound == null) {
				mV2NewDispatchSound = MediaPlayer.create(this, R.raw.v2_new_dispatch_sound);
			}
			if (mV2NewDispatchSound != null && !mV2NewDispatchSound.isPlaying()) {
				AudioManager mAudioManager;
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				boolean statusFlag = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT; 
				if(statusFlag) {
					if(SymeZaUtil.isDebug) Log.e(TAG, "not play sound, is RINGER_MODE_SILENT");
				}else{
					try{
						// Sets the music volume to 80% of the maximum, truncated: with a maximum
						// of 15, (int)(15*0.8) = 12.
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.8), 0);
						mV2NewDispatchSound.start();
						StaticUtil.lastTimeForUpdateLocationError = (new Date()).getTime();
						StaticUtil.update_location_error_sound_played_count ++;
						
						if(SymeZaUtil.isDebug) Log.e(TAG, "play new dispatch sound");
					} catch(Exception e) {
						Log.e(TAG,"play new dispatch sound erro : " + e.getMessage());
					}
				}
			}
			// Only commission falls back to "0". Any other missing key makes getString throw, and
			// the screen is not launched.
			String commission = o.getString("commission");
			if(StringUtil.isEmpty(commission)) {
				commission = "0";
			}
			Intent intent = new Intent(getApplicationContext(), RealTimeTaxiNewDispatchActivity.class);
			// NEW_TASK is needed to start an activity from a service; CLEAR_TOP removes any
			// activities above an existing instance of the dispatch screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("amount", o.getString("amount"));
			intent.putExtra("deliveryTaskID", o.getString("deliveryTaskID"));
			intent.putExtra("requirementID", o.getString("requirementID"));
			intent.putExtra("fromaddress", o.getString("fromAddress"));
			intent.putExtra("gotoaddress", o.getString("toAddress"));
			intent.putExtra("tip", o.getString("tip"));
			intent.putExtra("currency", o.getString("currency"));
			intent.putExtra("latitude", o.getString("latitude"));
			intent.putExtra("longitude", o.getString("longitude"));
			intent.putExtra("commission", commission);
			
			int credit = 0;
			String avgRiderStar = o.getString("avgRiderStar");
			try {
				// The star rating is doubled and truncated: "4.3" gives 8.6, stored as 8. A parse
				// failure leaves 0.
				credit = (int)(SymeZaUtil.stringToDouble(avgRiderStar) * 2);
			} catch (Exception e) {
				Log.e(TAG, "avgRiderStar, string to int error : " + e.getMessage());
			}
			intent.putExtra("credit", credit);
			
			double callsuccess = 0.00;
			String callSuccess = o.getString("callTaxiRate");
			try {
				// The rate becomes a truncated percentage: "0.956" gives 95.6, stored as 95.
				callsuccess = SymeZaUtil.stringToDouble(callSuccess);
				callsuccess = callsuccess * 100;
			} catch (Exception e) {
				Log.e(TAG, "avgRiderStar, string to int error : " + e.getMessage());
			}
			intent.putExtra("callsuccess", (int)callsuccess);
			startActivity(intent);
		}catch (Exception e) {
			Log.e(TAG, "progressNewDispatchEvent error : " + e.getMessage());
		}
	}
	
	// 云蹄有人抢单啦
	private void progressDeliveryTaskAcceptedEvent(int progressStatus, String msg, String time) {
		// ON_PROGRESS and BACKGROUND both open the grabbed-order map. FRONT targets EmptyService,
		// and the broadcast below is sent in every state.
		Intent toLaunch = new Intent(getApplicationContext(), RealTimeRiderWaitingGrabedMapActivity.class);
	    toLaunch.setAction(Intent.ACTION_MAIN);
	   
	    PendingIntent intent = null;
	    switch(progressStatus) {
	    	case STATUS_ON_PROGRESS:
	    		intent = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
	    		break;
	    	case STATUS_BACKGROUND:
	    		intent = PendingIntent.getActivity(this, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
	    		break;
	    	case STATUS_FRONT:
	    		intent = PendingIntent.getActivity(this, 0, new Intent(this, EmptyService.class),0);
	    		break;
	    }
		
		Intent i = new Intent();
		i.setAction("com.symeza.symeza.cn_wuhuchuzuche.delivery_task_accepted");
		if (Build.VERSION.SDK_INT > 7) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i, Content.SOCKET_EVENT_PERMISSION);
		
		notificationManager.cancel(SocketEvent.ID_DELIVERY_TASK_ACCEPTED);
		notification.setLatestEventInfo(this, msg, time, intent); // 消息内容
		notificationManager.notify(SocketEvent.ID_DELIVERY_TASK_ACCEPTED, notification);
	}
	
	/**
	 * Sound plays only if the stored voice setting is "novoice" or absent, the last sound was at
	 * least 30 s ago and the ringer is not silent. The timestamp is updated before the type is
	 * checked, so a type with no sound still starts the 30 s quiet period.
	 */
	private void playSound(String type) {
		boolean statusFlag = true;
		SharedPreferences sp = getSharedPreferences("systemsettingvoicefile", 0);
		if (sp != null) {
			String timeStampMark = sp.getString("systemsettingvoicekey", "novoice");
			if(!"novoice".equals(timeStampMark)) {
				statusFlag = false;
			}
		}
		if(statusFlag) {
			if(new Date().getTime() - last_sound_play_time < SOUND_PLAY_GAP) {
				statusFlag = false;
			}
		}
		if(!statusFlag) { // 声音设置不允许或距上次播放间隔太短，直接返回
			return;
		}
		AudioManager mAudioManager;
	    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	   
	    statusFlag = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT; 
	    
	    if(!statusFlag){
		    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.8), 0);
		    last_sound_play_time = new Date().getTime();
			if("NEW_RIDE_CALL".equals(type)) {
				// User type 2 gets the rider-call sound, and any other type the driver-call sound.
				if(2 == SymeZaUtil.userModel.getUserType()) {// 司机
					if(newCallSoundForDriver == null) {
						newCallSoundForDriver = MediaPlayer.create(this, R.raw.real_tim_rider_call);
					}
					if(newCallSoundForDriver != null) {
						
						newCallSoundForDriver.start();
					}
				} else {
					if(newCallSoundForRider == null) {
						newCallSoundForRider = MediaPlayer.create(this,R.raw.real_tim_driver_call);
					}
					if(newCallSoundForRider != null) {
						newCallSoundForRider.start();
					}
				}
			}else if ("NEW_REAL_TIME_DRIVER".equals(type)) {
				if(newDriverSound == null) {
					newDriverSound = MediaPlayer.create(this, R.raw.real_time_new_driver);
				}
				if(newDriverSound != null) {
					newDriverSound.start();
				}
			} else if ("NEW_REAL_TIME_TAXI".equals(type)) {
				if(newTaxiSound == null) {
					newTaxiSound = MediaPlayer.create(this, R.raw.real_time_new_taxi);
				}
				if(newTaxiSound != null) {
					newTaxiSound.start();
				}
			} else if ("NEW_REAL_TIME_RIDER".equals(type)) {
				if(newRiderSound == null) {
					newRiderSound = MediaPlayer.create(this, R.raw.real_time_new_rider);
				}
				if(newRiderSound != null) {
					newRiderSound.start();
				}
			} else if("NEW_RESERVE".equals(type)) {
				if(riderCreateOrderTaxiSound == null) {
					riderCreateOrderTaxiSound = MediaPlayer.create(this, R.raw.new_reserve);
				}
				if(riderCreateOrderTaxiSound != null) {
					riderCreateOrderTaxiSound.start();
				}
			} else if("RESERVE_TASK_CREATED".equals(type)) {
				if(driverGrabOrderSound == null) {
					driverGrabOrderSound = MediaPlayer.create(this, R.raw.driver_grab_order);
				}
				if(driverGrabOrderSound != null) {
					driverGrabOrderSound.start();
				}
			} else if("RESERVE_TASK_CANCELED".equals(type)) {
				// User type 2 hears the rider-cancel sound, others the driver-cancel sound,
				// matching the broadcast split in showNotification.
				if(2 == SymeZaUtil.userModel.getUserType()) {
					if(riderCancelOrderTaxiSound == null) {
						riderCancelOrderTaxiSound = MediaPlayer.create(this, R.raw.rider_cancel_order);
					}
					if(riderCancelOrderTaxiSound != null) {
						riderCancelOrderTaxiSound.start();
					}
				} else {
					if(driverCancelOrderTaxiSound == null) {
						driverCancelOrderTaxiSound = MediaPlayer.create(this, R.raw.driver_cancel_order);
					}
					if(driverCancelOrderTaxiSound != null) {
						driverCancelOrderTaxiSound.start();
					}
				}
			}
	    }
	}
	
	/**
	 * Emits "login" with the key and the user type as signType. The result comes back as a
	 * "loginCallBack" event. It is called from onConnect and from the 2 s retry paths, where
	 * socketStatic is set.
	 */
	public void sendLoginPackage() {
		if (SymeZaUtil.userModel == null
				|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			if(SymeZaUtil.isDebug) Log.i(TAG,"Usermodel is null or key is null"); 
			return ;
		} else {
			// Marks a login in flight so that connectSocket stays idle until the result arrives.
			isLogining = true;
			isLogined = false;
			JSONObject o = new JSONObject();
			try {
				o.accumulate("key", SymeZaUtil.userModel.getKey());
				o.accumulate("signType", String.valueOf(SymeZaUtil.userModel.getUserType()));
				socketStatic.emit("login", o);
			} catch (JSONException e) {
				Log.e(TAG, "socket connect error : " + e.getMessage());
				// A JSON failure drops the connection, and the disconnect path then decides
				// whether to reconnect.
				socketStatic.disconnect();
			}
		}
	}
	
	/**
	 * Disconnects and clears isLogined; socketStatic and isLogining are reset by the disconnect
	 * callback.
	 */
	public void endService(){
		if(socketStatic != null) {
			socketStatic.disconnect();
		}
		isLogined = false;
	}

	@Override
	public void onCreate() {
		if(SymeZaUtil.isDebug) Log.v(TAG, "CoreService Started.");
		CoreServiceIsAlive = true;
		
		if(mReconnectListener == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(RE_CONNECT_SOCKET_BROADCAST);
			
			mReconnectListener = new ReconnectSocketListener();
			// Registered with a permission, so only senders holding
			// Content.SOCKET_EVENT_PERMISSION can request a reconnect.
			registerReceiver(mReconnectListener, intentFilter, Content.SOCKET_EVENT_PERMISSION, null);
		}
		
		registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		notification = new Notification();

		notification.icon = R.drawable.icon_notification;
		// FLAG_AUTO_CANCEL removes a notice when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		startService();
	}

	/**
	 * Reads the static CONTENT_STATUS of the screen tied to the type, user type 2 choosing the
	 * driver list for cancellations. Types not listed here, and the four real-time types, use
	 * Content's status.
	 */
	private int progressStatus(String type) {
		int progressStatus = Content.CONTENT_STATUS;
    	if("NEW_REAL_TIME_DRIVER".equals(type) || "NEW_REAL_TIME_RIDER".equals(type) || "NEW_REAL_TIME_TAXI".equals(type)
    			|| "NEW_RIDE_CALL".equals(type)) {
    		progressStatus = Content.CONTENT_STATUS;
    	} else if("NEW_RESERVE".equals(type)){
    		progressStatus = OrderTaxiForDriverOrderListActivity.CONTENT_STATUS;
    	} else if("RESERVE_TASK_CREATED".equals(type)) {
    		progressStatus = AppointCallCarActivity.CONTENT_STATUS;
    	} else if("RESERVE_TASK_CANCELED".equals(type)) {
    		if(2 == SymeZaUtil.userModel.getUserType()) {
    			progressStatus = OrderTaxiForDriverOrderListActivity.CONTENT_STATUS;
    		} else {
    			progressStatus = AppointCallCarActivity.CONTENT_STATUS;
    		}
    	} else if("DELIVERY_TASK_ACCEPTED".equals(type)) {
    		progressStatus = RealTimeRiderWaitingGrabedMapActivity.CONTENT_STATUS;
    	}
		return progressStatus;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(SymeZaUtil.isDebug) Log.i(TAG,"CoreService onStartCommand");

		CoreServiceIsAlive = true;
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if(mReconnectListener != null) {
			unregisterReceiver(mReconnectListener);
			mReconnectListener = null;
		}
		unregisterReceiver(mScreenOffReceiver);
		reenableKeyguard();
		CoreServiceIsAlive = false;
		endService();
		if(mWakeLock != null) {
			mWakeLock.release();
		}
		if(SymeZaUtil.isDebug) Log.v(TAG, "CoreService Ended.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	/**
	 * Reacts to RE_CONNECT_SOCKET_BROADCAST by calling connectSocket. That call does nothing while
	 * an attempt is in flight or no key is stored.
	 */
	private class ReconnectSocketListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug)
				Log.i(TAG, "receieve reconnect socket broadcast");
			if (intent != null) {
				String action = intent.getAction();
				if (RE_CONNECT_SOCKET_BROADCAST.equals(action)) {
					connectSocket();
				}
			}
		}
		
	}
}
