/*
 * Shows a driver's in-progress taxi task on a map, with pickup and destination addresses, a
 * commission line and one pin. The task comes from a serialized string in the launching Intent, or
 * from a server request when no string parses. Server replies come back through requestFinished or
 * requestFail and are routed by event tag. The checkout button sends an end-task request, and its
 * reply decides which rating screen opens and what task status is stored in the shared user model.
 * A registered broadcast receiver closes the screen on a task-cancel event, and onResume closes it
 * when the stored status shows no task.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeForTaxiTaskPersonActivity extends BaseMapActivity
		implements HttpRequestDelegate, View.OnClickListener {

	/**
	 * Parsed task. It stays null until the Intent string or the info request supplies one, and
	 * setUIValue dereferences it, so it must be set before that call.
	 */
	private RealTimeTaskModel mTaskModel;
	private Button mRefreshBtn;
	private ImageButton mLocationBtn;
	private Button mHelpBtn;
	private Button mCheckBtn;
	private Button mAlipayBtn;
	private Button mBackBtn;
	private TextView mFromAddress;
	private TextView mGotoAddress;
	private boolean hasResult;
	/**
	 * Raw task text, kept so the help screen can be given the same text this screen parsed.
	 */
	private String mTaskResult;
	// 数据
	private double mMapLatitude;// 目的地（或起点）纬度
	/**
	 * Both coordinates stay 0 until setUIValue picks a point, and the location button ignores
	 * presses while either one is 0.
	 */
	private double mMapLongitude;// 目的地（或起点）经度
	private TextView mCommissionLabel;

	/**
	 * Makes the payment trace request go out at most once per activity instance, while the alert
	 * still shows on every press.
	 */
	private boolean hadPressAlipayBtn = false;

	/**
	 * Created on the first setUIValue call and added to the map once; later refreshes reuse it and
	 * only replace its point list.
	 */
	private RealTimeTaxiOverlay overlay;
	private SocketEventReceiver mSocketEventReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_taxi_take_rider_to_des);

		// 开启地图服务
		((SymeZaApplication) getApplication()).getmBMapMager().start();
		super.initMapActivity(((SymeZaApplication) getApplication())
				.getmBMapMager());

		if (getIntent() != null) {
			hasResult = getIntent()
					.getBooleanExtra("has_model_string", false);
			if (hasResult) {
				mTaskResult = getIntent().getStringExtra(
						"model_string");
				// If parsing yields null, mTaskModel stays null and the check further down falls
				// back to asking the server.
				mTaskModel = RealTimeTaskParseUtil.parseTaskResult(mTaskResult);
			}
		}
		((TextView) findViewById(R.id.header_item_title_text))
				.setText(R.string.real_time_taxi_working);
		mCheckBtn = (Button) findViewById(R.id.real_time_taxi_take_rider_to_des_check_out_btn);
		mCheckBtn.setOnClickListener(this);
		mCheckBtn.setOnTouchListener(this);

		mAlipayBtn = (Button) findViewById(R.id.real_time_taxi_take_rider_to_des_alipay_btn);
		mAlipayBtn.setOnClickListener(this);
		mAlipayBtn.setOnTouchListener(this);
		
		mRefreshBtn = (Button) findViewById(R.id.header_item_right_btn);
		mRefreshBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);

		mHelpBtn = (Button) findViewById(R.id.real_time_taxi_take_rider_to_des_help_btn);
		mHelpBtn.setOnClickListener(this);

		mBackBtn = (Button) findViewById(R.id.header_item_left_btn);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mBackBtn.setOnTouchListener(this);

		mFromAddress = (TextView) findViewById(R.id.real_time_taxi_take_rider_to_des_from_address_value);
		mGotoAddress = (TextView) findViewById(R.id.real_time_taxi_take_rider_to_des_to_address_value);

		mLocationBtn = (ImageButton) findViewById(R.id.real_time_taxi_take_rider_to_des_self_btn);
		mLocationBtn.setOnClickListener(this);
		mLocationBtn.setOnTouchListener(this);

		mCommissionLabel = (TextView) findViewById(R.id.real_time_taxi_take_rider_to_des_commission_label);

		// mapView must exist before setUIValue runs, because setUIValue adds the overlay and
		// animates the map.
		initMapView();

		if (mTaskModel == null) {
			// 如果intent中没有获取到结果
			sendGetTaskInfoRequest();
		} else {
			setUIValue();
		}

		// The receiver is registered with a permission, so only broadcasts from holders of
		// Content.SOCKET_EVENT_PERMISSION reach it; onDestroy unregisters it.
		mSocketEventReceiver = new SocketEventReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EVENT_V2_TASK_CANCEL);
		registerReceiver(mSocketEventReceiver, intentFilter,
				Content.SOCKET_EVENT_PERMISSION, null);
	}

	/**
	 * Shows a progress dialog and asks for the in-progress task by the user's key. The reply
	 * arrives later in requestFinished, matched by the tag string passed here, so both strings
	 * must stay identical.
	 */
	private void sendGetTaskInfoRequest() {
		showProgressDialogWithMessage(
				R.string.waitting,
				R.string.real_time_taxi_on_road_get_task_info);
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/showInprogressTaskInfoForDriver.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		RealTimeForTaxiGetTaskInfoTask getTaskInfoTask = new RealTimeForTaxiGetTaskInfoTask(
				url, params, "RealTimeForTaxiGetTaskInfoTask",
				false);
		getTaskInfoTask.delegate = this;
		getTaskInfoTask.execute("");
	}

	/**
	 * Ends the task on the server with isNewProcess set to 1, and the reply is routed to
	 * parseReadyCheckoutInfo by its tag.
	 */
	private void sendReadyCheckoutRequest() {
		showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_taxi_updating_task_statue);
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/endTask.do");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("isNewProcess", "1");
		RealTimeForTaxiReadyCheckoutTask readyCheckoutTask = new RealTimeForTaxiReadyCheckoutTask(
				url, params,
				"RealTimeForTaxiReadyCheckoutTask", false);
		readyCheckoutTask.delegate = this;
		readyCheckoutTask.execute("");
	}

	/**
	 * 解析任务详细信息
	 */
	private void parseTaskInfo(String result) {
		// An empty reply is a timeout or network error. A reply holding the RideTask marker is the
		// task. Anything else is treated as a server error, and the refresh button is shown.
		if (StringUtil.isEmpty(result)) {
			// 超时或者GPRS异常
			showTimeoutOrSystemError();
			showErrorUI();
		} else if (result.indexOf("<RideTask>") > 0) {
			// 成功得到结果
			this.mTaskResult = result;
			// mTaskResult is set first, so the help screen later receives exactly the text that
			// produced mTaskModel.
			mTaskModel = RealTimeTaskParseUtil.parseTaskResult(result);
			showSuccessUI();
			setUIValue();
		} else {
			showTimeoutOrSystemError();
			showErrorUI();
		}
	}

	/**
	 * Success hides refresh and shows help, and showErrorUI does the reverse, so help is offered
	 * only while a task is loaded.
	 */
	private void showSuccessUI() {
		((Button) findViewById(R.id.header_item_right_btn))
				.setText(R.string.refresh_string);
		((Button) findViewById(R.id.header_item_right_btn))
				.setVisibility(View.INVISIBLE);
		mHelpBtn.setVisibility(View.VISIBLE);
	}

	private void showErrorUI() {
		((Button) findViewById(R.id.header_item_right_btn))
				.setText(R.string.refresh_string);
		((Button) findViewById(R.id.header_item_right_btn))
				.setVisibility(View.VISIBLE);
		mHelpBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Requires a non-null mTaskModel and an initialized mapView.
	 */
	private void setUIValue() {
		showSuccessUI();
		mFromAddress.setText(mTaskModel.mFromAddress);
		mGotoAddress.setText(mTaskModel.mDestination);
		mCommissionLabel.setText(getResources().getString(
				R.string.real_time_taxi_checkout_commission_foramt, "芜湖出租车",
				mTaskModel.mCommission));
		if (overlay == null) {
			overlay = new RealTimeTaxiOverlay(getResources().getDrawable(
					R.drawable.point_alpha_0));
			overlay.setmResources(getResources());
			mapView.getOverlays().add(overlay);
		}
		overlay.setmDrawableId(R.drawable.v2_goto_pin);
		// 添加到经纬度组里
		List<RealTimePointModel> list = new ArrayList<RealTimePointModel>();
		RealTimePointModel model = new RealTimePointModel();
		// When the destination is 0,0, the start point is pinned instead; for example, end (0,0)
		// with start (31.3,118.4) puts the pin at (31.3,118.4).
		if (mTaskModel.mEndLatitude == 0d && mTaskModel.mEndLongitude == 0d) {
			mMapLatitude = mTaskModel.mStartLatitude;
			mMapLongitude = mTaskModel.mStartLongitude;
		} else {
			mMapLatitude = mTaskModel.mEndLatitude;
			mMapLongitude = mTaskModel.mEndLongitude;
		}
		model.setLatitude(mMapLatitude);
		model.setLongitude(mMapLongitude);
		list.add(model);
		overlay.list = list;
		overlay.popu();

		// 让此经纬度显示在地图中心
		Double la = model.getLatitude() * 1E06;
		Double lo = model.getLongitude() * 1E06;
		GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
		mapView.getController().animateTo(point);
	}

	private void initMapView() {
		mapView = (MapView) findViewById(R.id.real_time_taxi_take_rider_to_des_map);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(defaultMapSize);
		mapView.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 此页面需要让屏幕常亮
		acquireWakeLock();
		
		if (SymeZaUtil.isDebug) {
			Log.i(TAG, "help onresume");
		}

		// A user who is not logged in is sent to the start screen. A logged-in user whose task
		// status is empty or "01" has no task, so the screen closes.
		if (!SymeZaUtil.isLogined()) {
			startSymeZa();
		} else {
			if (StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskStatus())
					|| "01"
							.equals(SymeZaUtil.userModel.getV2TaskStatus())) {
				// 没有任务
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		((SymeZaApplication) getApplication()).getmBMapMager().stop();
		stopService(new Intent(getApplicationContext(), GPSService.class));
		super.onPause();
		// This releases the wake lock taken in onResume, and onDestroy releases it again.
		releaseWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		if (mSocketEventReceiver != null) {
			unregisterReceiver(mSocketEventReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity against the stored fields, first split by widget type.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (b == mBackBtn) {
				finish();
			} else if (b == mHelpBtn) {
				Intent i = new Intent(getApplicationContext(),
						RealTimeForTaxiHelpActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("has_model_string", true);
				i.putExtra("model_string", mTaskResult);
				startActivity(i);
			} else if (b == mCheckBtn) {
				sendReadyCheckoutRequest();
			} else if (b == mRefreshBtn) {
				sendGetTaskInfoRequest();
			} else if (b == mAlipayBtn) {
				if (!hadPressAlipayBtn) {
					hadPressAlipayBtn = true;
					Map<String, String> params = new HashMap<String, String>();
					params.put("key",
							SymeZaUtil.userModel.getKey());

					RealTimeForTaxiAlipayTraceLogTask traceLogTask = new RealTimeForTaxiAlipayTraceLogTask(
							SymeZaUtil
									.getFullUrl("/mobileapp/doAlipay.do"),
							params,
							"RealTimeForTaxiAlipayTraceLogTask",
							false);
					traceLogTask.delegate = this;
					traceLogTask.execute("");
				}
				// Reached on every press, whether or not the trace request was sent.
				showAlertWithMessage(R.string.real_time_taxi_alipay_coming_soon_text);
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (ib == mLocationBtn) {
				// Recentering happens only once setUIValue has stored a point with both
				// coordinates non-zero.
				if (mMapLatitude != 0d && mMapLongitude != 0d) {
					Double la = mMapLatitude * 1E06;
					Double lo = mMapLongitude * 1E06;
					GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
					mapView.getController().animateTo(point);
				}
			}
		}
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// The dialog is hidden for every reply, including the payment trace reply.
		hiddenProgressDialog();
		if ("RealTimeForTaxiGetTaskInfoTask".equals(requestEvent)) {
			parseTaskInfo(result);
		} else if ("RealTimeForTaxiReadyCheckoutTask"
				.equals(requestEvent)) {
			parseReadyCheckoutInfo(result);
		} else if("RealTimeForTaxiAlipayTraceLogTask".equals(requestEvent)) {
			// 支付宝日志请求的结果无需处理
		}
	}

	/**
	 * The Task marker opens rating with the reply and stores status "5". A global.failed reply
	 * opens rating without a model and also stores "5". A duplicate submission stores "2" and
	 * opens rating without a model. Any other reply shows an error and leaves the screen open for
	 * a retry.
	 */
	private void parseReadyCheckoutInfo(String result) {
		if (StringUtil.isEmpty(result)) {
			// 超时或者GPRS异常
			showTimeoutOrSystemError();
		} else if (result.indexOf("<Task>") > 0) {
			// 成功，进入评分页面
			Intent i = new Intent(getApplicationContext(),
					RealTimeForTaxiRatingActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("has_model_string", true);
			i.putExtra("model_string", result);
			startActivity(i);
			SymeZaUtil.userModel
					.setV2TaskStatus("5");
			finish();
		} else if (result.indexOf("global.failed") > 0) {
			// 没有得到结果
			Intent i = new Intent(getApplicationContext(),
					RealTimeForTaxiRatingActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("has_model_string", false);
			startActivity(i);
			SymeZaUtil.userModel
					.setV2TaskStatus("5");
			finish();
		} else if (result.indexOf("global.duplicate.submission") > 0) {
			// 重复提交
			SymeZaUtil.userModel
					.setV2TaskStatus("2");
			Intent i = new Intent(getApplicationContext(),
					RealTimeForTaxiRatingActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("has_model_string", false);
			startActivity(i);
			finish();
		} else {
			showTimeoutOrSystemError();
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		// Only a failed task-info request switches to the error layout, which exposes refresh. A
		// failed checkout only shows the error.
		hiddenProgressDialog();
		showTimeoutOrSystemError();
		if ("RealTimeForTaxiGetTaskInfoTask".equals(requestEvent)) {
			showErrorUI();
		}
	}

	/**
	 * Action the receiver filter listens for, and it is compared again in onReceive.
	 */
	public static final String EVENT_V2_TASK_CANCEL = "com.symeza.symeza.cn_wuhuchuzuche.v2_task_canceled";

	public class SocketEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "Socket event : " + intent.getAction());
			}
			String action = intent.getAction();

			// Only the cancel action is acted on, and it closes the screen after a message.
			if (EVENT_V2_TASK_CANCEL.equals(action)) {
				// 任务取消
				showMessage(R.string.real_time_taxi_rider_cancel_taxi,
						1);
				finish();
			}
		}

	}
}
