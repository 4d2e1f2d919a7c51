/*
 * Shows a rider's screen while a real-time taxi driver is on the way, and moves to the rating
 * screen once the task ends. On resume it loads the in-progress task from the server once, or
 * restarts a one-minute poll. Replies go through requestFinished into parseTaskInfo, which fills
 * mTaskModel, copies the task id and status into SymeZaUtil.userModel, fills the driver card and
 * draws driver and rider on the map. Pushed task events arrive separately through
 * SocketEventReceiver and change the same status and on-car UI, so polling and broadcasts both
 * write this shared state. Polling is stopped on pause, around the cancel dialog and before every
 * finish.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseUpdateLocationMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolShowPersonController;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreSafeInfoActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model.RealTimeTaskModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.SymeZaLog;
import com.symeza.symeza.cn_wuhuchuzuche.util.RealTimeTaskParseUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves every button by comparing identity. requestFinished and requestFail route
 * replies by the event name string each task was built with, so a new request type needs a
 * matching name in both places.
 */
public class RealTimeRiderWaittingDriverMapActivity extends BaseUpdateLocationMapActivity implements HttpRequestDelegate, View.OnClickListener, RemoteResourceManager.IImageLoadObserver {
    
    /**
     * Actions handled by SocketEventReceiver. onCreate registers it with
     * Content.SOCKET_EVENT_PERMISSION, so only senders holding that permission reach it.
     */
    public static final String EVENT_V2_TASK_CANCEL = "com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled";
    public static final String EVENT_V2_TASK_FINISH  = "com.symeza.symeza.cn_wuhuchuzuche.v2_task_finished";
    public static final String EVENT_V2_TASK_ARRIVED_START_POINT = "com.symeza.symeza.cn_wuhuchuzuche.v2_task_arrived_start_point";
    public static final String EVENT_V2_TASK_START = "com.symeza.symeza.cn_wuhuchuzuche.v2_task_start";
    
    /**
     * Undoes the on-car state: hides SOS and restores the waiting title.
     */
    public static final String EVENT_V2_TASK_RESUME = "com.symeza.symeza.cn_wuhuchuzuche.v2_task_resume";
    
    /**
     * Dialled directly when no emergency email is set, and after the emergency-email request
     * either finishes or fails.
     */
    public static final String SOS_PHONE = "110";
    
    
    /**
     * Created anew in each startGetTaskInfo, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer mGetTaskStatusTimer;
    
    /**
     * Created on the first timed poll and re-enabled in onPause.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    
    /**
     * One-shot timer that reveals the driver card three seconds after the first task reply.
     */
    private Timer mShowInfoTimer;
    
    private RealTimeRiderOverlay mOverlay;
    
    /**
     * 刷新按钮
     */
    private Button mRefreshBtn;

    
    private RelativeLayout mSosLayout;
    private ImageButton mSosImageBtn;
    private Button mEditSosBtn;
    /**
     * 等待司机提示文本
     */
    private TextView mWaittingTextView;
    private Button mCancelBtn;
    
    
    /**
     * 实时任务信息
     */
    private RealTimeTaskModel mTaskModel;
    
    /**
     * 司机照片
     */
    private ImageView mDriverPhoto;
    
    /**
     * 司机星级
     */
    private ImageView mStarView;
    
    /**
     * 司机姓名
     */
    private TextView mName;
    
    /**
     * 车牌
     */
    private TextView mCarNumber;
    
    /**
     * 电话按钮
     */
    private ImageButton mCallBtn;
    
    /**
     * 查看司机按钮
     */
    private ImageButton mDriverInfoBtn;
    
    /**
     * 距离 值
     */
    private TextView mDistanceValue;
    
    /**
     * 自己位置
     */
    private ImageButton mSelfBtn;
    
    /**
     * 去哪
     */
    private TextView mGotoPlace;

    /**
     * 是否已经获取过任务信息
     */
    private boolean mHasGetTaskInfo;
    
    /**
     * Registered in onCreate and unregistered only in onDestroy, so broadcasts are handled while
     * the activity is paused too.
     */
    private SocketEventReceiver mSocketEventReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SymeZaApplication) getApplication()).getmBMapMager().start();
        setContentView(R.layout.real_time_rider_waitting_driver);
        // mapView is set before the base map init and before initMapView dereferences it.
        mapView = (MapView) findViewById(R.id.real_time_rider_waitting_driver_map);
        super.initMapActivity(((SymeZaApplication) getApplication()).getmBMapMager());
        ((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.real_time_rider_waitting_driver_title);
        mWaittingTextView = (TextView) findViewById(R.id.real_time_rider_waitting_driver_get_driver_info_textview);
        
        mSosLayout = (RelativeLayout) findViewById(R.id.real_time_rider_on_car_sos_div);
        // Stays hidden until the task status becomes "1" by poll, cancel reply or start event.
        mSosLayout.setVisibility(View.INVISIBLE);
        
        mSosImageBtn = (ImageButton) findViewById(R.id.real_time_rider_on_car_sos_btn);
        mSosImageBtn.setOnClickListener(this);
        // The touch listener comes from the base class, since this class declares no onTouch.
        mSosImageBtn.setOnTouchListener(this);
        
        mEditSosBtn = (Button) findViewById(R.id.real_time_rider_on_car_edit_sos_btn);
        mEditSosBtn.setOnClickListener(this);
        
        
        mRefreshBtn = (Button) findViewById(R.id.header_item_right_btn);
        // Made visible only when a task-info request fails or returns empty, giving a manual
        // retry.
        mRefreshBtn.setVisibility(View.INVISIBLE);
        mRefreshBtn.setText(R.string.refresh_string);
        mRefreshBtn.setOnClickListener(this);
        mRefreshBtn.setOnTouchListener(this);
        
        mCancelBtn = (Button) findViewById(R.id.real_time_rider_waitting_driver_cancel_btn);
        mCancelBtn.setOnClickListener(this);
        mCancelBtn.setOnTouchListener(this);
        
        
        mDriverPhoto = (ImageView) findViewById(R.id.real_time_rider_waitting_driver_driver_photo);
        
        mStarView = (ImageView) findViewById(R.id.real_time_rider_waitting_driver_star);
        
        mName = (TextView) findViewById(R.id.real_time_rider_waitting_driver_name_label);
        // Cleared until the first task reply fills in the driver's name.
        mName.setText("");
        
        mCarNumber = (TextView) findViewById(R.id.real_time_rider_waitting_driver_car_number);
        mCarNumber.setText("");
        
        mCallBtn = (ImageButton) findViewById(R.id.real_time_rider_waitting_driver_call_btn);
        mCallBtn.setOnClickListener(this);
        mCallBtn.setOnTouchListener(this);
        
        mDriverInfoBtn = (ImageButton) findViewById(R.id.real_time_rider_waitting_driver_show_driver_info_btn);
        mDriverInfoBtn.setOnClickListener(this);
        mDriverInfoBtn.setOnTouchListener(this);
        
        mDistanceValue = (TextView) findViewById(R.id.real_time_rider_waitting_driver_distance_value);
        mSelfBtn = (ImageButton) findViewById(R.id.real_time_rider_waitting_driver_self_btn);
        mSelfBtn.setOnClickListener(this);
        mSelfBtn.setOnTouchListener(this);
        
        mGotoPlace = (TextView) findViewById(R.id.real_time_rider_waitting_driver_goto_address);
        
        mSocketEventReceiver = new SocketEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(EVENT_V2_TASK_CANCEL);
        filter.addAction(EVENT_V2_TASK_FINISH);
        filter.addAction(EVENT_V2_TASK_ARRIVED_START_POINT);
        filter.addAction(EVENT_V2_TASK_START);
        filter.addAction(EVENT_V2_TASK_RESUME);
        registerReceiver(mSocketEventReceiver, filter, Content.SOCKET_EVENT_PERMISSION, null);
        
        // initMapView reads userModel coordinates, so userModel must be non-null at this point.
        initMapView();
        
        showAlertWithMessage(R.string.real_time_for_rider_back_home_tip);
        
    }

    /**
     * Used for the first load and for refresh. The dialog it shows is hidden in requestFinished or
     * requestFail, and the event name routes the reply to parseTaskInfo.
     */
    private void sendGetTaskInfoRequest() {
        showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_on_road_get_task_info);
        String linkUrl = SymeZaUtil.getFullUrl("/mobileapp/showInprogressTaskInfo.do");
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", SymeZaUtil.userModel.getKey());
        RealTimeRiderGetTaskInfoTask task = new RealTimeRiderGetTaskInfoTask(linkUrl, param, "RealTimeRiderGetTaskInfoTask", false);
        task.delegate = this;
        task.execute("");
    }
    
     /**
      * Runs on the Timer's thread. It briefly wakes the screen and disables the keyguard so the
      * ride screen shows, then sends the same request as sendGetTaskInfoRequest without a progress
      * dialog.
      */
     private void sendGetTaskFromTimer() {
         try {
          PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE); 
          PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright"); 
          wl.acquire(); /*点亮屏幕*/ 
          //屏幕锁定 
          KeyguardManager  mKeyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE); 
          if (mKeyguardLock == null) {
              mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
          }
          mKeyguardLock.disableKeyguard(); /*解屏*/ 
          // The wake lock is held only long enough to turn the screen on. The keyguard stays
          // disabled until onPause.
          wl.release(); //释放
         } catch(Exception e) {
             // A failure to wake or unlock is only logged; the request below is still sent.
             Log.e(TAG, e.getMessage());
         }
        String linkUrl = SymeZaUtil.getFullUrl("/mobileapp/showInprogressTaskInfo.do");
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", SymeZaUtil.userModel.getKey());
        RealTimeRiderGetTaskInfoTask task = new RealTimeRiderGetTaskInfoTask(linkUrl, param, "RealTimeRiderGetTaskInfoTask", false);
        task.delegate = this;
        task.execute("");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        if (!SymeZaUtil.isLogined()) {
            startSymeZa();
        } else {
            ((SymeZaApplication) getApplication()).getmBMapMager().start();
            startService(new Intent(getApplicationContext(), GPSService.class));
            startUpdateLocation();
            if (SymeZaUtil.userModel != null) {
                // A finished task goes straight to rating and skips any request.
                if ("5".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
                	//历史任务已经完成,显示评价界面
                	showMessage(R.string.real_time_rider_driver_finished, Toast.LENGTH_LONG);
                    Intent intent = new Intent(getApplicationContext(), RealTimeRiderRateForDriverActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (mTaskModel == null) {
                    sendGetTaskInfoRequest();
                } else {
                    // Later resumes only restart the timer, so the first poll comes 60 seconds
                    // after resuming.
                    startGetTaskInfo();
                }
            }
        }
    }
    
    @Override
    protected void onPause() {
        // Stops everything onResume started and re-enables the keyguard that timed polls disabled.
        super.onPause();
        ((SymeZaApplication) getApplication()).getmBMapMager().stop();
        stopUpdateLocation();
        stopService(new Intent(getApplicationContext(), GPSService.class));
        stopGetTaskInfo();
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSocketEventReceiver != null) {
            unregisterReceiver(mSocketEventReceiver);
        }
    }
    
    private void initMapView() {
        mOverlay = new RealTimeRiderOverlay(getResources().getDrawable(R.drawable.point_alpha_0));
        mOverlay.setmResources(getResources());
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(defaultMapSize);
        mapView.getOverlays().add(mOverlay);
        // Converts degrees to the integer microdegrees GeoPoint expects, for example 31.25 * 1E6
        // gives 31250000.
        Double la = SymeZaUtil.userModel.getMyLatitude() * 1E6;
        Double lo = SymeZaUtil.userModel.getMyLongitude() * 1E6;
        GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
        mapView.getController().animateTo(point);
    }
    
    /**
     * 开始获取实时订单状态
     */
    private void startGetTaskInfo() {
        // Cancels any running timer first, so at most one poll timer exists at a time.
        stopGetTaskInfo();
        if (SymeZaUtil.isDebug) {
            Log.i(TAG, "start get task info");
        }
        mGetTaskStatusTimer = new Timer();
        mGetTaskStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (SymeZaUtil.isDebug) {
                    Log.i(TAG, "get task info timer");
                }
                sendGetTaskFromTimer();
            }
        }, 1000 * 60, 1000 * 60);
    }
    
    private void stopGetTaskInfo() {
        if (SymeZaUtil.isDebug) {
            Log.i(TAG, "stop get task info");
        }
        // The field is not cleared, so a second stop cancels an already cancelled timer, which
        // Timer permits.
        if (mGetTaskStatusTimer != null) {
            mGetTaskStatusTimer.cancel();
            mGetTaskStatusTimer.purge();
        }
    }
    
    private void setUIValue() {
        
    }
    
    /**
     * Swaps the waiting text for the driver card. It touches views, so it is called through
     * ShowDriverInfoTask rather than from the timer thread.
     */
    private void showDriverInfo() {
        mWaittingTextView.setVisibility(View.INVISIBLE);
        mDriverPhoto.setVisibility(View.VISIBLE);
        mName.setVisibility(View.VISIBLE);
        mStarView.setVisibility(View.VISIBLE);
        mCarNumber.setVisibility(View.VISIBLE);
        mCallBtn.setVisibility(View.VISIBLE);
        mDriverInfoBtn.setVisibility(View.VISIBLE);
    }

    /**
     * There are three outcomes. An empty reply shows an error and offers refresh. A reply with a
     * RideTask updates the model and the UI. A finished-task message opens rating. Any other reply
     * changes nothing.
     */
    private void parseTaskInfo(String result) {
        if (StringUtil.isEmpty(result)) {
            showTimeoutOrSystemError();
            mRefreshBtn.setVisibility(View.VISIBLE);
        } else if (result.indexOf("<RideTask>") > 0) {
            mTaskModel = RealTimeTaskParseUtil.parseTaskInfoForRider(result);
            
            SymeZaUtil.userModel.setV2TaskID(mTaskModel.mTaskID);
            SymeZaUtil.userModel.setV2TaskStatus(mTaskModel.mStatus);
            // The task type is set to "1" for every task loaded on this screen.
            SymeZaUtil.userModel.setV2TaskType("1");
            
            // mHasGetTaskInfo limits the card fill, the reveal timer and the photo request to the
            // first reply. Later polls only update status and the map.
            if (!mHasGetTaskInfo) {
                mShowInfoTimer = new Timer();
                mShowInfoTimer.schedule(new TimerTask() {
                    
                    @Override
                    public void run() {
                        // The timer callback runs off the main thread. ShowDriverInfoTask gets
                        // showDriverInfo back onto it through onPostExecute.
                        ShowDriverInfoTask task = new ShowDriverInfoTask();
                        task.execute("");
                    }
                }, 1000 * 3);
                
                mName.setText(mTaskModel.mDriverFirstName + " " + mTaskModel.mDriverLastName);
                showStar();
                mCarNumber.setText(mTaskModel.mPlateNumber);
                mCancelBtn.setVisibility(View.VISIBLE);
                // Rider-to-driver distance at the time of the first reply only. For example, 850
                // gives "850" plus the metre label, 999.9 truncates to 999, and 2500 goes through
                // distanceToKMOrMile with the km label.
                double d = SymeZaUtil.getDistance(SymeZaUtil.userModel.getMyLatitude(), SymeZaUtil.userModel.getMyLongitude(), mTaskModel.mDriverLatitude, mTaskModel.mDriverLongitude);
                String distanceValue;
                if (d < 1000) {
                    distanceValue = String.valueOf((int) d) + getResources().getString(R.string.meter);
                } else {
                    distanceValue = String.valueOf(SymeZaUtil.distanceToKMOrMile(d)) + getResources().getString(R.string.real_time_km);
                }
                mDistanceValue.setText(distanceValue);
                mGotoPlace.setText(mTaskModel.mDestination);
                if (!StringUtil.isEmpty(mTaskModel.mDriverPhoto)) {
                    // The trimmed photo URL is requested with this activity as observer.
                    // onImageLoaded sets the photo when the bitmap arrives through the callback.
                    Bitmap mPhoto = RemoteResourceManager.getInstance().request(mTaskModel.mDriverPhoto.trim(), this, 0, 0);
                    if (mPhoto != null) {
                        mDriverPhoto.setImageBitmap(mPhoto);
                    }
                }
            }
            
            // Status "1" switches to the on-car layout and starts no polling. Status "5" does
            // nothing here. Any other status draws the map and starts polling on the first reply.
            if ("1".equals(mTaskModel.mStatus)) {
                mSosLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.real_time_rider_on_driver_car_title);
            } else if ("5".equals(mTaskModel.mStatus)){
            } else {
                drawPointOnMap();
                if (!mHasGetTaskInfo) {
                    // Later replies leave the running timer alone instead of resetting its minute.
                    startGetTaskInfo();
                }
            }
            mHasGetTaskInfo = true;
            
        } else if (result.indexOf("task.finished</message>") > 0) {
            
            Intent intent = new Intent(getApplicationContext(), RealTimeRiderRateForDriverActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            stopGetTaskInfo();
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SymeZaUtil.isDebug) {
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                Log.e(TAG, "HOME PRESS");
            }
        }
        // Back sends the user to the home screen instead of closing this activity. It returns
        // false so the base class does not also handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽back键,点击后跳到桌面
            Intent intent = new Intent(Intent.ACTION_MAIN);  
            intent.addCategory(Intent.CATEGORY_HOME);  
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);  
            return false;  
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * The list holds two points, driver first and then the rider with their user id, and the
     * overlay receives a copy of it. It is redrawn on every poll reply that is not status "1" or
     * "5".
     */
    private void drawPointOnMap() {
        List<DriverModel> list = new ArrayList<DriverModel>();
        DriverModel mDriver = new DriverModel();
        mDriver.setLatitude(mTaskModel.mDriverLatitude);
        mDriver.setLongitude(mTaskModel.mDriverLongitude);
        mDriver.setTitle("");
        mDriver.setDetail("");
        mDriver.setUserId("");
        list.add(mDriver);
        
        DriverModel myModel = new DriverModel();
        myModel.setLatitude(SymeZaUtil.userModel.getMyLatitude());
        myModel.setLongitude(SymeZaUtil.userModel.getMyLongitude());
        myModel.setTitle("");
        myModel.setDetail("");
        myModel.setUserId(SymeZaUtil.userModel.getUserId());
        
        list.add(myModel);
        mOverlay.list = new ArrayList<DriverModel>(list);
        mOverlay.popu();
        
        double d = SymeZaUtil.getDistance(mTaskModel.mDriverLatitude, mTaskModel.mDriverLongitude, SymeZaUtil.userModel.getMyLatitude(), SymeZaUtil.userModel.getMyLongitude());
        // Uses the same fresh driver position. At 150 m the toast appears, at 201 m it does not,
        // and it repeats on each poll while the driver stays within 200 m.
        if (d <= 200) {
            showMessage(R.string.real_time_rider_taxi_distance_200, Toast.LENGTH_LONG);
        }
    }
    
    /**
     * 显示星星
     */
    private void showStar() {
        // The rating is doubled into half-star steps and truncated. For example "3.5" gives 7 and
        // star_s_7, and "4.74" gives 9.48, which becomes 9.
        double s = SymeZaUtil.stringToDouble(mTaskModel.mAvgDriverStar);
        if (SymeZaUtil.isDebug) {
            Log.i(TAG, "show star : " + s + ", int : " + (int) (s * 2));
        }
        int pic = getstarimageid((int) (s * 2));

        mStarView.setBackgroundDrawable(new BitmapDrawable(ImageUtil.getBitmapFromResource(getResources(), pic)));
    }
    
    /**
     * Maps 0 to 10 half-stars onto drawables. Any other value, such as 11 from a rating of 5.5 or
     * a negative number, falls back to star_s_0.
     */
    private int getstarimageid(int grade) {
        if (SymeZaUtil.isDebug) {
            Log.i(TAG, "getstarimageid : " + grade);
        }
        int id = R.drawable.star_s_0;
        switch (grade) {
            case 0:
                id = R.drawable.star_s_0;
                break;
            case 1:
                id = R.drawable.star_s_1;
                break;
            case 2:
                id = R.drawable.star_s_2;
                break;
            case 3:
                id = R.drawable.star_s_3;
                break;
            case 4:
                id = R.drawable.star_s_4;
                break;
            case 5:
                id = R.drawable.star_s_5;
                break;
            case 6:
                id = R.drawable.star_s_6;
                break;
            case 7:
                id = R.drawable.star_s_7;
                break;
            case 8:
                id = R.drawable.star_s_8;
                break;
            case 9:
                id = R.drawable.star_s_9;
                break;
            case 10:
                id = R.drawable.star_s_10;
                break;
        }
        return id;
    }

    @Override
    public void requestFinished(String requestEvent, String result) {
        // Hides the dialog even for timed polls and SOS requests, which showed none.
        hiddenProgressDialog();
        if ("RealTimeRiderGetTaskInfoTask".equals(requestEvent)) {
            parseTaskInfo(result);
        } else if ("RealTimeRiderCancelTask".equals(requestEvent)) {
            parseCancelTask(result);
        } else if ("RealTimeRiderSosTask".equals(requestEvent)) {
            // The SOS reply content is not checked. The emergency number is dialled once the email
            // request returns.
            callToTarget(SOS_PHONE);
        }
    }

    /**
     * On success, polling stops, the task status is cleared and the driver is called. If the
     * driver has already picked up the rider, the screen switches to on-car, and polling, stopped
     * when the dialog opened, is not restarted here.
     */
    private void parseCancelTask(String result) {
        if (StringUtil.isEmpty(result)) {
            showTimeoutOrSystemError();
        } else if (result.indexOf("global.success") > 0) {// 取消成功
            stopGetTaskInfo();
            SymeZaUtil.userModel.clearV2Status();
            callToTarget(mTaskModel.mDriverPhone);
            finish();
        } else if (result.indexOf("task.cancel.failed") > 0) {// 取消失败,司机已经接载
            // Updates both the local model and the shared userModel, so sendCancelTaskRequest
            // refuses any later cancel.
            mTaskModel.mStatus = "1";
            SymeZaUtil.userModel.setV2TaskStatus("1");
            mSosLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.real_time_rider_on_driver_car_title);
        } else {
            showTimeoutOrSystemError();
        }
    }

    @Override
    public void requestFail(String requestEvent) {
        hiddenProgressDialog();
        if ("RealTimeRiderSosTask".equals(requestEvent)) {
            callToTarget(SOS_PHONE);
        } else {
            showTimeoutOrSystemError();
            if ("RealTimeRiderGetTaskInfoTask".equals(requestEvent)) {
                mRefreshBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            Button button = (Button) v;
            if (button == mRefreshBtn) {
                sendGetTaskInfoRequest();
            } else if (button == mCancelBtn) {
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.remind);
                builder.setMessage(R.string.real_time_rider_waitting_driver_confirmcancel);
                builder.setPositiveButton(R.string.yes_button_label, new android.content.DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCancelTaskRequest();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.no_button_label, new android.content.DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startGetTaskInfo();
                        dialog.dismiss();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startGetTaskInfo();
                    }
                });
                builder.create().show();
                // Polling is stopped as soon as the dialog shows, so no status reply changes the
                // screen while the rider decides. "No" or dismissing the dialog restarts polling. "Yes" leaves it stopped
                // while the cancel request runs.
                stopGetTaskInfo();
            } else if (button == mEditSosBtn) {
                Intent intent = new Intent(getApplicationContext(), MoreSafeInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (v instanceof ImageButton) {
            ImageButton button = (ImageButton) v;
            if (button == mCallBtn) {
                callToTarget(mTaskModel.mDriverPhone);
            } else if (button == mDriverInfoBtn) {
                // Skipped until a task reply has supplied a driver id.
                if (mTaskModel != null && !StringUtil.isEmpty(mTaskModel.mDriverID)) {
                    Intent intent = new Intent(getApplicationContext(), OfflineCarpoolShowPersonController.class);
                    intent.putExtra("driverid", mTaskModel.mDriverID);
                    intent.putExtra("signtype", 2);
                    intent.putExtra("phone", mTaskModel.mDriverPhone);
                    startActivity(intent);
                }
            } else if (button == mSelfBtn) {
                // Recentres the map on the rider's last stored position, using the same
                // microdegree conversion as initMapView.
                Double la = SymeZaUtil.userModel.getMyLatitude() * 1E6;
                Double lo = SymeZaUtil.userModel.getMyLongitude() * 1E6;
                GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
                mapView.getController().animateTo(point);
            } else if (button == mSosImageBtn) {
                // With both emergency emails empty it dials at once. Otherwise the server is asked
                // to send the emails first, and dialling happens in requestFinished or
                // requestFail.
                if (StringUtil.isEmpty(SymeZaUtil.userModel.getEmergencyEmail1()) && StringUtil.isEmpty(SymeZaUtil.userModel.getEmergencyEmail2())) {
                    callToTarget(SOS_PHONE);
                } else {
                    String linkUrl = SymeZaUtil.getFullUrl("/mobileapp/sendEmergencyEmail.do");
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("key", SymeZaUtil.userModel.getKey());
                    RealTimeRiderSosTask task = new RealTimeRiderSosTask(linkUrl, param, "RealTimeRiderSosTask", false);
                    task.delegate = this;
                    task.execute("");
                }
            }
        }
    }
    
    /**
     * 取消实时任务
     */
    private void sendCancelTaskRequest() {
        // When the rider is already on board, as shown by the visible SOS layout or the shared
        // status "1", it only logs. No request is sent, and polling, stopped by the dialog, stays
        // stopped.
        if (mSosLayout.getVisibility() == View.VISIBLE
                || "1".equals(SymeZaUtil.userModel.getV2TaskStatus())) {
            SymeZaLog.i(TAG, "rider is on car");
        } else {
            showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_canceling_task);
            String linkUrl = SymeZaUtil.getFullUrl("/mobileapp/cancelTask.do");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("key", SymeZaUtil.userModel.getKey());
            // The cancel is sent with isErrorTask set to "0".
            params.put("isErrorTask", "0");
            RealTimeRiderCancelTask task = new RealTimeRiderCancelTask(linkUrl, params, "RealTimeRiderCancelTask", false);
            task.delegate = this;
            task.execute("");
        }
    }

    /**
     * The background step does nothing. The task exists so that onPostExecute can run
     * showDriverInfo on the main thread.
     */
    private class ShowDriverInfoTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return "";
        }
        
        protected void onPostExecute(String result) {
            showDriverInfo();
        }
    };

    @Override
    public void onImageLoaded(String key, Bitmap bitmap) {
        if (bitmap != null && !StringUtil.isEmpty(mTaskModel.mDriverPhoto)) {
            if (bitmap != null) {
                mDriverPhoto.setImageBitmap(bitmap);
            }
        }
    }
    
    /**
     * Handles the task events pushed by broadcast; each action either ends this screen or switches
     * between the waiting and on-car states.
     */
    public class SocketEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SymeZaUtil.isDebug) {
                Log.i(TAG, "Socket event : " + intent.getAction());
            }
            String action = intent.getAction();
            if (EVENT_V2_TASK_CANCEL.equals(action)) {
                // Driver cancelled: polling stops and the screen closes without rating.
                showMessage(R.string.real_time_rider_driver_canceled, Toast.LENGTH_LONG);
                stopGetTaskInfo();
                finish();
            } else if (EVENT_V2_TASK_FINISH.equals(action)) {
            	showMessage(R.string.real_time_rider_driver_finished, Toast.LENGTH_LONG);
                Intent intentFinish = new Intent(getApplicationContext(), RealTimeRiderRateForDriverActivity.class);
                stopGetTaskInfo();
                intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentFinish);
                finish();
            } else if (EVENT_V2_TASK_ARRIVED_START_POINT.equals(action)) {
                // Shown as the base alert, which the start and resume events dismiss.
                showAlertWithMessage(R.string.real_time_taxi_arrived_start_point);
            } else if (EVENT_V2_TASK_START.equals(action)) {
                if (mBaseAlertDialog != null) {
                    mBaseAlertDialog.dismiss();
                }
                
                // Only the shared status changes here. mTaskModel.mStatus keeps its old value
                // until the next poll reply overwrites it.
                SymeZaUtil.userModel.setV2TaskStatus("1");
                mSosLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.real_time_rider_on_driver_car_title);
            } else if(EVENT_V2_TASK_RESUME.equals(action)){
                if (mBaseAlertDialog != null) {
                    mBaseAlertDialog.dismiss();
                }
                ((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.real_time_rider_waitting_driver_title);
                mSosLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
