/*
 * Runs one of two repeating 30-second loops that push the device's current position to the
 * backend: one for taxi drivers and one for riders, both on java.util.Timer background threads.
 * Starting either loop first cancels both, so only one runs at a time. Each tick reads the
 * position held in SymeZaUtil.userModel. It sends that position over the socket through
 * CoreService when that service is alive and logged in; otherwise it asks the socket to reconnect
 * or start, and falls back to an HTTP post. The updateLocationDataReturned flag limits HTTP posts
 * to one outstanding request at a time.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.MyAddressSearchListener;
import com.symeza.symeza.cn_wuhuchuzuche.main.UpdateLocationTaskV2;
import com.symeza.symeza.cn_wuhuchuzuche.taxtautowork.TaxiAutoWorkStaticValue;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.SocketEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUpdateLocationMapActivity extends BaseMapActivity {

	private int updateLocationTime;// 定时器周期时间，例如5秒钟为一个周期
	/**
	 * Counts rider ticks that found a changed position; only the value 2 is acted on, and nothing
	 * here resets it except its setter.
	 */
	private int updateTimes;// 一共有几次
	private boolean shouldPersistent = false;// 是否应该travel now requeast
	/**
	 * Set together with shouldPersistent on the second changed rider tick; only its accessors read
	 * it here.
	 */
	private boolean persistentRequest = false;
	/**
	 * Cleared when an HTTP post goes out; set back to true only by its setter, by
	 * stopUpdateLocation, or when either loop starts. While false, ticks skip sending.
	 */
	private boolean updateLocationDataReturned = true;

	private Timer updateLocationTimer;// 更新乘客位置的定时器
	
	/*
	 * 用来判断是否更新taxi的位置的timer
	 */
	private Timer updateLocationTimerForTaxi;
	
	
	/*
	 * 更新taxi位置的两个条件，符合一个就需要结束taxi的更新
	 * 周期用了30秒
	 */
	private static final long MAX_LIVE_TIME_FOR_TAXI = 28800000;//在这么多毫秒内没有进入app就关闭taxi的内容更新 8个小时
	private static final long MIN_UPDATE_TAXI_LOCATION_TIME_GAP = 29000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
			
		
	
		
		
	}
	
	/*
	 * 用来更新taxi的位置的方法
	 */
	public void startUpdateLocationForTaxi(){
		// A cancelled Timer cannot be rescheduled, so any old taxi timer is cancelled and a new
		// one is always built, keeping two taxi loops from posting at once.
		stopUpdateLocationForTaxi();
		
		//关闭更新乘客位置的方法，不关闭这个方法不行
		stopUpdateLocation();
		
		// false makes the timer thread non-daemon; the task runs on that thread, not the UI
		// thread, so everything it reads is shared static or field state.
		updateLocationTimerForTaxi = new Timer(false);

		// Reset so that a post left outstanding by an earlier loop cannot block this loop's first
		// tick.
		updateLocationDataReturned = true;
		updateLocationTimerForTaxi.schedule(
				// 检查taxi的位置信息，如果变化了就将其更新到后台--------------------------------------------
				new TimerTask() {
					@Override
					public void run() {
						// While logged in but before GPSServiceListener has recorded a first fix,
						// the tick does nothing, not even stamp the loop time.
						if (SymeZaUtil.isLogined() && StaticUtil.isLocationGot == false) {
							return;
						}

						// Stamps, in epoch milliseconds, the last tick that got past the fix
						// check.
						StaticUtil.lastTimeOfUpdateLocationLoopExecute = new Date().getTime();

						//判断下班时间，如果到点了，或者8个小时内没有进入app就下班,
						if (TaxiAutoWorkStaticValue.startTime != null
								&& TaxiAutoWorkStaticValue.endTime != null) {
							Date now = new Date();
							// The window check applies only when both ends are set. A tick outside
							// the window stops this loop, the map manager and GPSService, and
							// nothing here restarts them.
							if (now.before(TaxiAutoWorkStaticValue.startTime)  ||
									now.after(TaxiAutoWorkStaticValue.endTime)) {
								//当前系统时间没有在上下班的时间内后就关闭taxi和gps的更新
								if (SymeZaUtil.isDebug) {
									Log.e(TAG, "stop update taxi location");
								}
								stopUpdateLocationForTaxi();
								SymeZaApplication app = (SymeZaApplication) getApplication();
								app.getmBMapMager().stop();
								stopService(new Intent(getApplication(),
										GPSService.class));
								return;
							}
						}
						
						// A zero last_update_taxi_time skips this check; otherwise a gap over
						// 28800000 ms (8 x 3600000) shuts everything down the same way as leaving
						// the work window.
						if(SymeZaUtil.last_update_taxi_time != 0
								&& (new Date().getTime()-SymeZaUtil.last_update_taxi_time > MAX_LIVE_TIME_FOR_TAXI)){
							//在这么多毫秒内没有进入app就关闭taxi的内容更新
							//8个小时内都没有切换到app，那么就关闭定位更新
							if (SymeZaUtil.isDebug) {
								Log.e(TAG, "stop update location");
							}
							stopUpdateLocationForTaxi();
							SymeZaApplication app = (SymeZaApplication) getApplication();
							app.getmBMapMager().stop();
							stopService(new Intent(getApplication(),
									GPSService.class));
							return;
						}
						

						// An HTTP post is still outstanding, so the tick is skipped rather than
						// stacking requests.
						if (!updateLocationDataReturned) {
							if (SymeZaUtil.isDebug) {
								Log.e(TAG, "update data not returned");
							}
							return;
						}
						
						if(SymeZaUtil.userModel == null){
							getFileUserModel();
						}

						// Proceeds only when logged in and at least one coordinate is non-zero, so
						// (0,0) counts as no position.
						if (SymeZaUtil.isLogined()
								&& (SymeZaUtil.userModel.getMyLatitude() != 0 || SymeZaUtil.userModel
										.getMyLongitude() != 0)) {
							// 如果是开始的位置和之前是一样的，那么就不去更新
							if (SymeZaUtil.userModel.getMyLatitude() == SymeZaUtil.userModel
									.getMyOldLatitude()
									&& (SymeZaUtil.userModel.getMyLongitude() == SymeZaUtil.userModel.getMyOldLongitude())) {
								// Example: new 31.3,118.4 equals old 31.3,118.4, so old latitude
								// becomes 0 and nothing is sent. The next tick at the same spot no
								// longer matches and is sent, unless old latitude is set again
								// elsewhere first.
								SymeZaUtil.userModel
										.setMyOldLatitude(0);
							} else {
								SymeZaUtil.last_in_app_time = new Date().getTime();
								// 和后台交互的策略：在先在没有连接上socket的时候，利用原有的http发送信息
								// 当连接上socket后，发送updatelocationtaxi指令到后台

								if(CoreService.CoreServiceIsAlive){
									if (CoreService.isLogined) {
										// taxi driver在app中更新定位信息，以一定的频率去执行
										if(SymeZaUtil.isDebug){
											Log.i(TAG, "socket taxi update location");
										}	
										
										JSONObject o = new JSONObject();
										try {
											// The counter is shared static state: once it reaches
											// the max it is put back to the default, then
											// incremented below.
											if (SocketEvent.updatelocationtaxi_seq >= SocketEvent.UPDATELOCATION_FOR_TAXI_SEQ_MAX) {
												SocketEvent.updatelocationtaxi_seq = SocketEvent.UPDATELOCATION_FOR_TAXI_SEQ_DEFAULT;
											}
											SocketEvent.updatelocationtaxi_seq++;// 为每个消息编号
											o.accumulate("seq", String.valueOf(SocketEvent.updatelocationtaxi_seq));
											
											o.accumulate("latlng", String.format("%f,%f", SymeZaUtil.userModel.getMyLatitude(), SymeZaUtil.userModel.getMyLongitude()));
											// toDB(1/0)
											// 每5次入数据库
											if (SocketEvent.updatelocationtaxi_seq % 5 == 0) {
												o.accumulate("toDB", "1");
											} else {
												o.accumulate("toDB", "0");
											}
											
											// A socket send ends the tick, so the HTTP post below
											// runs only when the socket path was not used.
											CoreService.sendMessageStatic("UULT", o);
											return;
										} catch (JSONException e) {
											Log.e(TAG, "socket update location error : "+ e.getMessage());
											return;
										}
										
									} else{
										// No reconnect broadcast is sent while a socket login is
										// in progress; the broadcast is limited to holders of
										// SOCKET_EVENT_PERMISSION.
										if(!CoreService.isLogining){
											if(SymeZaUtil.isDebug){
												Log.e(TAG, "send reconnect socket broadcase");
											}
											Intent i = new Intent();
											i.setAction("com.symeza.symeza.cn_wuhuchuzuche.reconnectsocket");
											sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
										}
									}
								}else{
									if(SymeZaUtil.isDebug){
										Log.e(TAG, "start coreservice");
									}
									//启动后台模块
									Intent i =new Intent(getApplicationContext(),CoreService.class);
									// Starting CoreService does not deliver this position; the
									// HTTP post below carries it.
									startService(i);
								}


								if(SymeZaUtil.isDebug){
									Log.e(TAG, "http taxi update location");
								}
								sendUpdateLocationHttpRequest();

							}
						}
					}
				},

				// --------------------------------------------------------------
				// 第一次执行没有延迟，之后每30秒执行一次
				0, 30000);
	}
	
	/*
	 * 用来关闭taxi更新的方法
	 */
	public void stopUpdateLocationForTaxi(){
		// A null timer means the loop never started. cancel stops future ticks but lets a running
		// tick finish, and purge drops cancelled tasks; the throttle flag is left untouched.
		if (updateLocationTimerForTaxi != null) {
			updateLocationTimerForTaxi.cancel();
			updateLocationTimerForTaxi.purge();
		}
	}

	/*
	 * 用来更新乘客的地理位置 此时也执行第一次定位更新
	 */
	public void startUpdateLocation() {

		// Stops both loops so that rider and taxi updates never run together.
		stopUpdateLocation();
		stopUpdateLocationForTaxi();

		updateLocationTimer = new Timer(false);
		updateLocationTimer.schedule(
				// 检查乘客的位置信息，如果变化了就将其更新到后台--------------------------------------------
				new TimerTask() {
					@Override
					public void run() {
						if (SymeZaUtil.isLogined() && StaticUtil.isLocationGot == false) {
							return;
						}

						StaticUtil.lastTimeOfUpdateLocationLoopExecute = new Date().getTime();


						// The tick is skipped while a post is outstanding, when there is no user
						// model, or when the position is exactly (0.0, 0.0).
						if (!updateLocationDataReturned || SymeZaUtil.userModel == null
								|| (SymeZaUtil.userModel
										.getMyLatitude() == 0.0 && SymeZaUtil.userModel
										.getMyLongitude() == 0.0)) {

						} else {
							// 如果是开始的位置和之前是一样的，那么就不去更新
							if (SymeZaUtil.userModel
									.getMyLatitude() == SymeZaUtil.userModel
									.getMyOldLatitude()
									&& (SymeZaUtil.userModel
											.getMyLongitude() == SymeZaUtil.userModel
											.getMyOldLongitude())) {
								SymeZaUtil.userModel
										.setMyOldLatitude(0);
							} else {
								// Example: the first changed tick makes updateTimes 1; the second
								// makes it 2 and turns persistence on. From then on the HTTP post
								// sends isPersistent=y, because nothing here clears
								// shouldPersistent.
								updateTimes += 1;
								if (updateTimes == 2) {// 第二次触发时需要做持久化
									shouldPersistent = true;
									persistentRequest = true;
								}

								//发送后台
								if(CoreService.CoreServiceIsAlive){
									
									if(CoreService.isLogined){
										if(SymeZaUtil.isDebug){
											Log.i(TAG, "socket  update location");
										}
										
//										seq 表示第几次，每次数字从1到900叠加变化
//										latlng 表示经纬度用逗号分开
//										toDB(1/0) 表示是否入数据库保存
										
										JSONObject o = new JSONObject();
										try {
											if (SocketEvent.updatelocation_seq >=SocketEvent.UPDATELOCATION_SEQ_MAX) {
												SocketEvent.updatelocation_seq = SocketEvent.UPDATELOCATION_SEQ_DEFAULT;
											}
											SocketEvent.updatelocation_seq++;//为每个消息编号
											o.accumulate("seq", String.valueOf(SocketEvent.updatelocation_seq));
											
											
											o.accumulate("latlng", String.format("%f,%f", SymeZaUtil.userModel.getMyLatitude(),
													SymeZaUtil.userModel.getMyLongitude()));
											//每5次入数据库
											if(SocketEvent.updatelocation_seq % 5 == 0){
												o.accumulate("toDB", "1");
											}else{
												o.accumulate("toDB", "0");
											}
											
											//设置city和states
											if(Content.myAddressModel != null){
												o.accumulate("country", "China");
												o.accumulate("city", StringUtil.isEmpty(Content.myAddressModel.city) ? "": Content.myAddressModel.city);
												o.accumulate("state", StringUtil.isEmpty(Content.myAddressModel.province) ? "": Content.myAddressModel.province);
												
											}else{
												o.accumulate("country", "China");
												o.accumulate("city", "");
												o.accumulate("state", "");
												
											}
											
											CoreService.sendMessageStatic("UUL", o);
											return;
										     
										} catch (JSONException e) {
											Log.e(TAG, "socket update location error : "+ e.getMessage());
											return;
										}
									}else if (CoreService.isLogining){
										// 正在登录，不发送重连广播
									}else{
										if(SymeZaUtil.isDebug){
											Log.e(TAG, "send reconnect socket broadcase");
										}
										Intent i =new Intent();
										i.setAction("com.symeza.symeza.cn_wuhuchuzuche.reconnectsocket");
										sendBroadcast(i,Content.SOCKET_EVENT_PERMISSION);
									}
								} else{
									if(SymeZaUtil.isDebug){
										Log.e(TAG, "start core service");
									}
									//启动后台模块
									Intent i =new Intent(getApplicationContext(),CoreService.class);
									startService(i);
								}
	
								
								sendUpdateLocationHttpRequest();

							}
						}
					}
				},

				// --------------------------------------------------------------
				// 第一次执行没有延迟，之后每30秒执行一次
				0, 30000);
	}

	/**
	 * Dereferences SymeZaUtil.userModel without a check; both timer tasks reach this only after
	 * confirming a user model with a position.
	 */
	private void sendUpdateLocationHttpRequest() {
		//由于请求耗时，发送不能太过密集，需要在上次更新位置接口数据返回后才发送
		updateLocationDataReturned = false;
		String url = SymeZaUtil.appUrl + "/mobileapp/updateUserLocation.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());

		map.put("lastLatitude", String.valueOf(SymeZaUtil.userModel
				.getMyLatitude()));
		map.put("lastLongitude", String.valueOf(SymeZaUtil.userModel
				.getMyLongitude()));

		// Only the rider loop sets shouldPersistent, at its second changed tick.
		if (shouldPersistent) {
			map.put("isPersistent", "y");
		} else {
			map.put("isPersistent", "n");
		}
		
		// 设置state和country
		map.put("country", StringUtil.isEmpty(MyAddressSearchListener.currentContry) ? "": MyAddressSearchListener.currentContry);
		map.put("city", StringUtil.isEmpty(MyAddressSearchListener.currentCity) ? "": MyAddressSearchListener.currentCity);
		map.put("state", StringUtil.isEmpty(MyAddressSearchListener.currentProvince) ? "": MyAddressSearchListener.currentProvince);
		

		// The task is its own delegate, setActivity hands it this activity, and it is executed
		// with a single empty-string argument.
		UpdateLocationTaskV2 task = new UpdateLocationTaskV2(
				url, map, "UpdateLocationTaskV2");
		task.delegate = task;
		task.setActivity(this);

		task.execute("");
	}

	public void stopUpdateLocation() {
		// Cleared first so that the next loop's first tick is not blocked by a post that never
		// returned.
		updateLocationDataReturned = true;

		if (updateLocationTimer != null) {
			updateLocationTimer.cancel();
			updateLocationTimer.purge();

		
		}

	}

	public int getUpdateLocationTime() {
		return updateLocationTime;
	}

	public void setUpdateLocationTime(int updateLocationTime) {
		this.updateLocationTime = updateLocationTime;
	}

	public int getUpdateTimes() {
		return updateTimes;
	}

	public void setUpdateTimes(int updateTimes) {
		this.updateTimes = updateTimes;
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

	public boolean isUpdateLocationDataReturned() {
		return updateLocationDataReturned;
	}

	public void setUpdateLocationDataReturned(boolean updateLocationDataReturned) {
		this.updateLocationDataReturned = updateLocationDataReturned;
	}


	public Timer getUpdateLocationTimer() {
		return updateLocationTimer;
	}

	public void setUpdateLocationTimer(Timer updateLocationTimer) {
		this.updateLocationTimer = updateLocationTimer;
	}

	

}
