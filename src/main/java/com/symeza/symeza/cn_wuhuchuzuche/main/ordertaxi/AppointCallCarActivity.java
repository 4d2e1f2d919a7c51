/*
 * Manages one rider's reserved taxi booking: it loads the latest reservation from the server, lets
 * the rider create, update or cancel it, and shows the driver once one has taken it. Every server
 * reply comes back through requestFinished, keyed by an event name. The XML reply is parsed into a
 * fresh AppointCallCarTaskModel, and the flags hasAppoint and hasTask are set from it; these flags
 * decide button labels, which endpoint a cancel uses, and whether the form stays editable. Start
 * and end points come from a reverse-geocoded current position, a saved favorite place or a map
 * picker, and each writes its coordinates into the model that the add request later reads. A
 * broadcast receiver is registered on resume and unregistered on pause, and it reloads the
 * reservation when a driver cancels or grabs the order.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil;
import com.symeza.symeza.cn_wuhuchuzuche.favoriteplace.FavoritePlaceDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.favoriteplace.FavoritePlaceData;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolShowPersonController;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.MoreHistoryListActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.AppointCallCarTaskModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.DateTimePickUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serves as its own click listener, as the HTTP delegate for all three request kinds, as the Baidu
 * search listener for reverse geocoding, and as the image observer for the driver photo.
 */
public class AppointCallCarActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener, HttpRequestDelegate,
		MKSearchListener, RemoteResourceManager.IImageLoadObserver {
	/**
	 * Stored in drivertype. sendAddorUpdateAppointTaskRequest sends reserveType "1" only for
	 * TAXI_TYPE and "2" for anything else.
	 */
	private final static String ALL_TYPE = "2";
	private final static String TAXI_TYPE = "1";
	/**
	 * Broadcast actions that SocketEventReceiver accepts; either one triggers a reload of the
	 * reservation.
	 */
	public static final String EVENT_DRIVER_CANCEL_ORDER = "com.symeza.symeza.cn_wuhuchuzuche.drivercancelorder";
	public static final String EVENT_DRIVER_GRAB_ORDER = "com.symeza.symeza.cn_wuhuchuzuche.drivergradorder";
	/**
	 * Public and static, so it can be read without an instance: 2 while this screen is resumed, 1
	 * after onPause, 0 after onDestroy.
	 */
	public static int CONTENT_STATUS = 0;

	/**
	 * Replaced by a new instance on every GetPerAppointTask reply and set to null after a
	 * successful cancel. It stays null until the first reply unless a place pick creates it.
	 */
	private AppointCallCarTaskModel model = null;
	private Button addBtn;
	private Button cancleBtn;
	private Button condateTime;
	private Button ridetypebtn;
	private Button taxitypebtn;
	private Button alltypebtn;
	private Button historyBtn;
	private ImageButton backBtn;
	private ImageButton refreshBtn;
	private ImageButton finishSelect;
	private ImageButton startSelect;
	private ImageButton driverinfo;
	private RelativeLayout driverlayout;
	private RelativeLayout hassendmes;
	private ImageView driverface;
	private ImageView driverstar;
	/**
	 * Last reservation time written into the date field, either from the server or from the
	 * 30-minute default.
	 */
	private String initdateTime;
	private EditText dateTime;
	private EditText ridetype;
	private EditText notes;
	private EditText startPoint;
	private EditText finishPoint;
	private TextView title;
	private TextView drivername;
	private TextView driverboard;
	private TextView tiptext;
	/**
	 * True when the loaded reservation already has a driver task. It locks the form, turns the
	 * main button into a call button and switches cancel to the task endpoint.
	 */
	private boolean hasTask;
	/**
	 * Set by viewDisable after a failed load, so the main button reloads instead of submitting.
	 */
	private boolean needRefresh;
	/**
	 * True when a reservation exists on the server. It selects update over add wording and skips
	 * the minimum-cost confirmation.
	 */
	private boolean hasAppoint;
	/**
	 * Makes the first focus on the start field open the source dialog, once per activity instance.
	 */
	private boolean startWhenEditTextFocus;
	private boolean finishWhenEditTextFocus;
	/**
	 * Set just before launching the map picker so the following onResume skips its reload. A
	 * reload would replace the model and discard the picked coordinates.
	 */
	private boolean isSelectFromMap;
	/**
	 * Holds TAXI_TYPE or ALL_TYPE, taken from the server reply or from the type dialog.
	 */
	private String drivertype;
	private SocketEventReceiver socketEventReceiver = null;
	private MKSearch mSearch;
	/**
	 * Chooses which endpoint a place pick fills: true for start, false for finish.
	 */
	private boolean isStart;
	/**
	 * Car-type dialog kept in a field so the taxi and all-type button clicks can dismiss it.
	 */
	private Dialog dialog;
	private FavoritePlaceDaoHelper favoritePlaceDaoHelper;
	/**
	 * Favorite places in the same order as the names shown in the dialog, so a dialog index
	 * selects the record directly.
	 */
	private List<FavoritePlaceData> myFavoritePlaceRecords = null;
	/**
	 * Static, so the no-driver alert is shown at most once for as long as the class stays loaded,
	 * across instances of this activity.
	 */
	private static int alerttimes = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait only.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.appoint_call_car);
		CONTENT_STATUS = 2;
		condateTime = (Button) findViewById(R.id.appoint_call_car_yuyue_time_btn);
		dateTime = (EditText) findViewById(R.id.appoint_call_car_yuyue_time);
		finishPoint = (EditText) findViewById(R.id.appoint_call_car_yuyue_finishpoint);
		startPoint = (EditText) findViewById(R.id.appoint_call_car_yuyue_startpoint);
		finishSelect = (ImageButton) findViewById(R.id.appoint_call_car_yuyue_finishpoint_select);
		startSelect = (ImageButton) findViewById(R.id.appoint_call_car_yuyue_startpoint_select);
		addBtn = (Button) findViewById(R.id.appoint_call_car_yuyue_verify);
		backBtn = (ImageButton) findViewById(R.id.header_picitem_left_btn);
		cancleBtn = (Button) findViewById(R.id.appoint_call_car_yuyue_cancle);
		refreshBtn = (ImageButton) findViewById(R.id.header_picitem_right_pic_btn);
		title = (TextView) findViewById(R.id.header_picitem_title_text);
		historyBtn = (Button) findViewById(R.id.appoint_call_car_history_btn);
		ridetype = (EditText) findViewById(R.id.appoint_call_car_yuyue_type);
		ridetypebtn = (Button) findViewById(R.id.appoint_call_car_yuyue_type_btn);
		notes = (EditText) findViewById(R.id.appoint_call_car_yuyue_note);
		driverface = (ImageView) findViewById(R.id.appoint_call_car_task_driver_touxiang);
		drivername = (TextView) findViewById(R.id.appoint_call_car_task_message);
		driverboard = (TextView) findViewById(R.id.appoint_call_car_task_message1);
		driverstar = (ImageView) findViewById(R.id.appoint_call_car_task_driver_star);
		driverinfo = (ImageButton) findViewById(R.id.appoint_call_car_task_driver_message);
		driverlayout = (RelativeLayout) findViewById(R.id.appoint_call_car_layout_driver);
		hassendmes = (RelativeLayout) findViewById(R.id.appoint_call_car_has_appoint_mes);

		// All buttons share onClick, which tells them apart by reference.
		finishSelect.setOnClickListener(this);
		startSelect.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		condateTime.setOnClickListener(this);
		ridetypebtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		driverinfo.setOnClickListener(this);
		tiptext = (TextView) findViewById(R.id.appoint_call_car_tip_text);

		title.setText(R.string.appoint_call_car_title);
		// Opens the point-source dialog the first time the start field gains focus, and only when
		// no driver task locks the form.
		startPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !startWhenEditTextFocus && !hasTask) {
					isStart = true;
					showSelectTypeDialog();
					startWhenEditTextFocus = true;// 弹出一次后就不再弹出
				}

			}
		});

		// Same one-time focus behaviour for the finish field; isStart=false sends the pick to the
		// end point.
		finishPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !finishWhenEditTextFocus && !hasTask) {
					isStart = false;
					showSelectTypeDialog();
					finishWhenEditTextFocus = true;
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the map picker must not reload, or the new model would drop the picked
		// point.
		if (!isSelectFromMap) {
			showProgressDialogWithMessage(
					R.string.appoint_call_car_dialog_mes,
					R.string.appoint_call_car_refresh_mes);
			refresh();
		}
		CONTENT_STATUS = 2;
		// Cleared after use so later resumes reload again.
		isSelectFromMap = false;

		// 订阅司机取消订单和司机抢单事件
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EVENT_DRIVER_CANCEL_ORDER);
		intentFilter.addAction(EVENT_DRIVER_GRAB_ORDER);

		// A new receiver is registered on each resume and paired with the unregister in onPause.
		// The permission argument limits senders to those holding Content.SOCKET_EVENT_PERMISSION.
		socketEventReceiver = new SocketEventReceiver();
		registerReceiver(socketEventReceiver, intentFilter,
				Content.SOCKET_EVENT_PERMISSION, null);

		// The GPS service runs only while this screen is in the foreground; onPause stops it.
		Intent intent = new Intent(getApplicationContext(), GPSService.class);
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// hasPaused is inherited from BaseActivity.
		hasPaused = true;
		CONTENT_STATUS = 1;
		hiddenProgressDialog();
		if (socketEventReceiver != null) {
			unregisterReceiver(socketEventReceiver);
		}

		Intent intent = new Intent(getApplicationContext(), GPSService.class);
		stopService(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CONTENT_STATUS = 0;
		// Removes the keep-screen-on window flag when the activity goes away.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 获取用户最新发布的预约单
	 */
	private void sendGetAppointTaskRequest() {
		// Fetches the latest reservation. The event name "GetPerAppointTask" routes the reply to
		// the first branch of requestFinished. A blank province or city is sent as an empty
		// string.
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/showMyNewReserveTaxiInfo.do");
		Map<String, String> param = new HashMap<String, String>();
		param.put("key", SymeZaUtil.userModel.getKey());
		param.put("state",
				StringUtil.isEmpty(Content.myAddressModel.province) ? ""
						: Content.myAddressModel.province);
		param.put("city",
				StringUtil.isEmpty(Content.myAddressModel.city) ? ""
						: Content.myAddressModel.city);
		param.put("country", "China");
		AppointCallCarGetTask task = new AppointCallCarGetTask(url, param,
				"GetPerAppointTask", false);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * 新发布或更新预约单
	 */
	private void sendAddorUpdateAppointTaskRequest() {
		// Form text is copied into the model first, so the parameters below and the favorite-place
		// saves use what the rider typed.
		String url = SymeZaUtil.getFullUrl("/mobileapp/addReserveTaxi.do");
		model.setFromAddress(startPoint.getText().toString());
		model.setToAddress(finishPoint.getText().toString());
		model.setReserveTime(dateTime.getText().toString());
		model.setNotes(notes.getText().toString());
		Map<String, String> param = new HashMap<String, String>();
		param.put("key", SymeZaUtil.userModel.getKey());
		param.put("fromAddress", model.getFromAddress());
		param.put("toAddress", model.getToAddress());
		param.put("reserveTime", model.getReserveTime());
		param.put("notes", model.getNotes());
		// A null drivertype cannot reach this line from the button path, because validation
		// requires the type field to be filled first.
		if (drivertype.equals(TAXI_TYPE)) {
			param.put("reserveType", "1");
		} else
			param.put("reserveType", "2");

		// A missing start coordinate falls back to the rider's current GPS position. A missing end
		// coordinate is sent as an empty string instead.
		if (!StringUtil.isEmpty(model.getStartLatitude())) {
			param.put("startLatitude", model.getStartLatitude());
		} else {
			param.put("startLatitude",
					String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
		}
		if (!StringUtil.isEmpty(model.getStartLongitude())) {
			param.put("startLongitude", model.getStartLongitude());
		} else {
			param.put("startLongitude",
					String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
		}
		if (!StringUtil.isEmpty(model.getEndLatitude())) {
			param.put("endLatitude", model.getEndLatitude());
		} else {
			param.put("endLatitude", "");
		}
		if (!StringUtil.isEmpty(model.getEndLongitude())) {
			param.put("endLongitude", model.getEndLongitude());
		} else {
			param.put("endLongitude", "");
		}
		// An existing reservation keeps its intention price when updated; a new one offers the
		// minTaxiCost from the last fetch.
		if (!StringUtil.isEmpty(model.getReserveID())) {
			param.put("intentionPrice", model.getIntentionPrice());
		} else {
			param.put("intentionPrice", model.getMinTaxiCost());
		}
		if (Content.myAddressModel != null) {
			param.put("state", Content.myAddressModel.province);
			param.put("city", Content.myAddressModel.city);
		} else {
			param.put("state", "");
			param.put("city", "");
		}
		param.put("country", "China");
		
		// Both endpoints are stored as favorites of type "1" before the request is sent, whatever
		// the server later answers.
		saveMyFavoritePlace(model.getStartLatitude(),model.getStartLongitude(),startPoint.getText().toString().trim(),"1");
		saveMyFavoritePlace(model.getEndLatitude(),model.getEndLongitude(),finishPoint.getText().toString().trim(),"1");
		
		// The event name "AppointCallCarAddTask" routes the reply to the second branch of
		// requestFinished.
		AppointCallCarAddTask task = new AppointCallCarAddTask(url, param,
				"AppointCallCarAddTask");
		task.delegate = this;
		task.execute("");
	}
	
	/**
	 * Coordinates arrive as strings and are converted with SymeZaUtil.stringToDouble before
	 * saving.
	 */
	private void saveMyFavoritePlace(String latitude,String longitude,String placeName,String type) {
	  // The helper is created on first use and then reused.
	  if(favoritePlaceDaoHelper==null){
		  favoritePlaceDaoHelper = new FavoritePlaceDaoHelper(this.getApplicationContext());
	  }
	  if(favoritePlaceDaoHelper!=null){
		  FavoritePlaceData saveData = new FavoritePlaceData();
		  saveData.setLatitude(SymeZaUtil.stringToDouble(latitude));
		  saveData.setLongitude(SymeZaUtil.stringToDouble(longitude));
		  saveData.setPlaceName(placeName);
		  saveData.setType(type);
		  favoritePlaceDaoHelper.savePlace(saveData);
	  } 
  }

	/**
	 * 取消预约单或预约单任务
	 */
	private void sendCancleAppointTaskRequest() {
		String url = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("key", SymeZaUtil.userModel.getKey());
		// With a driver task, the task endpoint is used and the taskID is added. Without one, the
		// reservation endpoint receives only the key.
		if (hasTask) {
			url = SymeZaUtil
					.getFullUrl("mobileapp/cancelReserveTaxiTask.do");
			param.put("taskID", model.getTaskID());
		} else if (!hasTask) {
			url = SymeZaUtil.getFullUrl("mobileapp/cancelReserveTaxi.do");
		}
		AppointCallCarCancleTask task = new AppointCallCarCancleTask(url, param,
				"AppointCallCarCancleTask");
		task.delegate = this;
		task.execute("");
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// Hides the progress dialog first, whichever request finished.
		hiddenProgressDialog();
		if ("GetPerAppointTask".equals(requestEvent)) {
			// Re-enables the form before the reply decides what to lock again.
			viewAble();
			// A fresh model discards any coordinates picked since the last load.
			model = new AppointCallCarTaskModel();
			// Presence is tested by substring position. A reply containing "reserveDetail" means a
			// reservation exists, and "task" inside it means a driver has taken it.
			if (result.indexOf("reserveDetail") > 0) {
				cancleBtn.setVisibility(View.VISIBLE);
				hasAppoint = true;
				if (result.indexOf("task") > 0) {
					hassendmes.setVisibility(View.INVISIBLE);
					driverlayout.setVisibility(View.VISIBLE);
					addBtn.setText(R.string.appoint_call_car_link);
					addBtn.setBackgroundResource(R.drawable.order_taxi_right_call_yellow);
					hasTask = true;
					cancleBtn.setText(R.string.appoint_call_car_cancle_task);
				} else {
					hassendmes.setVisibility(View.VISIBLE);
					driverlayout.setVisibility(View.GONE);
					addBtn.setText(R.string.appoint_call_car_update);
					addBtn.setBackgroundResource(R.drawable.order_taxi_right_yellow);
					hasTask = false;
					cancleBtn.setText(R.string.appoint_call_car_cancle);
				}
			} else {
				hasAppoint = false;
				hassendmes.setVisibility(View.INVISIBLE);
				cancleBtn.setVisibility(View.GONE);
				driverlayout.setVisibility(View.INVISIBLE);
				addBtn.setText(R.string.appoint_call_car_add);
				addBtn.setBackgroundResource(R.drawable.v2yellowlongbtn);
				startPoint.setText("");
				finishPoint.setText("");
				dateTime.setText("");
				ridetype.setText("");
				notes.setText("");
			}
			// Only a reply containing "ReserveTaxi" is parsed. Anything else is treated as a
			// timeout or system error, and the form is disabled until a refresh.
			if (result.indexOf("ReserveTaxi") > 0) {
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(
							new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int event = parser.getEventType();
					// Tags are ignored until the ReserveTaxi start tag sets this flag. After that,
					// every known tag anywhere later in the document is copied into the model.
					boolean start = false;
					while (event != XmlPullParser.END_DOCUMENT) {
						String tag = parser.getName();
						switch (event) {
						case XmlPullParser.START_TAG:
							if ("ReserveTaxi".equals(tag)) {
								start = true;
							}
							if (start) {
								if ("minTaxiCost".equals(tag)) {
									model.setMinTaxiCost(parser.nextText());
								} else if ("reserveID".equals(tag)) {
									model.setReserveID(parser.nextText());
								} else if ("riderID".equals(tag)) {
									model.setRiderID(parser.nextText());
								} else if ("reserveTime".equals(tag)) {
									model.setReserveTime(parser.nextText());
								} else if ("fromAddress".equals(tag)) {
									model.setFromAddress(parser.nextText());
								} else if ("toAddress".equals(tag)) {
									model.setToAddress(parser.nextText());
								} else if ("startLongitude".equals(tag)) {
									model.setStartLongitude(parser.nextText());
								} else if ("startLatitude".equals(tag)) {
									model.setStartLatitude(parser.nextText());
								} else if ("endLongitude".equals(tag)) {
									model.setEndLongitude(parser.nextText());
								} else if ("endLatitude".equals(tag)) {
									model.setEndLatitude(parser.nextText());
								} else if ("intentionPrice".equals(tag)) {
									model.setIntentionPrice(parser.nextText());
								} else if ("status".equals(tag)) {
									model.setStatus(parser.nextText());
								} else if ("isWrongNumber".equals(tag)) {
									model.setIsWrongNumber(parser.nextText());
								} else if ("isWrongInfo".equals(tag)) {
									model.setIsWrongInfo(parser.nextText());
								} else if ("driverFirstName".equals(tag)) {
									model.setDriverFirstName(parser.nextText());
								} else if ("driverLastName".equals(tag)) {
									model.setDriverLastName(parser.nextText());
								} else if ("driverPhone".equals(tag)) {
									model.setDriverPhone(parser.nextText());
								} else if ("vehicleType".equals(tag)) {
									model.setVehicleType(parser.nextText());
								} else if ("plateNumber".equals(tag)) {
									model.setPlateNumber(parser.nextText());
								} else if ("driverVerfied".equals(tag)) {
									model.setDriverVerfied(parser.nextText());
								} else if ("taskID".equals(tag)) {
									model.setTaskID(parser.nextText());
								} else if ("reserveType".equals(tag)) {
									model.setReserveType(parser.nextText());
								} else if ("notes".equals(tag)) {
									model.setNotes(parser.nextText());
								} else if ("driverID".equals(tag)) {
									model.setDriverID(parser.nextText());
								} else if ("driverPhoto".equals(tag)) {
									// An empty photo URL is not stored, so the photo request below
									// is skipped.
									String photourl = parser.nextText();
									if (!StringUtil.isEmpty(photourl))
										model.setDriverPhoto(photourl);
								} else if ("avgDriverStar".equals(tag)) {
									model.setAvgDriverStar(parser.nextText());
								} else if ("operatingVehicleNumber".equals(tag)) {
									model.setOperatingVehicleNumber(parser
											.nextText());
								} else if ("reserveTaxiTimes".equals(tag)) {
									model.setReserveTaxiTimes(parser.nextText());
								} else if ("reserveCommission".equals(tag)) {
									// The commission tip shows only when a value is present and no
									// reservation exists yet. hasAppoint was already set above
									// from the reserveDetail check.
									String commission = parser.nextText();
									if (!StringUtil.isEmpty(commission)
											&& !hasAppoint) {
										tiptext.setVisibility(View.VISIBLE);
										tiptext.setText(getResources()
												.getString(
														R.string.appoint_call_car_tip_text_string,
														commission));

									} else
										tiptext.setVisibility(View.GONE);
								}
							}
							break;
						default:
							break;
						}
						event = parser.next();
					}

					// The history button is hidden only when the server reports exactly "0" past
					// reservations.
					if ("0".equals(model.getReserveTaxiTimes())) {
						historyBtn.setVisibility(View.GONE);
					} else
						historyBtn.setVisibility(View.VISIBLE);

					// The form is filled only when the reply carries a reservationID; otherwise
					// the cleared fields stay empty.
					if (model != null && !StringUtil.isEmpty(model.getReserveID())) {
						initdateTime = model.getReserveTime();
						dateTime.setText(initdateTime);
						startPoint.setText(model.getFromAddress());
						finishPoint.setText(model.getToAddress());
						notes.setText(model.getNotes());
						if ("0".equals(model.getOperatingVehicleNumber())
								&& alerttimes == 0) {
							showAlertWithMessage(R.string.appoint_call_car_dialog_has_nodriver_mes);
							alerttimes = 1;
						}
						// Any reserveType other than "1" is shown as the all-types choice.
						if (model.getReserveType().equals("1")) {
							drivertype = TAXI_TYPE;
							ridetype.setText(R.string.appoint_call_car_taxi_type);
						} else {
							drivertype = ALL_TYPE;
							ridetype.setText(R.string.appoint_call_car_all_type);
						}

						// Once a driver holds the task, every input is locked and the driver card
						// is filled from the model.
						if (hasTask) {
							finishPoint.setEnabled(false);
							startPoint.setEnabled(false);
							finishSelect.setClickable(false);
							startSelect.setClickable(false);
							dateTime.setEnabled(false);
							condateTime.setClickable(false);
							notes.setEnabled(false);
							ridetype.setEnabled(false);
							ridetypebtn.setClickable(false);
							drivername.setText(model.getDriverFirstName()
									+ model.getDriverLastName());
							driverboard.setText(model.getPlateNumber());
							// A non-null return is shown at once. Passing this as observer lets
							// onImageLoaded set the photo if it arrives later.
							if (!StringUtil.isEmpty(model.getDriverPhoto())) {
								Bitmap bitmap = RemoteResourceManager
										.getInstance().request(
												model.getDriverPhoto(), this,
												0, 0);
								if (bitmap != null) {
									driverface.setImageBitmap(bitmap);
								}
							}
							setdriverstarimg(model.getAvgDriverStar());
							historyBtn.setVisibility(View.GONE);
							// Shows a reminder when either emergency email is set on the user.
							if (!StringUtil.isEmpty(SymeZaUtil.userModel
									.getEmergencyEmail1())
									|| !StringUtil
											.isEmpty(SymeZaUtil.userModel
													.getEmergencyEmail2())) {
								showAlertWithMessage(R.string.alert_has_setting_safe_email_tip);
							}
						}
					}

				} catch (Exception e) {
					// A parse failure is only logged, leaving the model with whatever fields were
					// read before it.
					Log.e("error", e.getMessage());
				}
			} else {
				showTimeoutOrSystemError();
				viewDisable();
			}
		} else if ("AppointCallCarAddTask"
				.equals(requestEvent)) {
			hiddenProgressDialog();
			// "PrimaryKey" in the reply means success. A first add sets hasAppoint before
			// reloading; both paths reload to show the server state.
			if (result.indexOf("PrimaryKey") > 0) {
				if (!hasAppoint) {
					showMessage(R.string.appoint_call_car_add_success, 0);
					hasAppoint = true;
					refresh();
				} else {
					showMessage(R.string.appoint_call_car_update_success, 0);
					refresh();
				}

			} else if (result.indexOf("reservetaxi.republish.error") > 0) {
				showMessage(R.string.appoint_call_car_hastask_mes, 0);
				refresh();
			} else if (result.indexOf("global.system.error") > 0) {
				showTimeoutOrSystemError();
				viewDisable();
			} else {
				showTimeoutOrSystemError();
				viewDisable();
			}
		} else if ("AppointCallCarCancleTask"
				.equals(requestEvent)) {
			hiddenProgressDialog();
			// After a successful cancel, a task that had a driver also dials that driver's phone.
			// The model is dropped and the reload builds a new one.
			if (result.indexOf("global.success") > 0) {
				showProgressDialogWithMessage(
						R.string.appoint_call_car_dialog_mes,
						R.string.appoint_call_car_cancle_success);
				if (hasTask) {
					hasTask = false;
					callToTarget(model.getDriverPhone());
				}
				model = null;
				historyBtn.setVisibility(View.VISIBLE);
				refresh();
			} else if (result.indexOf("reservetaxi.cancel.error") > 0) {
				showProgressDialogWithMessage(
						R.string.appoint_call_car_dialog_mes,
						R.string.appoint_call_car_cancle_fail);
				refresh();
			}
		}
	}

	/**
	 * 根据返回的avgstar设置状态
	 * 
	 * @param value
	 */
	private void setdriverstarimg(String value) {
		// Doubles the rating and truncates it to pick one of eleven half-step images. For example,
		// "3.7" gives 7.4, which becomes 7 and selects star_s_7. Results outside 0 to 10 fall to
		// default and keep star_s_0.
		double db = SymeZaUtil.stringToDouble(value);
		int v = (int) (db * 2);
		int id = R.drawable.star_s_0;
		switch (v) {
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
		default:
			break;
		}
		driverstar.setImageResource(id);

	}

	@Override
	public void requestFail(String requestEvent) {
		// Only a failed load disables the form; failed add or cancel requests leave it usable.
		if ("GetPerAppointTask".equals(requestEvent)) {
			showMessage(R.string.request_time_out_or_system_error, 0);
			viewDisable();
		} else if ("AppointCallCarAddTask".equals(requestEvent)) {
			showMessage(R.string.request_time_out_or_system_error, 0);
		} else if ("AppointCallCarCancleTask"
				.equals(requestEvent)) {
			showMessage(R.string.request_time_out_or_system_error, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons and image buttons are handled in separate chains, and the clicked view is
		// matched by reference.
		if (v instanceof Button) {
			Button bv = (Button) v;
			// The main button has three roles: reload after a failed load, submit when no driver
			// task exists, and call the driver when one does.
			if (addBtn == bv) {
				if (needRefresh) {
					showProgressDialogWithMessage(
							R.string.appoint_call_car_dialog_mes,
							R.string.appoint_call_car_refresh_mes);
					refresh();
				} else if (!hasTask) {
					// The default of 1001 lets the distance rule pass when any coordinate is
					// missing. Only two fully known points closer than 1000, in the units
					// SymeZaUtil.getDistance returns, are rejected.
					double m = 1001;
					if (!StringUtil.isEmpty(model.getStartLatitude())
							&& !StringUtil.isEmpty(model.getStartLongitude())
							&& !StringUtil.isEmpty(model.getEndLatitude())
							&& !StringUtil.isEmpty(model.getEndLongitude())) {
						double latitude = SymeZaUtil.stringToDouble(model
								.getStartLatitude());
						double longitude = SymeZaUtil.stringToDouble(model
								.getStartLongitude());
						double latitude1 = SymeZaUtil.stringToDouble(model
								.getEndLatitude());
						double longitude1 = SymeZaUtil.stringToDouble(model
								.getEndLongitude());
						m = SymeZaUtil.getDistance(latitude, longitude,
								latitude1, longitude1);
					}
					// Checks run in order, and only the first failing one shows its alert.
					if (StringUtil.isEmpty(dateTime.getText().toString())) {
						showAlertWithMessage(R.string.appoint_call_car_time_over_range);
					} else if (StringUtil.isEmpty(startPoint.getText()
							.toString())) {
						showAlertWithMessage(R.string.appoint_call_car_time_startpoint_not_select);
					} else if (StringUtil.isEmpty(finishPoint.getText()
							.toString())) {
						showAlertWithMessage(R.string.appoint_call_car_time_finishpoint_not_select);
					} else if (StringUtil.isEmpty(ridetype.getText()
							.toString())) {
						showAlertWithMessage(R.string.appoint_call_car_time_driver_type_net_select);
					} else if (notes.getText().toString().trim().length() > 30) {
						showAlertWithMessage(R.string.appoint_call_car_time_notes_limit);
					}
					else if (m < 1000) {
						showAlertWithMessage(R.string.appoint_call_car_time_distance_limit);
					} else if (!hasAppoint) {
						new AlertDialog.Builder(AppointCallCarActivity.this)
								.setTitle(R.string.appoint_call_car_prompt)
								.setNegativeButton(
										R.string.appoint_call_car_agree,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// addorupdate
												sendaddorupdate();
											}
										})
								.setPositiveButton(
										R.string.appoint_call_car_disagree, null)
								.setMessage(
										String.format(
												getResources()
														.getString(
																R.string.appoint_call_car_min_taxi_cost_alert),
												model.getMinTaxiCost()))
								.show();
					} else {
						// addorupdate
						sendaddorupdate();
					}
				} else {
					// 拨打电话
					callToTarget(model.getDriverPhone());
				}
			} else if (condateTime == bv) {
				// An empty time defaults to 30 minutes from now in "yyyy-MM-dd HH:mm" format. For
				// example, 14:50 gives "… 15:20", which then seeds the picker.
				if (dateTime.getText().toString() == null
						|| "".equals(dateTime.getText().toString())) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.MINUTE, 30);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					initdateTime = sdf.format(c.getTime());
					dateTime.setText(initdateTime);
				}
				DateTimePickUtil dialog = new DateTimePickUtil(this, dateTime
						.getText().toString()); // 弹出框选时间
				dialog.dateTimePickerDialog(dateTime.getText().toString());
			} else if (ridetypebtn == bv) {
				// A new dialog is built on each click and the two type buttons are reassigned, so
				// the reference checks below match the buttons of the latest dialog.
				dialog = new Dialog(AppointCallCarActivity.this);
				dialog.setContentView(R.layout.appoint_call_car_select_car_type);
				dialog.setTitle(R.string.appoint_call_car_please_select);
				taxitypebtn = (Button) dialog
						.findViewById(R.id.appoint_call_car_cat_type_taxi_button);
				alltypebtn = (Button) dialog
						.findViewById(R.id.appoint_call_car_cat_type_all_button);
				taxitypebtn.setOnClickListener(this);
				alltypebtn.setOnClickListener(this);
				dialog.show();
			} else if (taxitypebtn == bv) {
				dialog.dismiss();
				drivertype = TAXI_TYPE;
				ridetype.setText(R.string.appoint_call_car_taxi_type);
			} else if (alltypebtn == bv) {
				dialog.dismiss();
				drivertype = ALL_TYPE;
				ridetype.setText(R.string.appoint_call_car_all_type);
			} else if (cancleBtn == bv) {
				// cancle
				if (hasTask) {
					new AlertDialog.Builder(AppointCallCarActivity.this)
							.setTitle(R.string.appoint_call_car_prompt)
							.setPositiveButton(
									R.string.appoint_call_car_please_affirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											sendcancle();
										}
									})
							.setNegativeButton(
									R.string.appoint_call_car_please_cancle,
									null)
							.setMessage(
									R.string.appoint_call_car_cancle_hastask_mes)
							.show();

				} else if (!hasTask) {
					new AlertDialog.Builder(AppointCallCarActivity.this)
							.setTitle(R.string.appoint_call_car_prompt)
							.setPositiveButton(
									R.string.appoint_call_car_please_affirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											sendcancle();
										}
									})
							.setNegativeButton(
									R.string.appoint_call_car_please_cancle,
									null)
							.setMessage(R.string.appoint_call_car_cancle_mes)
							.show();

				}

			}

			else if (historyBtn == bv) {
				// Opens the history list with type "carpoolrider".
				Intent it = new Intent();
				it.putExtra("historytype", "carpoolrider");
				it.setClass(this.getApplicationContext(),
						MoreHistoryListActivity.class);
				startActivity(it);
			}
		} else if (v instanceof ImageButton) {
			ImageButton ibv = (ImageButton) v;

			if (startSelect == ibv) {
				isStart = true;
				showSelectTypeDialog();
			} else if (finishSelect == ibv) {
				isStart = false;
				showSelectTypeDialog();
			} else if (backBtn == ibv) {
				this.finish();
			} else if (refreshBtn == ibv) {
				showProgressDialogWithMessage(
						R.string.appoint_call_car_dialog_mes,
						R.string.appoint_call_car_refresh_mes);
				refresh();
			} else if (driverinfo == ibv) {
				// 查看司机信息
				Intent it = new Intent(this.getApplicationContext(),
						OfflineCarpoolShowPersonController.class);
				// Passes the driver ID from the loaded model to the driver profile screen.
				it.putExtra("driverid", model.getDriverID());
				startActivity(it);
			}

		}

	}

	/**
	 * Item order in the array resource must match the index handling here: 0 for current position,
	 * 1 for favorite places, 2 for map pick.
	 */
	private void showSelectTypeDialog() {
		new AlertDialog.Builder(AppointCallCarActivity.this)
				.setTitle(R.string.appoint_call_car_please_select)
				.setNegativeButton(R.string.appoint_call_car_please_cancle,
						null)
				.setItems(R.array.appoint_call_car_select_point_items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {// 当前位置
									getMyCurrentPosition();
								} else if (which == 1) {// My Favorite Place
									showMyFavoritePlace();
								} else if (which == 2) {// 地图上选点
									gotoSelectMapPoint();
								}

							}
						}).show();
	}

	private void getMyCurrentPosition() {
		// Does nothing when the application has no map manager. The search is created once and
		// re-initialised on each call.
		if (((SymeZaApplication) getApplication()).getmBMapMager() != null) {
			if (mSearch == null) {
				mSearch = new MKSearch();
			}
			mSearch.init(
					((SymeZaApplication) getApplication()).getmBMapMager(),
					this);
			showProgressDialogWithMessageCancelable(R.string.please_wait,
					R.string.get_my_location_detail);
			// GeoPoint takes integer microdegrees. For example, a latitude of 31.33 becomes
			// 31330000. The address arrives later in onGetAddrResult.
			Double dLatitude = SymeZaUtil.userModel.getMyLatitude() * 1e6;
			Double dLongitude = SymeZaUtil.userModel.getMyLongitude() * 1e6;
			GeoPoint p = new GeoPoint(dLatitude.intValue(),
					dLongitude.intValue());
			mSearch.reverseGeocode(p);
		}
	}

	/**
	 * Hands the starting point to the picker through static fields on SelectPlaceByMoveMapUtil.
	 * The current GPS position is used when the chosen endpoint has no coordinates yet.
	 */
	public void gotoSelectMapPoint() {
		if (SymeZaUtil.userModel != null) {
			// 地图选点
			if (isStart) {
				if (StringUtil.isEmpty(model.getStartLatitude())
						&& StringUtil.isEmpty(model.getStartLongitude())) {
					SelectPlaceByMoveMapUtil.mLatitude = SymeZaUtil.userModel
							.getMyLatitude();
					SelectPlaceByMoveMapUtil.mLongitude = SymeZaUtil.userModel
							.getMyLongitude();
					SelectPlaceByMoveMapUtil.placeName = "";
				} else {
					SelectPlaceByMoveMapUtil.mLatitude = SymeZaUtil
							.stringToDouble(model.getStartLatitude());
					SelectPlaceByMoveMapUtil.mLongitude = SymeZaUtil
							.stringToDouble(model.getStartLongitude());
					SelectPlaceByMoveMapUtil.placeName = model
							.getFromAddress();
				}

				SelectPlaceByMoveMapUtil.title = getResources().getString(
						R.string.select_map_title_for_appoint_from);
			} else {
				if (StringUtil.isEmpty(model.getEndLatitude())
						&& StringUtil.isEmpty(model.getEndLongitude())) {
					SelectPlaceByMoveMapUtil.mLatitude = SymeZaUtil.userModel
							.getMyLatitude();
					SelectPlaceByMoveMapUtil.mLongitude = SymeZaUtil.userModel
							.getMyLongitude();
					SelectPlaceByMoveMapUtil.placeName = "";
				} else {
					SelectPlaceByMoveMapUtil.mLatitude = SymeZaUtil
							.stringToDouble(model.getEndLatitude());
					SelectPlaceByMoveMapUtil.mLongitude = SymeZaUtil
							.stringToDouble(model.getEndLongitude());
					SelectPlaceByMoveMapUtil.placeName = model.getToAddress();
				}

				SelectPlaceByMoveMapUtil.title = getResources().getString(
						R.string.select_map_title_for_appoint_to);
			}
			Intent selectMapPointIntent = new Intent(getApplicationContext(),
					SelectPlaceByMoveMapActivity.class);
			isSelectFromMap = true;
			// This request code is matched in onActivityResult.
			startActivityForResult(selectMapPointIntent, 120507);

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 地图选点选择回来的
		if (requestCode == 120507) {
			double latitude = SelectPlaceByMoveMapUtil.mLatitude;
			double longitude = SelectPlaceByMoveMapUtil.mLongitude;
			String addrName = SelectPlaceByMoveMapUtil.placeName;
			setRequirementFromMyFavoritePlace(latitude, longitude, addrName);

		}

	}

	/**
	 * Builds one display name per record, in record order. A place with both coordinates at 0 is
	 * listed without the GPS suffix.
	 */
	public void showMyFavoritePlace() {
		try {
			if(initFavoritePlaceDao()){
			  //初始化所保存的历史地点，配备收藏地点的模式
	          myFavoritePlaceRecords = favoritePlaceDaoHelper.getAllPlace();
	        
			}
			//初始化数组
			List<String> myFavoritePlaceNames = new ArrayList<String>();
			if(myFavoritePlaceRecords!=null&&myFavoritePlaceRecords.size()>=0){
				for(FavoritePlaceData tmpData:myFavoritePlaceRecords){
					//该地点代表是无GPS地点
					if(tmpData.getLatitude()==0&&tmpData.getLongitude()==0){
						myFavoritePlaceNames.add(tmpData.getPlaceName());
					}else{
						String favoritePlaceName = tmpData.getPlaceName()+" "+getResources().getString(R.string.ride_select_goto_my_favorite_gps_info_prefix);
						myFavoritePlaceNames.add(favoritePlaceName);
					}
					
				}
			}
		

			// With no saved places, a tip is shown instead of a dialog.
			int placeSize = myFavoritePlaceRecords.size();
			String[] finalAnStrs = new String[placeSize];
			if (placeSize < 1) {
				showMessage(
						R.string.real_time_rider_main_no_favorite_place_tip, 0);
			} else {
				new AlertDialog.Builder(AppointCallCarActivity.this)
						.setTitle(R.string.ride_select_goto_my_favorite_subtitle)
						.setItems(myFavoritePlaceNames.toArray(finalAnStrs),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										changeRequirementValue(which);
										dialog.dismiss();
									}
								}).setNegativeButton(R.string.cancel_test, null)
						.show();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 更改选中的位置
	 * 
	 * @param which
	 */
	protected void changeRequirementValue(int which) {
		// which is an index into myFavoritePlaceRecords, matching the name order built in
		// showMyFavoritePlace. An out-of-range index is caught and logged.
		try {
			FavoritePlaceData selectedModel = myFavoritePlaceRecords.get(which);
			if(selectedModel!=null){
				setRequirementFromMyFavoritePlace(selectedModel.getLatitude(), selectedModel.getLongitude(), selectedModel.getPlaceName());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * Fills the start or end field and coordinates depending on isStart, creating the model if a
	 * cancel left it null. Coordinates are stored as decimal strings, so a place without GPS
	 * stores "0.0". That counts as non-empty for the distance check and the add request.
	 */
	private void setRequirementFromMyFavoritePlace(double latitude,double longitude,String placeName) {
		if (model == null) {
			model = new AppointCallCarTaskModel();
		}
		if (isStart) {
			startPoint.setText(placeName);
			model.setFromAddress(placeName);
			model.setStartLatitude(new StringBuilder(String.valueOf(latitude)).toString());
			model.setStartLongitude(new StringBuilder(String.valueOf(longitude)).toString());
		} else {
			finishPoint.setText(placeName);
			model.setToAddress(placeName);
			model.setEndLatitude(new StringBuilder(String.valueOf(latitude)).toString());
			model.setEndLongitude(new StringBuilder(String.valueOf(longitude)).toString());
		}
	}
	
	/**
	 * Lazily creates the favorite-place helper and reports whether one is available.
	 */
	private boolean initFavoritePlaceDao(){
	    if(favoritePlaceDaoHelper==null){
	      favoritePlaceDaoHelper = new FavoritePlaceDaoHelper(this.getApplicationContext());
	    }
	    return favoritePlaceDaoHelper!=null;
	  }

	/**
	 * Picks the add or update progress message from hasAppoint, then sends the same request for
	 * both cases.
	 */
	protected void sendaddorupdate() {

		if (!hasAppoint) {
			showProgressDialogWithMessage(
					R.string.appoint_call_car_dialog_mes,
					R.string.appoint_call_car_dialog_add);
		} else if (hasAppoint) {
			showProgressDialogWithMessage(
					R.string.appoint_call_car_dialog_mes,
					R.string.appoint_call_car_dialog_update);
		}
		sendAddorUpdateAppointTaskRequest();
	}

	protected void sendcancle() {
		showProgressDialogWithMessage(R.string.appoint_call_car_dialog_mes,
				R.string.appoint_call_car_dialog_cancle);
		sendCancleAppointTaskRequest();
	}

	/**
	 * Puts the screen into reload-only mode: needRefresh makes the main button refresh, and every
	 * input is locked.
	 */
	private void viewDisable() {
		addBtn.setText(R.string.appoint_call_car_refresh);
		addBtn.setBackgroundResource(R.drawable.v2yellowlongbtn);
		needRefresh = true;
		cancleBtn.setClickable(false);
		finishPoint.setEnabled(false);
		startPoint.setEnabled(false);
		finishSelect.setClickable(false);
		startSelect.setClickable(false);
		condateTime.setClickable(false);
		notes.setFocusable(false);
		ridetypebtn.setClickable(false);
		dateTime.setEnabled(false);
		ridetype.setEnabled(false);
	}

	/**
	 * Reverses viewDisable. setFocusableInTouchMode(true) also makes notes focusable again; the
	 * main button background is left for requestFinished to set.
	 */
	private void viewAble() {
		addBtn.setText(R.string.appoint_call_car_add);
		needRefresh = false;
		cancleBtn.setClickable(true);
		startPoint.setEnabled(true);
		finishPoint.setEnabled(true);
		finishSelect.setClickable(true);
		startSelect.setClickable(true);
		condateTime.setClickable(true);
		notes.setFocusableInTouchMode(true);
		ridetypebtn.setClickable(true);
		dateTime.setEnabled(true);
		ridetype.setEnabled(true);
	}

	/**
	 * Hides any progress dialog, then fetches the reservation again; the reply goes through the
	 * GetPerAppointTask branch.
	 */
	private void refresh() {
		hiddenProgressDialog();
		sendGetAppointTaskRequest();
	}

	/**
	 * Accessors expose the time button and the date field to outside code.
	 */
	public Button getCondateTime() {
		return condateTime;
	}

	public void setCondateTime(Button condateTime) {
		this.condateTime = condateTime;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo addrInfo, int errorCode) {
		hiddenProgressDialog();
		// Error code 0 with a non-null result means the reverse geocode succeeded.
		if (errorCode == 0 && addrInfo != null) {
			try {
				String addr = addrInfo.strAddr;
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "My address : " + addr);
				}
				if (!StringUtil.isEmpty(addr)) {
					// Drops text up to and including the first character of the province_flag
					// string. If the flag is absent, indexOf returns -1 and the whole address is
					// kept.
					String cutAddress = addr.substring(addr
							.indexOf(getResources()
									.getString(R.string.province_flag)) + 1);
					if (isStart) {
						startPoint.setText(cutAddress);
						// The stored coordinates are the rider's current GPS position, not values
						// from the geocode result. The model must already exist, which a prior
						// load provides.
						model.setStartLatitude(String
								.valueOf(SymeZaUtil.userModel
										.getMyLatitude()));
						model.setStartLongitude(String
								.valueOf(SymeZaUtil.userModel
										.getMyLongitude()));
					} else {
						finishPoint.setText(cutAddress);
						model.setEndLatitude(String
								.valueOf(SymeZaUtil.userModel
										.getMyLatitude()));
						model.setEndLongitude(String
								.valueOf(SymeZaUtil.userModel
										.getMyLongitude()));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "get my address error : " + e.getMessage());
			}

		}
	}

	/**
	 * Route, POI, bus, suggestion and share callbacks are required by MKSearchListener but unused;
	 * only onGetAddrResult does work.
	 */
	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult drivingRouteResult,
			int errorCode) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult poiResult, int type, int errorCode) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult transitRouteResult,
			int errorCode) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult walkingRouteResult,
			int errorCode) {

	}

	public EditText getDateTime() {
		return dateTime;
	}

	public void setDateTime(EditText dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult busLineResult, int errorCode) {

	}

	@Override
	public void onGetRGCShareUrlResult(String shareUrl, int errorCode) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult suggestionResult,
			int errorCode) {

	}

	// 订阅推送事件接收器
	public class SocketEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "Socket broadcast event : " + intent.getAction());
			}

			String recevieData = intent.getAction();

			if (EVENT_DRIVER_CANCEL_ORDER.equals(recevieData)
					|| EVENT_DRIVER_GRAB_ORDER.equals(recevieData)) {
				showProgressDialogWithMessage(
						R.string.appoint_call_car_dialog_mes,
						R.string.appoint_call_car_refresh_mes);
				refresh();
			}

		}
	}

	@Override
	public void onImageLoaded(String imageUrl, Bitmap image) {
		// Shows the image only while the model still has a photo URL; the imageUrl argument is not
		// compared.
		if (image != null) {
			if (model != null && !StringUtil.isEmpty(model.getDriverPhoto())) {
				if (image != null) {
					driverface.setImageBitmap(image);
				}
			}
		}

	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error) {
		
	}
}
