/*
 * Shows a newly dispatched taxi order to the driver, who can grab it or refuse it; otherwise the
 * screen closes on its own. onCreate reads the order from intent extras, fills the labels and the
 * map, and starts a 120-second timer that ends the screen. Any button tap stops that timer. Grab
 * and refuse each post the delivery task ID and the user key through a request task. Its reply
 * comes back to requestFinished, which looks for marker text in the response to choose the next
 * step. Between onResume and onPause the screen shows over the lock screen, and a receiver closes
 * it when another driver takes the order.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 有新的派单，司机
 */
public class RealTimeTaxiNewDispatchActivity extends BaseMapActivity implements HttpRequestDelegate, View.OnClickListener{
	/**
	 * Intent extra keys read in onCreate. Amount, currency, addresses, tip, IDs, commission and
	 * coordinates are read as strings, while call success and credit are read as ints.
	 */
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_CURRENCY = "currency";
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_FROM_ADDRESS = "fromaddress";
	public static final String KEY_GOTO_ADDRESS = "gotoaddress";
	public static final String KEY_TIP = "tip";
	public static final String KEY_DELIVERY_TASK_ID = "deliveryTaskID";
	public static final String KEY_REQUIREMENT_ID = "requirementID";
	public static final String KEY_STAR_SCORE = "credit";
	public static final String KEY_CALL_SUCCESS = "callsuccess";
	public static final String KEY_COMMISSION = "commission";
	
	/**
	 * Pickup coordinates as decimal-degree strings, parsed with stringToDouble; a 0,0 pair is
	 * treated as no position.
	 */
	public static final String KEY_LATITUDE="latitude";
	public static final String KEY_LONGITUDE="longitude";
	
	// 订单被其他司机抢走的广播
	public static final String EVENT_GRABED_BY_OTHER = "com.symeza.symeza.cn_wuhuchuzuche.newdispatchgrabedbyother";
	private String mAutoHiddenTime;
	// 定时器，倒计时退出界面用
	private Timer mFinishSelfTimer;
	// 自动计时，退出的时间（单位：秒）
	private int DEFAULT_AUTO_HIDDEN_TIME = 1 * 120;
	// 自动计时，退出的时间
	private int mAutoHiddenSecondes;

	private Button mCloseMapBtn;
	private Button mShowLocationBtn;
	
	private String  mAccount;
	// 货币单位
	private String mCurrency;
	// 显示金额的控件
	private TextView mAmountTextView;
	// 距离
	private String mDistance;
	private TextView mDistanceTextView;
	// 始发地址
	private TextView mFromAddressView;
	// 目的地址
	private TextView mGotoAddressView;
	// 现金小费
	private String mTip;
	private TextView mTipTextView;
	// 纬度
	private double latitude;
	// 经度
	private double longitude;
	// 抢单按钮
	private ImageButton mGrabBtn;
	// 拒单按钮
	private Button mRefuseBtn;
	private boolean mIsClick = false;
	// 佣金提示
	private TextView mCommissionLabel;
	// 乘客信誉度
	private ImageView mRiderCreditImage;
	// 电话成功率
	private TextView mSuccessPersent;
	// 派单编号，修改订单状态用
	private String mDeliveryTaskID;
	// 订单编号 判断是否是被抢走的订单用
	private String mRequirementID;
	// 接收订单被抢走的广播
	private SocketEventReceiver mSocketEventReceiver;
	
	
	/**
	 * Container for the map; the close and show-location buttons switch it between INVISIBLE and
	 * VISIBLE.
	 */
	private RelativeLayout  mFromLocationLayout;
	// 锁屏解除用
	private KeyguardManager.KeyguardLock mKeyguardLock;


	/**
	 * Compares the broadcast's requirement ID with this screen's. A match closes the screen with a
	 * toast. A screen with no requirement ID closes on any such broadcast, because it cannot tell
	 * which order was taken.
	 */
	private class SocketEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (EVENT_GRABED_BY_OTHER.equals(action)) {
					if (!StringUtil.isEmpty(mRequirementID)) {
						String id = intent.getStringExtra(KEY_REQUIREMENT_ID);
						// mRequirementID is checked as non-empty above, so equals is called on a
						// real string; a missing extra gives a null id, which simply fails to
						// match.
						if (mRequirementID.equals(id)) {
							showMessage(R.string.real_time_for_taxi_grabed_by_other_driver_tip,
									Toast.LENGTH_LONG);
							finishSelf();
						}
					} else {
						// 没有订单编号，直接结束
						finishSelf();
					}
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.real_time_for_taxi_new_dispatch_view);
		// mapView is inherited from BaseMapActivity; initMapview and the show-location button
		// drive its controller.
		mapView=(MapView)findViewById(R.id.real_time_for_taxi_new_dispatch_map);
		super.initMapActivity(((SymeZaApplication) getApplication()).getmBMapMager());
		mFromLocationLayout=(RelativeLayout)findViewById(R.id.real_time_for_taxi_new_dispatch_map_layout);
		
		
		// 关闭地图的按钮
		mCloseMapBtn = (Button) findViewById(R.id.real_time_for_taxi_new_dispatch_close_map_btn);
		mCloseMapBtn.setOnClickListener(this);
		mShowLocationBtn=(Button)findViewById(R.id.real_time_for_taxi_new_dispatch_location_btn);
		mShowLocationBtn.setOnClickListener(this);
		// 乘客的信誉度
		mRiderCreditImage = (ImageView) findViewById(R.id.real_time_for_taxi_new_dispatch_rider_credit_image);
		// 乘客的电话成功率
		mSuccessPersent = (TextView) findViewById(R.id.real_time_for_taxi_new_dispatch_call_success_persent_label);
		// 抢单按钮
		mGrabBtn = (ImageButton) findViewById(R.id.real_time_for_taxi_new_dispatch_grab_btn);
		mGrabBtn.setOnTouchListener(this);
		mGrabBtn.setOnClickListener(this);

		// 拒单按钮
		mRefuseBtn = (Button) findViewById(R.id.real_time_for_taxi_new_dispatch_refuse_btn);
		mRefuseBtn.setOnTouchListener(this);
		mRefuseBtn.setOnClickListener(this);

		// 佣金提示标签
		mCommissionLabel = (TextView) findViewById(R.id.real_time_for_taxi_new_dispatch_commission_tip);

		// Everything below, including starting the auto-close timer, runs only when the launching
		// intent is present; without it no timer is scheduled.
		Intent intent = getIntent();
		if (intent != null) {
			// 金额
			mAccount=intent.getStringExtra(KEY_AMOUNT);
			mCurrency=intent.getStringExtra(KEY_CURRENCY);
			// 派单编号
			mDeliveryTaskID = intent.getStringExtra(KEY_DELIVERY_TASK_ID);
			// 订单编号
			mRequirementID = intent.getStringExtra(KEY_REQUIREMENT_ID);
			mTip = intent.getStringExtra(KEY_TIP);
			String fromAddress = intent.getStringExtra(KEY_FROM_ADDRESS);
			String gotoAddress = intent.getStringExtra(KEY_GOTO_ADDRESS);
			double lat=SymeZaUtil.stringToDouble(intent.getStringExtra(KEY_LATITUDE));
			double lon=SymeZaUtil.stringToDouble(intent.getStringExtra(KEY_LONGITUDE));
			latitude=lat;
			longitude=lon;
			// A 0,0 pickup or a missing user model leaves mDistance empty, and the distance label
			// is then blanked below.
			if(((latitude==0)&&(longitude==0))||(SymeZaUtil.userModel==null)){
				mDistance="";
			}
			else{
				// Distance from the pickup to the driver's own last known position, kept as a
				// string and parsed back below for display.
				double distance=SymeZaUtil.getDistance(latitude, longitude, SymeZaUtil.userModel.getMyLatitude(), SymeZaUtil.userModel.getMyLongitude());
				mDistance=String.valueOf(distance);
			}
			// Called here because it needs latitude and longitude, which are set just above.
			initMapview();
			
			// 电话成功率，默认100
			int call_success = intent.getIntExtra(KEY_CALL_SUCCESS, 100);
			mSuccessPersent.setText(getResources().getString(
					R.string.real_time_taxi_new_dispatch_call_success_format,
					String.valueOf(call_success) + "%"));
			// 乘客信用度
			int credit = intent.getIntExtra(KEY_STAR_SCORE, 0);
			// Credit is an integer grade mapped to a star drawable; a missing extra gives 0 stars.
			int starResourceId = getstarimageid(credit);
			Bitmap bitMap = ImageUtil.getBitmapFromResource(getResources(),
					starResourceId);
			// The image is replaced only when the bitmap loads; otherwise the layout's default
			// image stays.
			if (bitMap != null) {
				mRiderCreditImage.setImageBitmap(bitMap);
			}

			// 佣金
			mCommissionLabel.setText(getResources().getString(
					R.string.real_time_taxi_new_dispatch_commission_foramt,"示例平台",
					intent.getStringExtra(KEY_COMMISSION)));

			mAmountTextView = (TextView) findViewById(R.id.real_time_for_taxi_new_dispatch_amount);
			// An empty amount blanks the label rather than showing the format string with no
			// value.
			if(StringUtil.isEmpty(mAccount)){
				mAmountTextView.setText("");
			}
			else {
				String amountValue = getResources().getString(R.string.real_time_taxi_new_dispatch_amount_format,mAccount);
				mAmountTextView.setText(amountValue);
			}

			// 距离
			mDistanceTextView=(TextView)findViewById(R.id.real_time_for_taxi_new_dispatch_distance);
			if (StringUtil.isEmpty(mDistance)) {
				mDistanceTextView.setText("");
			} else {
				// 显示
				double dou = SymeZaUtil.stringToDouble(mDistance);
				String show ="";
				// Below 1000 the value is truncated to whole metres, so 850.7 becomes 850 plus the
				// metre label. From 1000 up, distanceToKMOrMile converts it and the km label is
				// appended.
				if (dou < 1000) {
					show = String.valueOf((int) dou)+ getResources().getString(R.string.meter);
				} else {
					show = String.valueOf(SymeZaUtil.distanceToKMOrMile(dou))+ getResources().getString(R.string.real_time_km);
					
				}
				String mDistanceTip = getResources().getString(R.string.real_time_taxi_new_dispatch_distance_format,show);
				mDistanceTextView.setText(mDistanceTip);
			}

			// from位置
			mFromAddressView = (TextView) findViewById(R.id.real_time_for_taxi_new_dispatch_from_address);
			if (StringUtil.isEmpty(fromAddress)) {
				mFromAddressView.setText("");
			} else {
				String formAdreessData = getResources().getString(
						R.string.real_time_taxi_new_dispatch_from_address_format,
						fromAddress);
				mFromAddressView.setText(formAdreessData);
			}

			// 目的地址
			mGotoAddressView = (TextView) findViewById(R.id.real_time_for_taxi_new_dispatch_to_address);
			if (StringUtil.isEmpty(gotoAddress)) {
				mGotoAddressView.setText("");
			} else {
				String toAdreessData = getResources().getString(
						R.string.real_time_taxi_new_dispatch_to_address_format,
						gotoAddress);
				mGotoAddressView.setText(toAdreessData);
			}

			// 现金小费
			mTipTextView = (TextView) findViewById(R.id.real_time_for_taxi_new_dispatch_tip);
			if (StringUtil.isEmpty(mTip)) {
				mTipTextView.setText("");
			} else {
				float dou = SymeZaUtil.stringToFloat(mTip);
				// A zero tip, including text that parses to zero, hides the label instead of
				// showing 0.00.
				if (dou == 0) {
					mTipTextView.setText("");
					mTipTextView.setVisibility(View.GONE);
				} else {
					String tip="";
					String money = "";
					// 货币单位
					String currency = "";
					// Currency code 5 uses the cn_yuan string. Every other code indexes
					// currency_array directly, so the code must fall within that array's bounds.
					if (SymeZaUtil.stringToInt(mCurrency) == 5) {
						//人民币
						currency = getResources().getString(R.string.cn_yuan);
					} else {
						currency = getResources().getStringArray(
								R.array.currency_array)[SymeZaUtil
								.stringToInt(mCurrency)];
					}
					
					// Formats to two decimals, so a tip of 3.5 becomes 3.50 followed by the
					// currency name.
					money = String.format("%1$1.2f", dou) + currency;
					tip = getResources().getString(
							R.string.real_time_taxi_new_dispatch_tip_format, money);
					mTipTextView.setText(tip);
				}
			}

			// 打开超时定时器
			mFinishSelfTimer = new Timer();
			// Fires once after DEFAULT_AUTO_HIDDEN_TIME seconds, that is 120 * 1000 = 120000 ms,
			// unless a button tap has already cancelled it through stopTimer.
			mFinishSelfTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					finishSelf();
				}
			}, DEFAULT_AUTO_HIDDEN_TIME * 1000);
		} // if(intent != null) {
	}
	/**
	 * Hides the built-in zoom controls and centres the map on the pickup at the base class's
	 * default zoom. GeoPoint takes integer microdegrees, so 31.3345678 becomes 31334567 after
	 * scaling by 1E6 and truncating.
	 */
	private void initMapview(){
		mapView.setBuiltInZoomControls(false);
		Double lat = latitude * 1E6;
		Double lng = longitude * 1E6;
		GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
		mapView.getController().animateTo(point); 
		mapView.getController().setZoom(defaultMapSize);
	}

	/**
	 * Each resume cancels this app's notifications, lets the window show over the lock screen with
	 * the screen kept on, disables the keyguard and registers a fresh receiver. onPause undoes the
	 * keyguard and receiver steps, so the two methods must stay paired.
	 */
	protected void onResume() {
		super.onResume();
		// 关闭所有通知栏的通知
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		// 锁屏时也显示界面，并保持屏幕常亮
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLocknewdispatch");
		// 解锁
		kl.disableKeyguard();
		// Kept so that onPause can re-enable this same lock; onPause sets the field back to null
		// afterwards.
		mKeyguardLock = kl;

		// 接收socket消息
		IntentFilter intentFilter = new IntentFilter();
		// 订单被其他司机抢走
		intentFilter.addAction(EVENT_GRABED_BY_OTHER);
		// 注册广播接收socket结果
		mSocketEventReceiver = new SocketEventReceiver();
		// Only senders holding Content.SOCKET_EVENT_PERMISSION can deliver to this receiver.
		registerReceiver(mSocketEventReceiver, intentFilter,
				Content.SOCKET_EVENT_PERMISSION, null);

		// Without a user model there is no key for the grab and refuse requests, so the screen
		// closes.
		if (SymeZaUtil.userModel == null) {
			finish();
		}

	}

	protected void onPause() {
		super.onPause();
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
		// 注销socket消息广播接收
		if (mSocketEventReceiver != null) {
			// Matches the registration made in every onResume; the next onResume creates a new
			// receiver object.
			unregisterReceiver(mSocketEventReceiver);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	// 停止定时器
	private void stopTimer() {
		// cancel stops the pending auto-close task, and purge drops it from the timer's queue. A
		// cancelled Timer cannot schedule again, so auto-close does not return on this screen.
		if (mFinishSelfTimer != null) {
			mFinishSelfTimer.cancel();
			mFinishSelfTimer.purge();
		}
	}

	/**
	 * 结束自己
	 */
	private void finishSelf() {
		// Single exit point used by the timer, the receiver, the dialogs and a successful grab.
		finish();
	}

	/**
	 * HttpRequestDelegate的实现方法
	 */
	@Override
	public void requestFinished(String requestEvent, String result) {

		// 关闭进度框
		hiddenProgressDialog();
		// Refuse succeeds only when global.success is found at an index above zero in the reply.
		// Any other reply shows the generic error and leaves the screen open.
		if ("RealTimeForTaxiNewDispatchRefuseTask".equals(requestEvent)) {
			if (StringUtil.isEmpty(result)) {
				showTimeoutOrSystemError();
			} else {
				if (result.indexOf("global.success") > 0) {
					finish();
				} else {
					showTimeoutOrSystemError();
				}
			}
		} else if ("RealTimeForTaxiNewDispatchGrabTask".equals(requestEvent)) {
			// For a grab, an empty reply is a timeout or system error. Otherwise the reply is
			// checked for a RideTask element first, then for the robbed, rider-cancelled and
			// low-balance codes, in that order.
			if (StringUtil.isEmpty(result)) {
				showTimeoutOrSystemError();
			} else {
				// 提示返回不是errorCode
				if (result.indexOf("<RideTask>") > 0) {
					// 清除V2数据
					SymeZaUtil.userModel.clearV2Status();
					// 写入V2 status状态
					SymeZaUtil.userModel
							.setV2TaskType("1");
					// Task type 1 and status 0 are written after clearV2Status, so the clear does
					// not wipe them.
					SymeZaUtil.userModel
							.setV2TaskStatus("0");
					// 进入开始执行界面
					Intent intent = new Intent(getApplicationContext(),
							RealTimeForTaxiOnRoadActivity.class);
					// The raw reply is passed on unparsed as model_string, flagged by
					// has_model_string.
					intent.putExtra("has_model_string", true);
					intent.putExtra("model_string", result);
					intent.putExtra("", "00");
					// CLEAR_TOP removes activities above an existing on-road screen in the task.
					// finishSelf then closes this screen, so Back does not return to the offer.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finishSelf();
				} else {
					// Each of the three known error codes shows a warning dialog whose OK button
					// closes the screen, since the order cannot be taken. Unknown replies fall
					// through to the generic error and keep the screen open.
					if (result.indexOf("delivery.task.robbed") > 0) {
						// 被别人抢走了
						AlertDialog.Builder builder = new AlertDialog.Builder(
								RealTimeTaxiNewDispatchActivity.this);
						builder.setTitle(R.string.warning);
						builder.setMessage(R.string.real_time_taxi_new_dispatch_grabed_by_other);
						builder.setPositiveButton(R.string.sure,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 关闭对话框并结束界面
										dialog.dismiss();
										finishSelf();
										return;
									}

								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					} else {
						if (result
								.indexOf("task.riderrequirement.canceled") > 0) {
							// 乘客在点下确定时取消了
							AlertDialog.Builder builder = new AlertDialog.Builder(
									RealTimeTaxiNewDispatchActivity.this);
							builder.setTitle(R.string.warning);
							builder.setMessage(R.string.real_time_taxi_new_dispatch_grabed_error_rider_cancel);
							builder.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 关闭对话框并结束界面
											dialog.dismiss();
											finishSelf();
											return;
										}

									});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();

						} else {
							if (result.indexOf("global.account.balance.lack") > 0) {
								// 佣金不足，不能够接单
								AlertDialog.Builder builder = new AlertDialog.Builder(
										RealTimeTaxiNewDispatchActivity.this);
								builder.setTitle(R.string.warning);
								builder.setMessage(R.string.real_time_taxi_new_dispatch_grabed_error_no_remaining);
								builder.setPositiveButton(R.string.sure,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 关闭对话框并结束界面
												dialog.dismiss();
												finishSelf();
												return;
											}

										});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();

							} else {
								// The click already stopped the timer, so after this error the
								// screen stays until the driver taps again or another driver takes
								// the order.
								showTimeoutOrSystemError();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * HttpRequestDelegate的实现方法
	 */
	@Override
	public void requestFail(String requestEvent) {
		// A failed request of either kind only closes the progress dialog and shows the error,
		// leaving the screen open for another try.
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

	@Override
	public void onClick(View view) {
		// 按下按钮，停止计时器
		stopTimer();

		// Any ImageButton is treated as grab; the grab button is the only ImageButton given this
		// listener here.
		if (view instanceof ImageButton) {
			// 抢单
			showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_new_dispatch_grabed);
			// 抢单
			String urlValue = SymeZaUtil
					.getFullUrl("/mobileapp/acceptDeliveryTask.do");
			// Grab and refuse both send the user key and the delivery task ID; the reply arrives
			// in requestFinished under the event name given to the task.
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("key",SymeZaUtil.userModel.getKey());
			parameters.put("deliveryTaskID", mDeliveryTaskID);

			RealTimeForTaxiNewDispatchGrabTask task = new RealTimeForTaxiNewDispatchGrabTask(
					urlValue, parameters,
					"RealTimeForTaxiNewDispatchGrabTask", false);
			task.delegate = this;
			task.execute("");
		} else {
			if (view instanceof Button) {
				Button b = (Button) view;
				// Buttons are told apart by identity against the stored fields.
				if (b == mRefuseBtn) {
					// 拒绝接单
					showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_new_dispatch_refuse);
					String urlValue = SymeZaUtil.getFullUrl("/mobileapp/denyDeliveryTask.do");
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("key",SymeZaUtil.userModel.getKey());
					parameters.put("deliveryTaskID",mDeliveryTaskID);

					RealTimeForTaxiNewDispatchRefuseTask task = new RealTimeForTaxiNewDispatchRefuseTask(
							urlValue,parameters,"RealTimeForTaxiNewDispatchRefuseTask",false);
					task.delegate = this;
					task.execute("");
				
				}
				else {
					// 关闭地图
					if(b==mCloseMapBtn){
						// INVISIBLE hides the map but keeps its space in the layout.
						mFromLocationLayout.setVisibility(View.INVISIBLE);
				}
				else{
					if(b==mShowLocationBtn){
						mFromLocationLayout.setVisibility(View.VISIBLE);
						// Recentres on the pickup the same way initMapview does, so the pickup is
						// back in view after any panning.
						Double lat = latitude * 1E6;
						Double lng = longitude * 1E6;
						GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
						mapView.getController().animateTo(point); 
						mapView.getController().setZoom(defaultMapSize);
					}
				}
				}
			}
		}
	}

	/**
	 * 按星级取对应的图片
	 * 
	 * @param grade
	 * @return
	 */
	private int getstarimageid(int grade) {
		// Grades 0 to 10 each map to their own drawable, so 7 gives star_s_7. Any other value,
		// such as -1 or 12, keeps the default star_s_0.
		int star = R.drawable.star_s_0;
		switch (grade) {
		case 0:
			star = R.drawable.star_s_0;
			break;
		case 1:
			star = R.drawable.star_s_1;
			break;
		case 2:
			star = R.drawable.star_s_2;
			break;
		case 3:
			star = R.drawable.star_s_3;
			break;
		case 4:
			star = R.drawable.star_s_4;
			break;
		case 5:
			star = R.drawable.star_s_5;
			break;
		case 6:
			star = R.drawable.star_s_6;
			break;
		case 7:
			star = R.drawable.star_s_7;
			break;
		case 8:
			star = R.drawable.star_s_8;
			break;
		case 9:
			star = R.drawable.star_s_9;
			break;
		case 10:
			star = R.drawable.star_s_10;
			break;
		}
		return star;
	}

}
