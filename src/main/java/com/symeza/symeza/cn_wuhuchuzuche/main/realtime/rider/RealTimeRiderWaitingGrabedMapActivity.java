/*
 * Runs the waiting screen a rider sees after sending a ride request, until a driver accepts it or
 * the rider gives up. A background Timer ticks every 3 seconds, and mHandler moves each tick onto
 * the UI thread to advance the progress bar and wake the screen. After 40 ticks it asks whether to
 * keep waiting, which leads to a re-send or a delete request; both results come back through
 * requestFinished or requestFail. A broadcast receiver and the static CONTENT_STATUS decide when
 * to jump to the driver map, while a looping chain of text animations cycles the tips.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时乘客 发起司机接单后 等待车主跟你联系
 */
public class RealTimeRiderWaitingGrabedMapActivity extends BaseUpdateLocationMapActivity implements HttpRequestDelegate,
		View.OnClickListener, Animation.AnimationListener {

	// 司机接单
	public static final String EVENT_DELIVERY_TASK_ACCEPTED = "com.symeza.symeza.cn_wuhuchuzuche.delivery_task_accepted";
	
	/**
	 * Static, so the receiver can read it. onCreate and onResume set 2, onPause sets 1 and
	 * onDestroy sets 0. The receiver navigates away only when the value is 2.
	 */
	public static int CONTENT_STATUS = 0; // 0:初始化状态 1:后台状态 2:前台状态

	/**
	 * Each tick is 3000 ms, so 40 ticks come to 120 seconds before the "keep waiting?" dialog
	 * appears.
	 */
	private static int MAX_COUNT_TIME = 40; // 40次后，总共2分钟

	/**
	 * Percentage shown on the bar, written by the timer thread and applied in mHandler.
	 */
	private int mProgress = 0;
	private ProgressBar mProgressBar;
	private Timer mChangeProgressTimer;
	/**
	 * Count of timer ticks. startTimer does not zero it, so a restart after a pause continues from
	 * the old count unless the caller resets it first, as parseReDeliveryResult and requestFail
	 * do.
	 */
	private int mCurrentTime;
	/**
	 * While true, the TimerTask returns without counting. It is set when a dialog is on screen and
	 * cleared when a request returns or the rider declines to cancel.
	 */
	public boolean haveAlert;
	private Button mCancelBtn;

	private TextView mCommissionLabel;
	private TextView mTipTextView;
	private TextView mFromPointTextView;
	private TextView mSubtitleTip;

	public static String KEY_FROM_ADDRESS = "from_address";

	/**
	 * Shuffled tip texts that slide in from the right; mTipIndex also indexes mFindDriverList, so
	 * the two lists are read in step.
	 */
	private List<String> mTipList;
	private List<String> mFindDriverList;
	private int mTipIndex;
	
	private Animation fromRightAnimation ;
	private	Animation fromTopAnimation ;
    private    Animation  toLeftaAnimation; 
    private    Animation  toBottonAnimation;
    private  Animation stopAnimation ;
	
  /**
   * Chooses the exit direction after stopAnimation: true means the find-driver text is showing and
   * leaves downward, false means a tip is showing and leaves to the left.
   */
  private boolean mIsFindDriverAnim ;
  /**
   * Set in onPause so onAnimationEnd stops chaining the next animation; startAnim clears it.
   */
  private boolean mStopAnim ;
  
  /**
   * Set when acceptance arrives while the screen is not in front, or when a delete fails because
   * the ride was taken; onResume then forwards to the driver map.
   */
  private boolean haveGrabedByDriver ;//是否已经被司机接单

  /**
   * Created once and reused, so onPause can re-enable the same lock it disabled.
   */
  private KeyguardManager.KeyguardLock mKeyguardLock;
	
	/**
	 * Built on the thread that constructs the activity, which is the main thread, so timer-thread
	 * messages update views safely. A positive what means the 40-tick limit was reached; zero is
	 * an ordinary tick.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mProgressBar.setProgress(mProgress);
			if(msg.what>0)
			{
				// Stops further ticks before the dialog, and haveAlert blocks any tick already
				// queued.
				stopTimer();
				haveAlert = true;
				// 显示提示, 没人接单，是否继续等待车主接单
				showAlertForWantWait();
			}
			else
			{
				  try {
	                   // 点亮屏幕
	                  PowerManager pm = (PowerManager) RealTimeRiderWaitingGrabedMapActivity.this.getSystemService(Context.POWER_SERVICE); 
	                  // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on, so releasing it
	                  // right after is enough; the keyguard stays disabled until onPause
	                  // re-enables it.
	                  PowerManager.WakeLock mLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK 
	                          | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright"); 
	                  mLock.acquire(); 
	                  // 解锁 
	                  KeyguardManager mKeyguardManager = (KeyguardManager)RealTimeRiderWaitingGrabedMapActivity.this.getSystemService(Context.KEYGUARD_SERVICE); 
	                  if (mKeyguardLock == null) {
	                      mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
	                  }
	                  mKeyguardLock.disableKeyguard(); 
	                  mLock.release(); 
	              } 
	              catch (Exception e) { 

	            	  // Any failure to wake or unlock is only logged, so the tick still counts.
	            	  Log.e(TAG, e.getMessage());
	              } 
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// here.
			return false;
		}
	});
	
	 private   SocketEventReceiver mSocketEventReceiver; // socket接收器 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.real_time_rider_waiting_grabed);

		((SymeZaApplication) getApplication()).getmBMapMager().start();
		super.initMapActivity(((SymeZaApplication) getApplication())
				.getmBMapMager());

		CONTENT_STATUS = 2;

		
		initAnim();
		
		mTipTextView = (TextView) findViewById(R.id.real_time_rider_waiting_grabed_anim_text);
		try {
			String[] tips = getResources().getStringArray(
					R.array.real_time_rider_waitting_grabed_tip_array);
			// Arrays.asList gives a fixed-size list backed by the array, which still allows the
			// in-place swaps that Collections.shuffle performs.
			mTipList = Arrays.asList(tips);
			 String[] finds = getResources().getStringArray(
					 R.array.real_time_rider_waitting_grabed_find_driver_array);
			  mFindDriverList = Arrays.asList(finds);
			
			Collections.shuffle(mTipList);
		} catch (Exception e) {
			// If loading fails the lists stay null, and startAnim would then fail when it reads
			// mTipList.
			Log.e(TAG, e.getMessage());
		}

		mCommissionLabel = (TextView) findViewById(R.id.real_time_rider_waiting_grabed_commission);
		String s = this
				.getResources()
				.getString(
						R.string.real_time_rider_waiting_grabed_commission_format,
						SymeZaUtil.userModel.getmCommissionValue());
		mCommissionLabel.setText(s);

		mProgressBar = (ProgressBar) findViewById(R.id.real_time_rider_waiting_grabed_progressbar);
		mProgressBar.setProgress(0);
		((Button) findViewById(R.id.header_item_left_btn))
				.setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.header_item_right_btn))
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.header_item_title_text))
				.setText(R.string.real_time_rider_waiting_grabed_title);
		mapView = (MapView) findViewById(R.id.real_time_rider_waiting_grabed_map);
		this.mCancelBtn = (Button) findViewById(R.id.real_time_rider_waiting_grabed_cancel_btn);
		mCancelBtn.setOnTouchListener(this);
		mCancelBtn.setOnClickListener(this);

		mFromPointTextView = (TextView) findViewById(R.id.real_time_rider_waiting_grabed_from_address);
		mFromPointTextView.setText("");
		
		haveGrabedByDriver = false;
		
		mSubtitleTip = (TextView) findViewById(R.id.real_time_rider_waiting_grabed_subtitle); 
		
		   mSocketEventReceiver = new SocketEventReceiver(); 
	        IntentFilter intentFilter = new IntentFilter(); 
	        intentFilter.addAction(EVENT_DELIVERY_TASK_ACCEPTED);
	        // Only broadcasters holding Content.SOCKET_EVENT_PERMISSION can deliver the accepted
	        // event to this receiver.
	        this.registerReceiver(mSocketEventReceiver, intentFilter, Content.SOCKET_EVENT_PERMISSION, null); 

		
		// The address comes from the starting intent under KEY_FROM_ADDRESS; if the extra is
		// absent the label shows no text.
		if (getIntent() != null) {
			String from = getIntent().getStringExtra(KEY_FROM_ADDRESS);
			mFromPointTextView.setText(from);
		}

		initMapView();
	}

	
	private void initAnim()
	{
		 fromRightAnimation = AnimationUtils.loadAnimation(this, R.anim.real_time_rider_waitting_grab_translate_right_to_middle);
		 fromTopAnimation= AnimationUtils.loadAnimation(this, R.anim.real_time_rider_waitting_grab_translate_from_top) ;
		 toLeftaAnimation = AnimationUtils.loadAnimation(this, R.anim.real_time_rider_waitting_grab_translate_middle_to_left); 
		 toBottonAnimation = AnimationUtils.loadAnimation(this, R.anim.real_time_rider_waitting_grab_translate_to_bottom);
		 stopAnimation = AnimationUtils.loadAnimation(this, R.anim.real_time_rider_waitting_grab_translate_stop);
		 fromRightAnimation.setAnimationListener(this);
		 fromTopAnimation.setAnimationListener(this);
		 toLeftaAnimation.setAnimationListener(this);
		 toBottonAnimation.setAnimationListener(this);
		 stopAnimation.setAnimationListener(this);
	}
	
	/**
	 * Centers the map on the user's stored position, converting degrees to integer microdegrees as
	 * GeoPoint expects, e.g. 31.35 becomes 31350000.
	 */
	private void initMapView() {
		if (mapView != null) {
			mapView.setBuiltInZoomControls(true);
			Double la = SymeZaUtil.userModel.getMyLatitude() * 1E6;
			Double lo = SymeZaUtil.userModel.getMyLongitude() * 1E6;
			GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
			mapView.getController().animateTo(point);
		}
	}

	/**
	 * Called from onResume, after a re-send, after a failed delete and when the rider keeps the
	 * ride. Stopping first ensures only one Timer ever runs, and the animation loop restarts from
	 * the first tip.
	 */
	private void startTimer() {
		stopTimer(); // 停止之前的Timer,重新开始
		startAnim();

		mChangeProgressTimer = new Timer();
		mChangeProgressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (haveAlert)
					return;
				// Runs on the Timer thread: at tick 10, progress is 10 / 40 * 100 = 25; at tick
				// 40, what becomes 1 and the task cancels its own Timer.
				mCurrentTime++;
				int what=0;
				// 达到最大次数，提示 没人接单，是否继续等待司机
				if (mCurrentTime >= MAX_COUNT_TIME) {
					what=1;
					mProgress = 100;
					stopTimer();
				} else {
					mProgress = (int) ((float) mCurrentTime / MAX_COUNT_TIME * 100);
				}

				// Moves the result to the UI thread, because views can only be changed there.
				mHandler.sendEmptyMessage(what);
			}
		}, 0, 3000); // 3秒
	}

	/**
	 * Cancel ends future runs, purge drops them from the queue, and nulling the field lets the
	 * next startTimer create a fresh Timer.
	 */
	private void stopTimer() {
		mProgress = 0;
		if (mChangeProgressTimer != null) {
			mChangeProgressTimer.cancel();
			mChangeProgressTimer.purge();
			mChangeProgressTimer = null;
		}
	}

	/**
	 * 移动动画
	 */
	private void startAnim() {
        // The chain always begins with a tip sliding in from the right; onAnimationEnd drives
        // every following step.
        mIsFindDriverAnim=false;
        mStopAnim=false;
		mTipTextView.setVisibility(View.VISIBLE);
		mTipIndex = 0;
		mTipTextView.setText(mTipList.get(mTipIndex));
		mTipTextView.startAnimation(fromRightAnimation);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With no login session the activity skips all setup and hands off to startSymeZa.
		if (!SymeZaUtil.isLogined()) {
			startSymeZa();
		} else {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// 清空Notification
			NotificationManager mng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Clears every notification from this app, including any raised while the screen was
			// in the background.
			mng.cancelAll();

			((SymeZaApplication) getApplication()).getmBMapMager().start();

			// 开启定位GPSService
			Intent intent = new Intent(this.getApplicationContext(),
					GPSService.class);
			startService(intent);

			CONTENT_STATUS = 2;

			startUpdateLocation();
			
			 // An acceptance that arrived while paused is acted on here: the rider goes to the
			 // driver map instead of restarting the wait.
			 if (this.haveGrabedByDriver) {
			Intent i2 = new Intent(getApplicationContext(),
					RealTimeRiderWaittingDriverMapActivity.class);
			i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i2);
			this.finish();
		} else {
			startTimer();
		}
		 }

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the animation chain at its next end event, and hiding the text keeps a
		// half-finished animation off screen.
		mStopAnim=true;

		stopUpdateLocation();
		CONTENT_STATUS = 1;

		((SymeZaApplication) getApplication()).getmBMapMager().stop();

		Intent intent = new Intent(this.getApplicationContext(),
				GPSService.class);
		// The GPS service runs only while this screen is in front; onResume starts it again.
		stopService(intent);
		
		stopTimer();
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		mTipTextView.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CONTENT_STATUS = 0;
		// Skipped when toFromActivity has already unregistered and nulled the receiver, which
		// avoids unregistering it a second time.
		if (mSocketEventReceiver != null) { 
            unregisterReceiver(mSocketEventReceiver); 
        } 
		
	}

	/**
	 * 是否继续等待车主回复 提示
	 */
	private void showAlertForWantWait() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.real_time_rider_waiting_grabed_whether_continue);
		builder.setPositiveButton(R.string.yes_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 确定，继续等待车主
						sendReDeliveryTaskRequest();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.no_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// 删除出行
						sendDeleteRequirementRequest();
					}
				});
		// Not cancelable, so the rider must choose: Yes re-sends the request to drivers, No
		// deletes it.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 重新发车 URL：/mobileapp/reDeliveryTask.do 参数：key
	 * 
	 */

	private void sendReDeliveryTaskRequest() {
		this.showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_rider_waitting_grabed_re_delivery);
		String url = SymeZaUtil.getFullUrl("/mobileapp/reDeliveryTask.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		// The event name passed here is the string requestFinished and requestFail compare against
		// to route the result.
		RealTimeRiderReDeliveryTask reDeliveTask = new RealTimeRiderReDeliveryTask(
				url, map, "RealTimeRiderReDeliveryTask", false);
		reDeliveTask.delegate = this;
		reDeliveTask.execute("");
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (mCancelBtn == b) {
				// 确定取消本次出行么？
				haveAlert = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setCancelable(false);
				builder.setMessage(R.string.real_time_rider_waiting_grabed_want_cancel_requirement);
				builder.setPositiveButton(R.string.yes_button_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								sendDeleteRequirementRequest();
								dialog.dismiss();
							}
						});

				builder.setNegativeButton(R.string.no_button_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								haveAlert = false;
								startTimer();
								dialog.dismiss();
							}
						});

				builder.create().show();
			}
		}
	}

	private void sendDeleteRequirementRequest() {
		this.showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_rider_waiting_grabed_deleting_requirement);
		// 发送删除指令请求
		String url = SymeZaUtil.getFullUrl("/mobileapp/cancelRiderRequirement.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		RealTimeRiderDeleteRequirementTask deleteTask = new RealTimeRiderDeleteRequirementTask(
				url, map, "RealTimeRiderDeleteRequirementTask", false);
		deleteTask.delegate = this;
		deleteTask.execute("");

	}

	/**
	 * Back launches the home screen instead of passing the key to the superclass, so Back does not
	 * finish this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
	 * Unregisters and nulls the receiver before leaving, so a late acceptance cannot open the
	 * driver map after the ride was deleted.
	 */
	private void toFromActivity() {
		unregisterReceiver(mSocketEventReceiver); 
		mSocketEventReceiver=null;
		Intent intent2 = new Intent(getApplicationContext(),
				RealTimeRiderMainActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
		RealTimeRiderWaitingGrabedMapActivity.this.finish();
	}

	/**
	 * The zero-drivers check comes first, so it wins whenever the response also contains
	 * requirementID. Both success branches zero the count and restart the full 120 seconds; any
	 * other response, or an empty one, shows the error.
	 */
	private void parseReDeliveryResult(String result) {
		// 重新发车
		if (StringUtil.isEmpty(result)) {
			// 系统忙，请稍候重新发车
			showTimeoutOrSystemError();
		} else if (result
				.indexOf("<notifiedDrivers>0</notifiedDrivers>") > 0) {

			mSubtitleTip.setText(R.string.real_time_rider_waiting_grabed_redispatch_tip_format);

			mCurrentTime = 0;
			startTimer(); // 再次开始定时,
		} else if (result.indexOf("requirementID") > 0) {
			mCurrentTime = 0;
			startTimer(); // 再次开始定时
			mSubtitleTip.setText(R.string.real_time_rider_waiting_grabed_title);
		} else {
			// 重新发车失败
			showTimeoutOrSystemError();
		}
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// Any returned request closes the dialog state, so ticks may count again once the timer
		// runs.
		haveAlert = false;
		this.hiddenProgressDialog();

		if ("RealTimeRiderDeleteRequirementTask".equals(requestEvent)) {
			// 删除请求返回结果
			if (StringUtil.isEmpty(result)) {
				// 网络不稳
				showTimeoutOrSystemError();
			} else if (result.indexOf("global.success") > 0) {
				// 删除成功，并返回刚才的页面
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.real_time_rider_waiting_grabed_deleting_requirement_success);
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								toFromActivity();
							}
						});
				builder.setCancelable(false);
				builder.create().show();
			} else if (result.indexOf("delivery.task.robbed") > 0) {
				// 删除失败，已经被抢，刷新“车主已抢单界面”
				haveGrabedByDriver = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setCancelable(false);
				builder.setMessage(R.string.real_time_rider_waiting_grabed_deleting_requirement_fail_by_grabed);
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent i2 = new Intent(
										getApplicationContext(),
										RealTimeRiderWaittingDriverMapActivity.class);
								i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i2);
								RealTimeRiderWaitingGrabedMapActivity.this
										.finish();
							}
						});
				builder.create().show();
			} else if (result.indexOf("global.failed") > 0) {
			
				// Closes this screen without showing a dialog.
				this.finish();
			} else {
				// 删除失败
				showTimeoutOrSystemError();

			}
		} else if ("RealTimeRiderReDeliveryTask".equals(requestEvent)) {
			parseReDeliveryResult(result);
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		haveAlert = false;
		this.hiddenProgressDialog();
		showTimeoutOrSystemError();
		// 删除请求失败时重新开始定时
		if ("RealTimeRiderDeleteRequirementTask".equals(requestEvent)) {
			// Only a failed delete restarts the wait, with the count zeroed; a failed re-send
			// shows the error and leaves the timer stopped.
			mCurrentTime = 0;
			startTimer();
		}
	}

	
	/**
	 * An inner class, so it can finish the activity and read its fields directly.
	 */
	public class SocketEventReceiver extends BroadcastReceiver { 

        public SocketEventReceiver() { 
            super(); 
        } 

        public void onReceive(Context context, Intent intent) { 
        	if(SymeZaUtil.isDebug){
        		Log.i(TAG, "Socket event : "+intent.getAction());
        	}
           
            String action=intent.getAction();
            
            if(EVENT_DELIVERY_TASK_ACCEPTED.equals(action))
            {
            	// The flag is always set, so if the screen is not in front, the next onResume
            	// forwards to the driver map.
            	haveGrabedByDriver=true;
            	 if (CONTENT_STATUS==2) {
                 	stopTimer();
              		Intent i2 = new Intent(getApplicationContext(),
              				RealTimeRiderWaittingDriverMapActivity.class);
              		i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              		startActivity(i2);
              		RealTimeRiderWaitingGrabedMapActivity.this.finish();
        		}
            }
            
        } 
    }
	
	/**
	 * 当动画结束的时候调用
	 * 
	 * @param animation
	 */
	public void onAnimationEnd(Animation animation) {
		// Each animation end starts the next one: right-to-middle, pause, middle-to-left, then
		// find-driver text from the top, pause, downward, then the next tip from the right again.
		if(mStopAnim)
			return;
		// 当动画结束的时候
		if (animation == fromRightAnimation) {
			// 从右侧移动到中间结束,然后开始停留
			mTipTextView.startAnimation(stopAnimation);
			if(SymeZaUtil.isDebug){
		   		 Log.i(TAG, "animation end.");
		   	}
		} else if (animation == stopAnimation) {
	        if(this.mIsFindDriverAnim)
	        { 
	        	 // 向下移动退出
	        	mTipTextView.startAnimation(toBottonAnimation);
	        }
	        else
	        {
	        	// 向左
	        	mTipTextView.startAnimation(toLeftaAnimation);
	        }
	        if(SymeZaUtil.isDebug){
	        	 Log.i(TAG, "animation end.");
	        }
		}else if (animation == toLeftaAnimation) {
			// 切换文字（开始查找司机文字,显示后，从上面移动到中间）
			 mIsFindDriverAnim = true;
			 // Shows the find-driver text at the same index as the tip that just left.
			 mTipTextView.setText(this.mFindDriverList.get(mTipIndex));
			 mTipTextView.startAnimation(fromTopAnimation);
			 if(SymeZaUtil.isDebug){
			   	 Log.i(TAG, "animation end.");
			   }
		}else if (animation == toBottonAnimation) {
			// 切换文字（下一条提示文字，从右侧移动到中间）
			mIsFindDriverAnim = false;
			 mTipIndex++;
		     // Indices cycle 0 through 6 whatever the list sizes, so both lists are read at
		     // indices up to 6.
		     if(mTipIndex>6)
		     {
		    	 mTipIndex=0;
		     }
		     mTipTextView.setText(this.mTipList.get(mTipIndex));
			 mTipTextView.startAnimation(fromRightAnimation);
			 if(SymeZaUtil.isDebug){
			   	 Log.i(TAG, "animation end.");
			   }
		}else if (animation == fromTopAnimation) {
			// The find-driver text pauses too; since mIsFindDriverAnim is now true, the
			// stopAnimation branch sends it down.
			mTipTextView.startAnimation(stopAnimation);
		}
	}

	/**
	 * 当动画重复的时候调用
	 * 
	 * @param animation
	 */
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * 当动画开始的时候调用
	 * 
	 * @param animation
	 */
	public void onAnimationStart(Animation animation) {
		
	}

}
