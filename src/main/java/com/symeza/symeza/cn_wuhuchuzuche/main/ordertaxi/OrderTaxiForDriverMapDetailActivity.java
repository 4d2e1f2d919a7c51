/*
 * Shows one reserved taxi order to a driver and lets the driver grab it. onCreate reads the order
 * from the intent extras, fills the labels, adds an overlay and a bubble annotation to the map,
 * and centres the map on the start point. When a destination is given, it also starts a driving
 * route search, and in every case it sends a request for the order's completed tasks. Server
 * replies come back through requestFinished and requestFail, which branch on the event name. The
 * grab flow runs back button or grab button, then a confirmation dialog, then sendGrabRequest,
 * then requestFinished, then parseGrabResult.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.GPSAnnotation;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.OrderTaxiForDriverCompleteTaskModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class OrderTaxiForDriverMapDetailActivity extends BaseMapActivity implements View.OnClickListener,
		HttpRequestDelegate {
	/**
	 * Names of the intent extras the caller uses to pass order data; onCreate reads them into the
	 * public fields below.
	 */
	public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
	public static final String KEY_HAS_TASK = "KEY_HAS_TASK";
	public static final String KEY_FIRST_NAME = "KEY_FIRST_NAME";
	public static final String KEY_LAST_NAME = "KEY_LAST_NAME";
	public static final String KEY_START_TIME = "KEY_START_TIME";
	public static final String KEY_START_LATITUDE = "KEY_START_LATITUDE";
	public static final String KEY_START_LONGITUDE = "KEY_START_LONGITUDE";
	public static final String KEY_END_LATITUDE = "KEY_END_LATITUDE";
	public static final String KEY_END_LONGITUDE = "KEY_END_LONGITUDE";
	public static final String KEY_FROM_ADDRESS = "KEY_FROM_ADDRESS";
	public static final String KEY_TO_ADDRESS = "KEY_TO_ADDRESS";
	public static final String KEY_RIDER_PHONE = "KEY_RIDER_PHONE";
	public static final String KEY_RIDER_NOTES = "KEY_RIDER_NOTES";
	public static final String KEY_PRICE = "KEY_PRICE";
	public static final String KEY_PUBLISH_TIME = "KEY_PUBLISH_TIME";

	private Button backBtn;
	private TextView titleView;
	private GPSAnnotation annotation;
	private OrderTaxiForDriverMKSearchListener mySearchListener;
	private MKSearch mySearch = new MKSearch();
	private Button grabBtn;

	public String orderId;
	public boolean hasTask;
	public String firstName;
	public String lastName;
	public String startTime;
	public double startLatitude;
	public double startLongitude;
	public double endLatitude;
	public double endLongitude;
	public String fromAddress;
	public String toAddress;
	public String price;
	public String notes;
	public String riderPhone;
	public String publishTime;

	/**
	 * Replaced with a new list on each completed-task response, then filled as Task elements
	 * close.
	 */
	public List<OrderTaxiForDriverCompleteTaskModel> taskList;
	private DriverCompleteOverlay overlay;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.order_taxi_for_driver_order_detail);

		titleView = (TextView) findViewById(R.id.header_item_title_text);
		backBtn = (Button) findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		grabBtn = (Button) findViewById(R.id.order_taxi_for_driver_order_detail_grab_btn);
		grabBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.header_item_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
		titleView.setText(R.string.order_detail_title_text);
		backBtn.setOnTouchListener(this);
		backBtn.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.order_taxi_for_driver_order_detail_mapview);
		// The map manager held by the application is handed to the base class and then started,
		// before zoom and overlays are set up.
		super.initMapActivity(((SymeZaApplication) getApplication())
				.getmBMapMager());

		((SymeZaApplication) getApplication()).getmBMapMager().start();
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(defaultMapSize);

		// Without extras there is no order to show, so the activity closes; the return stops the
		// reads below from running against a null bundle.
		Bundle bd = this.getIntent().getExtras();
		if (bd == null) {
			finish();
			return;
		}

		annotation = new GPSAnnotation(this.getApplicationContext(), null);

		// The red pin is cached in a static field, so it is loaded only when no earlier call has
		// filled it.
		if (StaticUtil.redPinDrawable == null) {
			StaticUtil.redPinDrawable = this.getResources().getDrawable(
					R.drawable.mark_red);
		}

		orderId = bd.getString(KEY_ORDER_ID);
		// Defaults to true, so a missing flag hides the grab button.
		hasTask = bd.getBoolean(KEY_HAS_TASK, true);
		firstName = bd.getString(KEY_FIRST_NAME);
		lastName = bd.getString(KEY_LAST_NAME);
		startTime = bd.getString(KEY_START_TIME);
		// Missing coordinates default to 0, and an end coordinate of 0 later turns off the route
		// search.
		startLatitude = bd.getDouble(KEY_START_LATITUDE, 0);
		startLongitude = bd.getDouble(KEY_START_LONGITUDE, 0);
		endLatitude = bd.getDouble(KEY_END_LATITUDE, 0);
		endLongitude = bd.getDouble(KEY_END_LONGITUDE, 0);
		fromAddress = bd.getString(KEY_FROM_ADDRESS);
		toAddress = bd.getString(KEY_TO_ADDRESS);
		riderPhone = bd.getString(KEY_RIDER_PHONE);
		notes = bd.getString(KEY_RIDER_NOTES);

		if (hasTask) {
			grabBtn.setVisibility(View.GONE);
		} else {
			grabBtn.setVisibility(View.VISIBLE);
		}

		TextView name = (TextView) findViewById(R.id.order_taxi_for_driver_order_detail_name_label);
		// Plain concatenation with no separator; a missing name extra is null and shows up as the
		// text "null".
		name.setText(firstName + lastName);
		TextView fromView = (TextView) findViewById(R.id.order_taxi_for_driver_order_detail_from_address);
		fromView.setText(fromAddress);
		TextView toView = (TextView) findViewById(R.id.order_taxi_for_driver_order_detail_to_address);
		toView.setText(toAddress);
		TextView notesView = (TextView) findViewById(R.id.order_taxi_for_driver_order_detail_notes);
		notesView.setText(notes);
		TextView startTimeView = (TextView) findViewById(R.id.order_taxi_for_driver_order_detail_start_time_label);
		startTimeView.setText(getResources().getString(
				R.string.arround_order_start_time_formatter, startTime));

		ImageView toImageView = (ImageView) findViewById(R.id.order_taxi_for_driver_order_detail_to_image);
		toImageView.setImageBitmap(ImageUtil.getBitmapById(this,
				R.drawable.to_pic));

		overlay = new DriverCompleteOverlay(new BitmapDrawable(
				ImageUtil.getBitmapById(this, R.drawable.point_alpha_0)));
		// The overlay gets this activity, both addresses and the focus listener before popu() is
		// called. setFocus on item 0 below needs the overlay to hold at least one item by then.
		overlay.detailActivity = this;
		overlay.setFrom(fromAddress);
		overlay.setTo(toAddress);
		overlay.setOnFocusChangeListener(onFocusChangeListener);

		overlay.popu();
		mapView.getOverlays().add(overlay);

		mapView.addView(annotation, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mapView.invalidate();
		// Focusing item 0 goes through onFocusChangeListener, which sets the bubble title and
		// moves the bubble to that item.
		overlay.setFocus((OrderTaxiForDriverCompleteTaskOverlayItem) overlay
				.getItem(0));

		// 移动到起点
		Double lati = startLatitude * 1E6;
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated: 30.5
		// becomes 30500000.
		Double LongP = startLongitude * 1E6;
		GeoPoint toPoint = new GeoPoint(lati.intValue(), LongP.intValue());

		mapView.getController().animateTo(toPoint);
		// A value of exactly 0 in either end coordinate counts as no destination. A real
		// coordinate of 0 would also skip the search.
		if (endLatitude == 0 || endLongitude == 0) {
			// 如果没有目标地点。不做驾车搜索。
		} else {
			// 驾车搜索，画出规划的路线。
			mySearchListener = new OrderTaxiForDriverMKSearchListener();
			// The listener keeps this activity; MKSearch delivers the driving result to it
			// asynchronously after drivingSearch returns.
			mySearchListener.mapActivity = this;
			mySearch = new MKSearch();
			mySearch.init(((SymeZaApplication) getApplication())
					.getmBMapMager(), mySearchListener);

			MKPlanNode start = new MKPlanNode(), end = new MKPlanNode();
			start.pt = new GeoPoint((int) (startLatitude * 1E6),
					(int) (startLongitude * 1E6));
			end.pt = new GeoPoint((int) (endLatitude * 1E6),
					(int) (endLongitude * 1E6));
			// The city arguments are null, so the start and end nodes are located only by their
			// points.
			mySearch.drivingSearch(null, start, null, end);
		}
		// Sent whether or not a route search was started.
		sendGetArroundTaskRequest();
	}

	/**
	 * 设置地图的标题。
	 */
	private void setTitleText(String to) {
		// A value that StringUtil.isEmpty accepts clears the bubble to an empty string instead of
		// passing it through.
		if (StringUtil.isEmpty(to)) {
			annotation.getTitleView().setText("");
		} else {
			annotation.getTitleView().setText(to);
		}
	}

	private void sendGetArroundTaskRequest() {
		// The request carries the user key and the order id. The event name "DriverCompleteTask"
		// is how requestFinished and requestFail recognise its reply.
		String getReservedInfoServieUrl = SymeZaUtil.getFullUrl("/mobileapp/showReserveTaxiInfoForMap.do");
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("key", SymeZaUtil.userModel.getKey());
		parameters
				.put("reserveID", this.orderId);
		DriverCompleteTask taskTask = new DriverCompleteTask(
				getReservedInfoServieUrl,
				parameters, "DriverCompleteTask", true);
		taskTask.delegate = this;
		taskTask.execute("");
	}

	/**
	 * Keeps the bubble annotation on the focused item. A null focus, when focus is cleared, is
	 * ignored, so the bubble stays where it was. The cast assumes every item in the overlay is an
	 * OrderTaxiForDriverCompleteTaskOverlayItem.
	 */
	public final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		@Override
		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {
			if (newFocus != null) {
				OrderTaxiForDriverCompleteTaskOverlayItem item = (OrderTaxiForDriverCompleteTaskOverlayItem) newFocus;
				String title = item.getTitle();

				setTitleText(title);

				// 调整到mapview中
				MapView.LayoutParams geoLP = (MapView.LayoutParams) annotation
						.getLayoutParams();
				Point point = new Point();
				// The item's point is projected to screen pixels and back, and the result becomes
				// the bubble's layout point.
				mapView.getProjection().toPixels(newFocus.getPoint(), point);
				geoLP.point = mapView.getProjection().fromPixels(point.x,
						point.y);
				mapView.updateViewLayout(annotation, geoLP);
			}
		}
	};

	@Override
	public void requestFinished(String requestEvent, String result) {
		if ("DriverCompleteTask".equals(requestEvent)) {
			// Only replies that contain the CompletedTasks element are parsed; any other reply to
			// this request is dropped with no message.
			if (result.indexOf("CompletedTasks") > 0) {
				XmlPullParser parser = Xml.newPullParser();
				boolean isExe = false;
				try {
					parser.setInput(new ByteArrayInputStream(result.getBytes()),
							"UTF-8");
					// 使用getEventType方法获得当前事件类型
					int eventType = parser.getEventType();

					// Tags are ignored until a CompletedTasks start tag is seen. The flag is never
					// reset, so everything after it is handled.
					boolean started = false;
					OrderTaxiForDriverCompleteTaskModel taskObj = null;
					taskList = new ArrayList<OrderTaxiForDriverCompleteTaskModel>();
					while (eventType != XmlPullParser.END_DOCUMENT
							&& isExe == false) {
						// 取得出当前元素的名字
						String name = parser.getName();
						switch (eventType) {
						// 解析到文档开始标志
						case XmlPullParser.START_DOCUMENT:
							break;
						// 出现开始元素
						case XmlPullParser.START_TAG:
							if ("CompletedTasks".equals(name)) {
								started = true;
							}
							if (!started) {
								break;
							}
							// A Task start tag opens a new model, and the field tags that follow
							// write into it.
							if ("Task".equals(name)) {
								taskObj = new OrderTaxiForDriverCompleteTaskModel();
							} else if ("startLongitude".equals(name)) {
								// nextText reads the element's text and leaves the parser on that
								// field's end tag, so the END_TAG case never sees field names,
								// only Task.
								taskObj.setStartLongitude(parser.nextText());
							} else if ("startLatitude".equals(name)) {
								taskObj.setStartLatitude(parser.nextText());
							} else if ("driverFirstName".equals(name)) {
								taskObj.setDriverFirstName(parser.nextText());
							} else if ("driverLastName".equals(name)) {
								taskObj.setDriverLastName(parser.nextText());
							}
							break;
						// 解析到结束标签
						case XmlPullParser.END_TAG:
							if ("Task".equals(name)) {
								// The model is added when its Task closes, even if some of its
								// fields never appeared.
								this.taskList.add(taskObj);
							}
							break;
						case XmlPullParser.END_DOCUMENT:
							break;
						}
						// 获得下一个解析事件类型
						eventType = parser.next();
						// popu() and a map redraw run after every parser event, not once when
						// parsing ends.
						overlay.popu();
						mapView.invalidate();
					}
				} catch (Exception e) {
					// Any parse error is logged and ends the loop. taskList keeps the tasks that
					// were added before the error.
					Log.e(TAG, e.getMessage());
				}
			}
		} else {
			// Only the grab request shows a progress dialog, so every event other than the
			// completed-task one hides it first.
			hiddenProgressDialog();
			if ("DriverGrabOrderTask".equals(requestEvent)) {
				// 抢单结果
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "grab order result : " + result);
				}
				// An empty reply to a grab counts as a failure.
				if (StringUtil.isEmpty(result)) {
					showMessage(R.string.order_taxi_for_driver_grab_fail, 1);
				} else {
					this.parseGrabResult(result);
				}
			}
		}
	}

	@Override
	public void requestFail(String requestName) {
		// A failed completed-task request is silent; only the grab request reports failure and
		// closes its dialog.
		if (!"DriverCompleteTask".equals(requestName)) {
			hiddenProgressDialog();
			showMessage(R.string.order_taxi_for_driver_grab_fail, 1);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back and grab buttons are handled; any other view is ignored.
		if (view instanceof Button) {
			Button btn = (Button) view;
			if (this.backBtn == btn) {
				this.finish();
				return;
			} else if (this.grabBtn == btn) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.grab_order_remind_deetail);
				builder.setNegativeButton(R.string.no_button_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}

						});
				builder.setPositiveButton(R.string.yes_button_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The grab request is sent only from the positive button; the
								// negative button just closes the dialog.
								sendGrabRequest();
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}
		}
	}

	private void sendGrabRequest() {
		// This dialog is closed again in requestFinished or requestFail for the
		// DriverGrabOrderTask event.
		showProgressDialogWithMessage(R.string.prompt,
				R.string.order_taxi_for_driver_grabing);
		// 抢单请求
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("reserveID", this.orderId);
		parameters.put("key", SymeZaUtil.userModel.getKey());
		DriverGrabOrderTask task = new DriverGrabOrderTask(
				SymeZaUtil.getFullUrl("/mobileapp/addReserveTaxiTask.do"),
				parameters, "DriverGrabOrderTask");
		task.delegate = this;
		task.execute("");
	}

	/**
	 * The markers are tested in a fixed order and the first match wins. A reply that matches none
	 * of them changes nothing on screen. Success is recognised by a taskID field name in the
	 * reply: the rider's phone is called and the activity closes.
	 */
	private void parseGrabResult(String result) {
		if (result.indexOf("reservetaxi.driver.order.inprogress") > 0) {
			// An order already in progress is shown in the progress dialog and hides the grab
			// button.
			showProgressDialogWithMessage(R.string.prompt,
					R.string.order_taxi_for_driver_self_have_grab_order);
			this.grabBtn.setVisibility(View.GONE);
		} else if (result.indexOf("reservetaxi.accept.order.failed") > 0) {
			// Another driver took the order first, so grabbing again cannot succeed and the button
			// is hidden.
			showMessage(R.string.order_taxi_for_driver_have_grab_by_other, 1);
			this.grabBtn.setVisibility(View.GONE);
		} else if (result.indexOf("global.system.error") > 0) {
			// A system error leaves the grab button visible, so the driver can try again.
			showMessage(R.string.request_time_out_or_system_error, 1);
		} else if (result.indexOf("<fieldName>taskID</fieldName>") > 0) {
			// 抢单成功
			showMessage(R.string.order_taxi_for_driver_grab_success, 1);
			this.grabBtn.setVisibility(View.GONE);
			this.callToTarget(this.riderPhone);
			this.finish();
		} else if (result.indexOf("global.account.balance.lack") > 0) {
			// Not enough account balance also leaves the grab button visible.
			showMessage(
					R.string.real_time_taxi_new_dispatch_grabed_error_no_remaining,
					1);
		}
	}
}
