/*
 * Drives the taxi driver's screen from the moment a real-time ride order is taken until the rider
 * boards, the order is cancelled, or the driver files a complaint. The task model comes either
 * from an intent extra or, if none is parsed, from a server request. The status code in
 * mIntentTaskStatus decides which panels show and which request the main button sends. Each send
 * method starts an async task with an event tag, and requestFinished routes the reply by that tag
 * to a parse method, which updates the status and UI or moves to another activity. A broadcast
 * receiver closes the screen when the rider cancels, and a Timer and Handler pair posts one tick
 * per second to the main thread.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model.RealTimePointModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model.RealTimeTaskModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.RealTimeTaskParseUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the HTTP delegate and the click listener for every button, so callbacks
 * land in requestFinished, requestFail and onClick, which branch on the event tag or the clicked
 * view.
 */
public class RealTimeForTaxiOnRoadActivity extends BaseMapActivity implements
		HttpRequestDelegate, View.OnClickListener {
	/**
	 * The receiver registered in onCreate listens for this action only; when it arrives, the
	 * screen shows a message and finishes.
	 */
	public final static String EVENT_V2_TASK_CANCEL = "com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled";
	private static final String WAITTING_RIDER_FILE = "waitting_rider_file";
	private static final String WAITTING_TIME_VALUE = "time_value";
	private Button mBackBtn;
	private Button mRefreshBtn;
	private RelativeLayout mWaittingRiderLayout;
	private RelativeLayout mGotoRiderLayout;
	private ImageButton mCallBtn;
	private Button mCancelBtn;
	private Button mReachAddressBtn;
	private TextView mUserName;//乘客名
	private TextView mPayStyle;//付款方式
	private TextView mFromAddress;
	private TextView mFromAddressForWaitting;
	private TextView mToaddressForWaitting;
	private RealTimeTaxiOverlay overlay;
	private Button mComplainBtn;
	
	private TextView mMinuteLeftTextView;
	private TextView mMinuteRightTextView;
	private TextView mSecondLeftTextView;
	private TextView mSecondRightTextView;
	
	private SocketEventReceiver mSocketEventReceiver;
	
	private RelativeLayout mTimeCountLayout;
	/**
	 * True only when the launching intent sets has_model_string; only then is model_string read
	 * and parsed.
	 */
	private boolean hasResult; // 是否已经有订单信息
	private String mTaskResult;
	/**
	 * Defaults to "00" when empty. parseReachStartPoint and parseTaskInfo move it to "01", and
	 * onClick reads it to choose the next request.
	 */
	private String mIntentTaskStatus; // 上一个页面获得的订单状态 "00": 刚抢单成功，"01"：已到指定地点
	private RealTimeTaskModel mTaskModel;
	/**
	 * Start-point coordinates from the last setUIValue call; both stay 0.0 until then, and the
	 * location button treats 0.0 as no point to show.
	 */
	private double mMapLatitude;
	private double mMapLongitude;
	private ImageButton mLocationBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_taxi_grabed_success_on_road);
		mapView = (MapView) findViewById(R.id.real_time_taxi_grabed_success_on_road_waitting_rider_map);
		((SymeZaApplication)(getApplication())).getmBMapMager().start();
		super.initMapActivity(((SymeZaApplication)(getApplication())).getmBMapMager());
		initMapview();
		if(getIntent()!=null){
			// The model string is parsed only when the flag is true, so with the flag missing
			// mTaskModel stays null and a server fetch follows below.
			hasResult = getIntent().getBooleanExtra("has_model_string", false);
			mIntentTaskStatus = getIntent().getStringExtra("");
			if(hasResult){
				mTaskResult = getIntent().getStringExtra("model_string");
				mTaskModel = RealTimeTaskParseUtil.parseTaskResult(mTaskResult);
			}
		}
		mComplainBtn = (Button)findViewById(R.id.real_time_taxi_grabed_success_on_road_complain_btn);
		mComplainBtn.setOnClickListener(this);
		mComplainBtn.setOnTouchListener(this);
		this.mTimeCountLayout = (RelativeLayout)findViewById(R.id.real_time_taxi_grabed_success_on_road_time_count_div);
		this.mGotoRiderLayout = (RelativeLayout)findViewById(R.id.real_time_taxi_grabed_success_on_road_goto_rider_div);
		this.mWaittingRiderLayout = (RelativeLayout)findViewById(R.id.real_time_taxi_grabed_success_on_road_waitting_rider_div);
		
		this.mMinuteRightTextView = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_time_count_minute_right_value);
		this.mMinuteLeftTextView = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_time_count_minute_left_value);
		this.mSecondRightTextView = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_time_count_second_right_value);
		this.mSecondLeftTextView = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_time_count_second_left_value);
		
		this.mMinuteRightTextView.setText("0");
		this.mMinuteLeftTextView.setText("0");
		this.mSecondRightTextView.setText("0");
		this.mSecondLeftTextView.setText("0");
		
		this.mFromAddressForWaitting = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_waitting_rider_from_address_value);
		this.mToaddressForWaitting = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_waitting_rider_to_address_value);
		this.mFromAddressForWaitting.setText("");
		this.mToaddressForWaitting.setText("");
		
		this.mReachAddressBtn = (Button)findViewById(R.id.real_time_taxi_grabed_success_on_road_reach_btn);
		this.mReachAddressBtn.setOnTouchListener(this);
		this.mReachAddressBtn.setOnClickListener(this);
		
		this.mCancelBtn = (Button)findViewById(R.id.real_time_taxi_grabed_success_on_road_cancel_btn);
		this.mCancelBtn.setOnTouchListener(this);
		this.mCancelBtn.setOnClickListener(this);
		
		this.mCallBtn = (ImageButton)findViewById(R.id.real_time_taxi_grabed_success_on_road_call_btn);
		this.mCallBtn.setOnClickListener(this);
		this.mCallBtn.setOnTouchListener(this);
		
		this.mUserName = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_username);
		this.mPayStyle = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_paystyle);
		this.mFromAddress = (TextView)findViewById(R.id.real_time_taxi_grabed_success_on_road_from_address);
		
		//左侧返回按钮
		this.mBackBtn = (Button) findViewById(R.id.header_item_left_btn);
		this.mBackBtn.setText(R.string.back);
		this.mBackBtn.setVisibility(View.VISIBLE);
		this.mBackBtn.setOnClickListener(this);
		this.mBackBtn.setOnTouchListener(this);
		
		//右侧刷新按钮
		this.mRefreshBtn = (Button) findViewById(R.id.header_item_right_btn);
		this.mRefreshBtn.setText(R.string.refresh_string);
		this.mRefreshBtn.setOnClickListener(this);
		this.mRefreshBtn.setOnTouchListener(this);
		this.mRefreshBtn.setVisibility(View.INVISIBLE);
		
		//设置主标题
		TextView titleView = (TextView) findViewById(R.id.header_item_title_text);
		titleView.setText(R.string.real_time_taxi_on_road_title);
		
		this.mCancelBtn.setVisibility(View.INVISIBLE);
		this.mCallBtn.setVisibility(View.INVISIBLE);
		mLocationBtn = (ImageButton) findViewById(R.id.real_time_taxi_grabed_success_on_road_waitting_rider_self_btn);
		mLocationBtn.setOnClickListener(this);
		mLocationBtn.setOnTouchListener(this);
		
		
		// Normalised before showStatusUI, which only reacts to "00" and "01"; any other value
		// would leave the panels as the layout defines them.
		if(StringUtil.isEmpty(mIntentTaskStatus)){
			mIntentTaskStatus = "00";
		}
		showStatusUI();
		// With no parsed model the UI waits for the reply; parseTaskInfo then calls setUIValue.
		// Otherwise the fields are filled at once.
		if(mTaskModel == null){
			sendGetTaskInfoRequest();
		}else{
			setUIValue();
		}
		
		mSocketEventReceiver = new SocketEventReceiver();
		IntentFilter connChangeFilter = new IntentFilter();
		connChangeFilter.addAction(EVENT_V2_TASK_CANCEL);
		// Only senders holding Content.SOCKET_EVENT_PERMISSION can reach this receiver; onDestroy
		// unregisters it.
		registerReceiver(mSocketEventReceiver, connChangeFilter, Content.SOCKET_EVENT_PERMISSION, null);
		
	}
	
	private void initMapview(){
		mapView.setBuiltInZoomControls(true);
		mapView.setVisibility(View.VISIBLE);
		mapView.getController().setZoom(defaultMapSize);
		mapView.invalidate();
	}
	
	private void sendGetTaskInfoRequest(){
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_on_road_get_task_info);
		String url = SymeZaUtil
		.getFullUrl("/mobileapp/showInprogressTaskInfoForDriver.do");
		
		Map<String, String> requestParamsMap = new HashMap<String, String>();
		// Only the user key is sent; the reply carries the task, and parseTaskInfo treats it as
		// the in-progress one.
		requestParamsMap.put("key", SymeZaUtil.userModel.getKey());
		
		RealTimeForTaxiGetTaskInfoTask getTaskInfoTask = new RealTimeForTaxiGetTaskInfoTask(
				url, requestParamsMap, "RealTimeForTaxiGetTaskInfoTask", false);
		getTaskInfoTask.delegate = this;
		getTaskInfoTask.execute("");
	}
	//设置乘客名、付款方式、地址，并在地图上标出起始点
	private void setUIValue(){
		// Runs first so the button text set further down overrides the text that showStatusUI
		// writes.
		showStatusUI();
		
		// First and last name are joined with one space; the payment label is always cash,
		// whatever the task holds.
		this.mUserName.setText(mTaskModel.mRiderFirstName+" "+mTaskModel.mRiderLastName);
		this.mPayStyle.setText(R.string.payment_cash);
		
		this.mCallBtn.setVisibility(View.VISIBLE);
		this.mCancelBtn.setVisibility(View.VISIBLE);
		
		this.mFromAddress.setText(mTaskModel.mFromAddress);
		this.mFromAddressForWaitting.setText(mTaskModel.mFromAddress);
		this.mToaddressForWaitting.setText(mTaskModel.mDestination);
		// The overlay is created and added to the map once; later calls only swap its point list
		// and drawable.
		if(overlay==null){
			overlay = new RealTimeTaxiOverlay(getResources().getDrawable(
					R.drawable.point_alpha_0));
			overlay.setmResources(getResources());
			this.mapView.getOverlays().add(overlay);
		}
		// Both branches plot the same single start point; they differ only in the main button
		// label. "01" gets the rider-on-car text, and any other status gets the reach-target text.
		if("01".equals(mIntentTaskStatus)){
			this.mReachAddressBtn.setText(R.string.real_time_taxi_on_road_rider_on_car);
			overlay.setmDrawableId(R.drawable.v2_from_pin);
			List<RealTimePointModel> list = new ArrayList<RealTimePointModel>();
			RealTimePointModel model = new RealTimePointModel();
			mMapLatitude = mTaskModel.mStartLatitude;
			mMapLongitude = mTaskModel.mStartLongitude;
			model.setLatitude(mMapLatitude);
			model.setLongitude(mMapLongitude);
			list.add(model);
			overlay.list = list;
			overlay.popu();
			// GeoPoint takes micro-degrees. A latitude of 31.35 becomes 31350000.0, and intValue
			// truncates toward zero to 31350000.
			Double la = model.getLatitude() * 1E6;
			Double lo = model.getLongitude() * 1E6;
			GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
			mapView.getController().animateTo(point);
		}else{
			this.mReachAddressBtn.setText(R.string.real_time_taxi_on_road_reach_target);
			overlay.setmDrawableId(R.drawable.v2_from_pin);
			List<RealTimePointModel> list = new ArrayList<RealTimePointModel>();
			RealTimePointModel model = new RealTimePointModel();
			mMapLatitude = mTaskModel.mStartLatitude;
			mMapLongitude = mTaskModel.mStartLongitude;
			model.setLatitude(mMapLatitude);
			model.setLongitude(mMapLongitude);
			list.add(model);
			overlay.list = list;
			overlay.popu();
			Double la = model.getLatitude() * 1E6;
			Double lo = model.getLongitude() * 1E6;
			GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
			mapView.getController().animateTo(point);
		}
	}
	
	/**
	 * 按订单状态（刚抢单成功或已到达起始点）显示界面
	 */
	private void showStatusUI(){
		// Both known statuses give the same view: the waiting panel is shown, and the go-to panel
		// and timer panel are hidden.
		if("00".equals(mIntentTaskStatus)){
			this.mGotoRiderLayout.setVisibility(View.INVISIBLE);
			this.mWaittingRiderLayout.setVisibility(View.VISIBLE);
			this.mReachAddressBtn.setText(R.string.real_time_taxi_on_road_rider_on_car);
			this.mTimeCountLayout.setVisibility(View.GONE);
		}else if("01".equals(mIntentTaskStatus)){
			this.mTimeCountLayout.setVisibility(View.GONE);
			this.mGotoRiderLayout.setVisibility(View.INVISIBLE);
			this.mWaittingRiderLayout.setVisibility(View.VISIBLE);
			this.mReachAddressBtn.setText(R.string.real_time_taxi_on_road_rider_on_car);
		}
	}
	
	/**
	 * 开启计时
	 */
	private void startTimeCount(){
		// Any running timer is cancelled first so that repeated starts never leave two timers
		// posting ticks.
		stopTimeCount();
		this.mTimerCount = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts a message; the Handler
		// applies the change on the main thread.
		this.mTimerCount.schedule(new TimerTask() {
			@Override
			public void run() {
				Message m = new Message();
				m.what = TIMER_UPDATE_UI_EVENT;
				mHandler.sendMessage(m);
			}
		}, 0, 1000);
	}
	
	/**
	 * 停止计时
	 */
	private void stopTimeCount(){
		// A cancelled java.util.Timer cannot schedule again, which is why startTimeCount always
		// builds a new one. purge drops the cancelled tasks from its queue.
		if(this.mTimerCount!=null){
			this.mTimerCount.cancel();
			this.mTimerCount.purge();
		}
	}
	private void changeTimeLabel(){
	}

	@Override
	protected void onResume() {
		super.onResume();
		acquireWakeLock();
		// Without a login, this goes to startSymeZa and does not restart the map manager or the
		// GPS service.
		if (!SymeZaUtil.isLogined()) {
			startSymeZa();
		} else {
			((SymeZaApplication)(getApplication())).getmBMapMager().start();
			startService(new Intent(getApplicationContext(), GPSService.class));
		}
	}

	@Override
	protected void onPause() {
		((SymeZaApplication)(getApplication())).getmBMapMager().stop();
		stopService(new Intent(getApplicationContext(), GPSService.class));
		super.onPause();
		releaseWakeLock();
		// Stopping here means no tick is posted to the handler while the activity is not visible.
		stopTimeCount();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		releaseWakeLock();
		// Paired with the registration in onCreate; the null check covers an onCreate that did not
		// reach registration.
		if(mSocketEventReceiver!=null){
			unregisterReceiver(mSocketEventReceiver);
		}
	}
	//获取任务可操作状态,获取任务起始点到目的地,起始点的经纬度，乘客真实姓名、电话号码、任务ID等信息之后响应
	private void parseTaskInfo(String response){
		// Empty replies and replies without the task marker both end in the refresh-enabled error
		// view.
		if(StringUtil.isEmpty(response)){
			showTimeoutOrSystemError();
			showErrorUI();
		}else if(response.indexOf("<RideTask>")>0){
			this.mTaskResult = response;
			this.mTaskModel = RealTimeTaskParseUtil.parseTaskResult(response);
			// A task fetched here is treated as already at the start point, so the main button
			// next sends the rider-on-car request.
			this.mIntentTaskStatus = "01";
			showSuccessUI();
			setUIValue();
		}else{
			showTimeoutOrSystemError();
			showErrorUI();
		}
	}
	//到达起始点后响应
	private void parseReachStartPoint(String response){
		if(StringUtil.isEmpty(response)){
			showTimeoutOrSystemError();
		}else if(response.indexOf("global.success")>0){
			mIntentTaskStatus = "01";
			setUIValue();
		}else{
			showTimeoutOrSystemError();
		}
	}
	//乘客已上车之后的响应
	private void parseRiderOnCarTask(String response){
		if(StringUtil.isEmpty(response)){
			showTimeoutOrSystemError();
		}else if(response.indexOf("<RideTask>")>0){
			// Both the full-task reply and the duplicate-submission reply mark the task status "1"
			// and open the in-trip activity, clearing activities above it in the stack.
			SymeZaUtil.userModel.setV2TaskStatus("1");
			Intent intent = new Intent(getApplicationContext(), RealTimeForTaxiTaskPersonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("has_model_string", true);
			// The reply is passed on as the next screen's model string, so that screen does not
			// fetch the task again.
			intent.putExtra("model_string", response);
			startActivity(intent);
			finish();
		}else if(response.indexOf("global.duplicate.submission")>0){
			SymeZaUtil.userModel.setV2TaskStatus("1");
			Intent intent = new Intent(getApplicationContext(), RealTimeForTaxiTaskPersonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("has_model_string", false);
			startActivity(intent);
			finish();
		}else{
			showTimeoutOrSystemError();
		}
	}
	//取消订单之后的响应
	private void parseCancelTask(String response){
		if(StringUtil.isEmpty(response)){
			showTimeoutOrSystemError();
		}else if(response.indexOf("global.success")>0){
			// After a successful cancel the rider's phone is dialled through mTaskModel, so this
			// path needs a parsed task. The stored V2 status is cleared before the screen closes.
			stopTimeCount();
			//给乘客打电话
			this.callToTarget(mTaskModel.mRiderPhone);
			SymeZaUtil.userModel.clearV2Status();
			finish();
		}else{
			showTimeoutOrSystemError();
		}
	}
	//出错之后的UI响应
	private void showErrorUI(){
		// Shown when the task could not be loaded: refresh becomes visible, and the call and
		// cancel buttons are hidden because there is no task to act on.
		showStatusUI();
		
		Button rightBtn = (Button)this.findViewById(R.id.header_item_right_btn);
		rightBtn.setText(R.string.refresh_string);
		rightBtn.setVisibility(View.VISIBLE);
		
		this.mCallBtn.setVisibility(View.INVISIBLE);
		this.mCancelBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Opposite of showErrorUI once a task has loaded: refresh is hidden, and the call and cancel
	 * buttons are shown.
	 */
	private void showSuccessUI(){
		showStatusUI();
		
		Button rightBtn = (Button)this.findViewById(R.id.header_item_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
		
		this.mCallBtn.setVisibility(View.VISIBLE);
		this.mCancelBtn.setVisibility(View.VISIBLE);
	}
	
	private static final int TIMER_UPDATE_UI_EVENT = 1;
	
	/**
	 * Kept after cancel rather than set to null; stopTimeCount can therefore be called any number
	 * of times.
	 */
	private Timer mTimerCount = null;
	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler binds to
	 * the main looper and its messages run there.
	 */
	private WaittingTimeHandler mHandler = new WaittingTimeHandler(this);
	
	@Override
	public void requestFinished(String requestEvent, String httpResponse) {
		// The progress dialog is dismissed before dispatch, because every send method opens one
		// and each reply ends it.
		hiddenProgressDialog();
		
		if("RealTimeForTaxiGetTaskInfoTask".equals(requestEvent)){//获取任务可操作状态
			this.parseTaskInfo(httpResponse);
		}
		else if("RealTimeForTaxiReachStartPointTask".equals(requestEvent)){//到达起始点后的响应
			this.parseReachStartPoint(httpResponse);
		}else if("RealTimeForTaxiCancelTaskTask".equals(requestEvent)){//取消订单之后的响应
			this.parseCancelTask(httpResponse);
		}else if("RealTimeForTaxiRiderOnCarTask".equals(requestEvent)){//乘客已上车之后的响应
			this.parseRiderOnCarTask(httpResponse);
		}else if("RealtimeForTaxiComplainTask".equals(requestEvent)){//司机投诉异常
			this.parseComplainResult(httpResponse);
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
		if("RealTimeForTaxiGetTaskInfoTask".equals(requestEvent)){
			showErrorUI();
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons and image buttons are told apart by type first, then matched by identity against
		// the stored fields.
		if(v instanceof Button){
			Button btn = (Button) v;
			if(btn == this.mBackBtn){//返回按钮
				this.finish();
			}
			else if(btn == this.mCancelBtn){//取消按钮
				// The cancel request is sent only from the positive button; the negative button
				// just dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.real_time_taxi_confirm_cancel_task);
				builder.setPositiveButton(R.string.yes_button_label,
						(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								sendCancleTaskRequest();
								dialog.dismiss();
							}
						}));

				builder.setNegativeButton(R.string.no_button_label,
						(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
							}
						}));
				builder.create().show();
			}
			else if(btn == this.mReachAddressBtn){//到达起始点或乘客已上车按钮
				// "00" sends arrival at the start point. Every other status, including "01" set
				// after that reply, sends the rider-on-car request.
				if("00".equals(this.mIntentTaskStatus)){//刚抢单成功
					sendReachStartPointRequest();//发送到达起始点请求
				}else{
					sendRiderOnCarRequest();//发送乘客已上车请求
				}
			}else if(btn == mComplainBtn){//投诉异常
				// Same confirm pattern as cancel: sendComplainRequest runs only when the driver
				// confirms.
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.real_time_taxi_complain_tip);
				builder.setPositiveButton(R.string.sure,
						(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								sendComplainRequest();
								dialog.dismiss();
							}
						}));

				builder.setNegativeButton(R.string.cancle,
						(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
							}
						}));
				builder.create().show();
			}
		}else if(v instanceof ImageButton){
			ImageButton btn = (ImageButton) v;
			if(btn == this.mCallBtn){//打电话
				// Dialling is skipped while no task is parsed or the phone field is empty, so a
				// tap before loading does nothing.
				if(this.mTaskModel!=null &&!StringUtil.isEmpty(this.mTaskModel.mRiderPhone)){
					this.callToTarget(this.mTaskModel.mRiderPhone);//打电话
				}
			}else if(btn == mLocationBtn){//地图移到起始点
				// Either coordinate at exactly 0.0 means setUIValue has not plotted a point, so
				// there is nothing to centre on.
				if(mMapLatitude == 0.0||mMapLongitude == 0.0){
					return;
				}
				// Here a cast truncates to int instead of intValue; both round toward zero,
				// matching the conversion in setUIValue.
				GeoPoint point = new GeoPoint((int) (mMapLatitude * 1E6), (int) (mMapLongitude * 1E6));
				mapView.getController().animateTo(point);
			}
		}
	}
	//向服务器发送投诉请求之后的响应
	private void parseComplainResult(String response){
		// On success the driver sees a confirmation toast, and the stored V2 status is cleared
		// before this screen closes, as after a cancel.
		if(StringUtil.isEmpty(response)){
			showTimeoutOrSystemError();
		}else if(response.indexOf("global.success")>0){
			showMessage(R.string.real_time_taxi_complain_success, 0);
			SymeZaUtil.userModel.clearV2Status();
			finish();
		}else{
			showTimeoutOrSystemError();
		}
	}
	//向服务器发送投诉请求
	private void sendComplainRequest(){
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_complaining);
		Map<String,String> requestParamsMap = new HashMap<String,String>();
    	requestParamsMap.put("key", SymeZaUtil.userModel.getKey());
    	// The sign type follows the logged-in user's type: user type 2 sends "2", and every other
    	// type sends "1".
    	if(SymeZaUtil.userModel.getUserType() == 2){
    		requestParamsMap.put("signType", "2");
    	}else{
    		requestParamsMap.put("signType", "1");
    	}
    	//投诉原因
    	requestParamsMap.put("notes", "");
    	// Fixed request values; no reason text is collected from the driver in this flow.
    	requestParamsMap.put("reportType", "2");
    	String url = SymeZaUtil
		.getFullUrl("/mobileapp/addRideTaskReportForRealTime.do");
		RealtimeForTaxiComplainTask complainTask = new RealtimeForTaxiComplainTask(
				url, requestParamsMap, "RealtimeForTaxiComplainTask", false);
		complainTask.delegate = this;
		complainTask.execute("");
	}
	//发送到达起始点请求
	private void sendReachStartPointRequest(){
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_updating_task_statue);
		String url = SymeZaUtil
		.getFullUrl("/mobileapp/arrivedStartPoint.do");
		
		Map<String, String> requestParamsMap = new HashMap<String, String>();
		// Only the user key is sent; the task itself is not named in this request.
		requestParamsMap.put("key", SymeZaUtil.userModel.getKey());
		
		RealTimeForTaxiReachStartPointTask getTaskInfoTask = new RealTimeForTaxiReachStartPointTask(
				url, requestParamsMap, "RealTimeForTaxiReachStartPointTask", false);
		getTaskInfoTask.delegate = this;
		getTaskInfoTask.execute("");
	}
	//发送乘客已上车请求
	private void sendRiderOnCarRequest(){
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_updating_task_statue);
		String url = SymeZaUtil
		.getFullUrl("/mobileapp/startTask.do");
		
		Map<String, String> requestParamsMap = new HashMap<String, String>();
		requestParamsMap.put("key", SymeZaUtil.userModel.getKey());
		// Reads the task ID from mTaskModel, so the rider-on-car request relies on a task having
		// been parsed first.
		requestParamsMap.put("taskID", mTaskModel.mTaskID);
		
		RealTimeForTaxiRiderOnCarTask getTaskInfoTask = new RealTimeForTaxiRiderOnCarTask(
				url, requestParamsMap, "RealTimeForTaxiRiderOnCarTask", false);
		getTaskInfoTask.delegate = this;
		getTaskInfoTask.execute("");
	}
	//发送取消订单请求
	private void sendCancleTaskRequest(){
		showProgressDialogWithMessage(R.string.waitting, R.string.real_time_taxi_canceling_task);
		String url = SymeZaUtil
		.getFullUrl("/mobileapp/cancelTask.do");
		
		Map<String, String> requestParamsMap = new HashMap<String, String>();
		requestParamsMap.put("key", SymeZaUtil.userModel.getKey());
		// Sent as "0" on every driver-initiated cancel from this screen.
		requestParamsMap.put("isErrorTask", "0");
		
		RealTimeForTaxiCancelTaskTask getTaskInfoTask = new RealTimeForTaxiCancelTaskTask(
				url, requestParamsMap, "RealTimeForTaxiCancelTaskTask", false);
		getTaskInfoTask.delegate = this;
		getTaskInfoTask.execute("");
	}
	
	
	/**
	 * An inner, non-static class, so onReceive can call the activity's showMessage, stopTimeCount
	 * and finish directly. The action is logged only in debug builds.
	 */
	public class SocketEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "Socket event : " + intent.getAction());
			}

			String action = intent.getAction();
			if(EVENT_V2_TASK_CANCEL.equals(action)){
				showMessage(R.string.real_time_taxi_rider_cancel_taxi, 1);
				stopTimeCount();
				finish();
			}
		}		
	}
	
	/**
	 * 计时器用的Handler
	 *
	 */
	private static class WaittingTimeHandler extends Handler{
		/**
		 * A weak reference, so pending timer messages do not keep a finished activity in memory.
		 */
		WeakReference<RealTimeForTaxiOnRoadActivity> mActivity;
		public WaittingTimeHandler(RealTimeForTaxiOnRoadActivity activity){
			this.mActivity = new WeakReference<RealTimeForTaxiOnRoadActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg){
			RealTimeForTaxiOnRoadActivity theActivity = this.mActivity.get();
			switch (msg.what){
				case TIMER_UPDATE_UI_EVENT:{
					// The activity may already be collected when a late tick arrives; the tick is
					// then ignored.
					if(theActivity!=null){
						theActivity.changeTimeLabel();
					}
					break;
				}
			}
		}
	}
}
