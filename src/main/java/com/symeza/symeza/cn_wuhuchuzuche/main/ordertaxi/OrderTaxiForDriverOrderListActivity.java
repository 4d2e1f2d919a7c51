/*
 * Shows a driver either the nearby reservations or the one task the driver already holds, and
 * sends the grab, confirm, cancel and report requests on them. Each request is a task object with
 * this activity as its delegate. Its answer returns through requestFinished or requestFail, which
 * pick a branch by event name, hide the progress dialog and, on success, usually send a fresh
 * nearby-order request. parseArroundOrder reads the XML reply and either sets hasTask and fills
 * taskModel, or clears hasTask and replaces orderList; onItemClick and the task send methods then
 * read these fields. A grab first stores the tapped index, order id and rider phone, because the
 * grab reply handler needs them.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.history.HistoryDetailController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.OrderTaxiForDriverOrderModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.OrderTaxiForDriverTaskModel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class OrderTaxiForDriverOrderListActivity extends BaseActivity implements
		View.OnTouchListener, View.OnClickListener, HttpRequestDelegate,
		AdapterView.OnItemClickListener {

	/**
	 * 当前被显示的Activity Controller的常量！
	 */
	public static int CONTENT_STATUS = 0;

	/**
	 * Broadcast actions for a rider creating or cancelling an order. onResume registers
	 * SocketEventReceiver for exactly these two, and either one makes the receiver reload the
	 * nearby orders.
	 */
	public static final String EVENT_RIDER_CREATE_ORDER = "com.symeza.symeza.cn_wuhuchuzuche.ridercreateorder";
	public static final String EVENT_RIDER_CANCEL_ORDER = "com.symeza.symeza.cn_wuhuchuzuche.ridercancelorder";

	public TextView titleView;
	public ImageButton backBtn;
	public ImageButton refreshBtn;

	private Button historyBtn;

	public ListView orderListView;

	public OrderTaxiForDriverOrderListAdapter listAdapter;

	/**
	 * Replaced as a whole by each list reply and null until the first one arrives, which is why
	 * the row handlers check it for null and for size before indexing.
	 */
	public List<OrderTaxiForDriverOrderModel> orderList;
	/**
	 * Set true once a task reply starts parsing, and set false by a list reply or by a successful
	 * cancel or report. While it is true, onItemClick ignores the tapped position and opens the
	 * task.
	 */
	public boolean hasTask;
	/**
	 * Assigned only when a task reply parses without an exception. The cancel, confirm and report
	 * send methods read its taskID, so a task must have been parsed before they run.
	 */
	public OrderTaxiForDriverTaskModel taskModel;

	/**
	 * These three values are captured in clickWantGrab before the confirmation dialog and read
	 * again when the grab result arrives. riderPhone is assigned only there.
	 */
	private int clickedGrabIndex;
	private String clickedOrderId;
	private String riderPhone;

	/**
	 * Marks the screen as shown, wires the header buttons and sends the first nearby-order
	 * request. Unlike a later resume, this first request shows no progress dialog.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.order_taxi_for_driver_main_view);
		// CONTENT_STATUS is 2 while created or resumed, 1 after onPause and 0 after onDestroy; it
		// is static, so it is shared across instances.
		CONTENT_STATUS = 2;
		// 标题
		titleView = (TextView) findViewById(R.id.header_picitem_title_text);
		// 返回
		backBtn = (ImageButton) findViewById(R.id.header_picitem_left_btn);
		// 刷新
		refreshBtn = (ImageButton) findViewById(R.id.header_picitem_right_pic_btn);

		orderListView = (ListView) findViewById(R.id.order_taxi_for_driver_list_view);

		titleView.setText(R.string.order_taxi_for_driver_title_text);

		backBtn.setOnClickListener(this);
		backBtn.setOnTouchListener(this);

		refreshBtn.setOnClickListener(this);
		refreshBtn.setOnTouchListener(this);
		refreshBtn.setVisibility(View.VISIBLE);

		sendGetArroundOrderRequest();

		listAdapter = new OrderTaxiForDriverOrderListAdapter();
		listAdapter.listActivity = this;
		orderListView.setAdapter(listAdapter);
		orderListView.setOnItemClickListener(this);
	}

	/**
	 * Opens the map detail screen with the trip's addresses, time, coordinates, rider name, phone
	 * and price as extras. With a task held, every row leads to that task; otherwise the position
	 * must fall inside orderList and hold a non-null model, or nothing opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		Intent intent = new Intent();
		intent.setClass(this, OrderTaxiForDriverMapDetailActivity.class);
		if (hasTask) {
			intent.putExtra("KEY_HAS_TASK", hasTask);
			intent.putExtra("KEY_ORDER_ID",
					taskModel.getReserveTaxiReserveID());
			intent.putExtra("KEY_FROM_ADDRESS",
					taskModel.getReserveTaxiFromAddress());
			intent.putExtra("KEY_TO_ADDRESS",
					taskModel.getReserveTaxiToAddress());
			intent.putExtra("KEY_START_TIME",
					taskModel.getReserveTaxiReserveTime());
			intent.putExtra(
					"KEY_START_LATITUDE",
					SymeZaUtil.stringToDouble(taskModel
							.getReserveTaxiStartLatitude()));
			intent.putExtra(
					"KEY_START_LONGITUDE",
					SymeZaUtil.stringToDouble(taskModel
							.getReserveTaxiStartLongitude()));
			intent.putExtra(
					"KEY_END_LATITUDE",
					SymeZaUtil.stringToDouble(taskModel
							.getReserveTaxiEndLatitude()));
			intent.putExtra(
					"KEY_END_LONGITUDE",
					SymeZaUtil.stringToDouble(taskModel
							.getReserveTaxiEndLongitude()));
			// The task reply has no publish time tag, so this extra is an empty string, which
			// keeps the key present.
			intent.putExtra("KEY_PUBLISH_TIME", "");
			intent.putExtra("KEY_FIRST_NAME",
					taskModel.getRiderFirstName());
			intent.putExtra("KEY_LAST_NAME",
					taskModel.getRiderLastName());

			// The price is parsed to a double and then truncated, not rounded, by the int cast: a
			// parsed 25.8 becomes 25 and is sent as the string "25".
			String price = String.valueOf((int) SymeZaUtil
					.stringToDouble(taskModel.getReserveTaxiIntentionPrice()));
			intent.putExtra("KEY_PRICE", price);

			intent.putExtra("KEY_RIDER_PHONE",
					taskModel.getRiderPhone());
		} else {
			if (orderList == null || orderList.isEmpty()) {
				return;
			}
			int count = orderList.size();
			// Only the upper bound is checked; positions from the AdapterView start at 0.
			if (postion >= count) {
				return;
			}
			OrderTaxiForDriverOrderModel model = orderList.get(postion);
			if (model == null) {
				return;
			}
			intent.putExtra("KEY_HAS_TASK", false);
			intent.putExtra("KEY_ORDER_ID",
					model.getReserveId());
			intent.putExtra("KEY_FROM_ADDRESS",
					model.getFromAddress());
			intent.putExtra("KEY_TO_ADDRESS",
					model.getToAddress());
			intent.putExtra("KEY_START_TIME",
					model.getReserveTime());
			intent.putExtra("KEY_START_LATITUDE",
					SymeZaUtil.stringToDouble(model.getStartLatitude()));
			intent.putExtra("KEY_START_LONGITUDE",
					SymeZaUtil.stringToDouble(model.getStartLongitude()));
			intent.putExtra("KEY_END_LATITUDE",
					SymeZaUtil.stringToDouble(model.getEndLatitude()));
			intent.putExtra("KEY_END_LONGITUDE",
					SymeZaUtil.stringToDouble(model.getEndLongitude()));
			intent.putExtra("KEY_PUBLISH_TIME",
					model.getPublishTime());
			intent.putExtra("KEY_FIRST_NAME",
					model.getRiderFirstName());
			intent.putExtra("KEY_LAST_NAME",
					model.getRiderLastName());
			String price = String.valueOf((int) SymeZaUtil
					.stringToDouble(model.getIntentionPrice()));
			intent.putExtra("KEY_PRICE", price);
			intent.putExtra("KEY_RIDER_PHONE",
					model.getRiderPhone());
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重设显示内容状态
		CONTENT_STATUS = 2;
		// 取消上一次的显示信息
		NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mn.cancelAll();
		// finish() does not leave the method, so the rest of onResume still runs, including the
		// receiver registration that onPause undoes.
		if (SymeZaUtil.userModel == null) {
			finish();
		}
		// hasPaused is set in onPause, so the first resume after onCreate skips this reload, which
		// onCreate already sent. Every later resume reloads behind a cancelable progress dialog.
		if (hasPaused) {
			// 如果曾经调用过onPause方法且现在显示调用onResume方法则提示用户！

			// 提示正在查询
			showProgressDialogWithMessageCancelable(R.string.please_wait,
					R.string.get_arround_order_text);
			sendGetArroundOrderRequest();
		}
		// 注册接收的动态命令
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EVENT_RIDER_CREATE_ORDER);
		intentFilter.addAction(EVENT_RIDER_CANCEL_ORDER);
		socketEventReceiver = new SocketEventReceiver();
		// Registered with Content.SOCKET_EVENT_PERMISSION, so only senders holding that permission
		// reach it. A new receiver is made on each resume and removed by the matching onPause.
		registerReceiver(socketEventReceiver, intentFilter,
				Content.SOCKET_EVENT_PERMISSION, null);
	}

	/**
	 * Hides any progress dialog and removes the receiver, so broadcasts that arrive while the
	 * screen is paused trigger no reload. The next resume reloads instead.
	 */
	protected void onPause() {
		super.onPause();
		CONTENT_STATUS = 1;
		hasPaused = true;
		hiddenProgressDialog();
		if (socketEventReceiver != null) {
			unregisterReceiver(socketEventReceiver);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		CONTENT_STATUS = 0;
		// 清除屏幕常亮标志
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private SocketEventReceiver socketEventReceiver = null;

	/**
	 * Runs on the main thread for each registered broadcast. Any current dialog is hidden before
	 * the action is checked, and both actions then do the same thing: show the cancelable wait
	 * dialog and reload, so the reply replaces the list or the task.
	 */
	public class SocketEventReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "Socket event : " + intent.getAction());
			}
			hiddenProgressDialog();
			String eventName = intent.getAction();
			if (EVENT_RIDER_CREATE_ORDER.equals(eventName)) {
				// 乘客创建订单
				showProgressDialogWithMessageCancelable(R.string.please_wait,
						R.string.get_arround_order_text);
				sendGetArroundOrderRequest();
			} else if (EVENT_RIDER_CANCEL_ORDER.equals(eventName)) {
				// 乘客取消订单
				showProgressDialogWithMessageCancelable(R.string.please_wait,
						R.string.get_arround_order_text);
				sendGetArroundOrderRequest();
			}
		}
	}

	/**
	 * Sends a new nearby-order task on each call. The reply arrives in requestFinished or
	 * requestFail under the event name GetArroundOrderTask.
	 */
	private void sendGetArroundOrderRequest() {
		GetArroundOrderTask t = new GetArroundOrderTask();
		t.delegate = this;
		t.execute("");
	}

	/**
	 * Chooses between two reply shapes by marker strings. indexOf(...) > 0 requires the marker to
	 * appear after the first character, so a reply that starts with the marker matches neither
	 * branch.
	 */
	private void parseArroundOrder(String result) {
		// An expired session hands off to startSymeZa and nothing is parsed. The task marker is
		// checked before the list marker, so a response holding both is treated as a task. A
		// response with neither marker changes nothing on screen.
		if (checkHasExpire(result)) {
			startSymeZa();
		} else if (result.indexOf("ReserveTaxiTask") > 0) {
			// 有自己的任务
			XmlPullParser parser = Xml.newPullParser();
			boolean hasError = false;
			OrderTaxiForDriverTaskModel model = new OrderTaxiForDriverTaskModel();
			try {
				boolean isRideTaxi = false;
				parser.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8");
				int eventType = parser.getEventType();
				// hasTask becomes true before parsing starts, so it stays true even if the parse
				// throws and taskModel is left unchanged.
				hasTask = true;
				while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
					String tagName = parser.getName();
					StringUtil.isEmpty(tagName);
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (!isRideTaxi) {
							if ("taskID".equals(tagName)) {
								model.setTaskID(parser.nextText());
							} else if ("status".equals(tagName)) {
								model.setTaskStatus(parser.nextText());
							} else if ("driverID".equals(tagName)) {
								model.setDriverID(parser.nextText());
							} else if ("driverFirstName".equals(tagName)) {
								model.setDriverFirstName(parser.nextText());
							} else if ("driverLastName".equals(tagName)) {
								model.setDriverLastName(parser.nextText());
							} else if ("driverPhone".equals(tagName)) {
								model.setDriverPhone(parser.nextText());
							} else if ("vehicleType".equals(tagName)) {
								model.setVehicleType(parser.nextText());
							} else if ("plateNumber".equals(tagName)) {
								model.setPlateNumber(parser.nextText());
							} else if ("driverVerfied".equals(tagName)) {
								model.setDriverVerfied(parser.nextText());
							} else if ("riderID".equals(tagName)) {
								model.setRiderID(parser.nextText());
							} else if ("riderFirstName".equals(tagName)) {
								model.setRiderFirstName(parser.nextText());
							} else if ("riderLastName".equals(tagName)) {
								model.setRiderLastName(parser.nextText());
							} else if ("riderPhone".equals(tagName)) {
								model.setRiderPhone(parser.nextText());
							} else if ("reserveTaxi".equals(tagName)) {
								isRideTaxi = true;
							}
						} else {
							if ("reserveID".equals(tagName)) {
								model.setReserveTaxiReserveID(parser.nextText());
							} else if ("riderID".equals(tagName)) {
								model.setReserveTaxiRiderID(parser.nextText());
							} else if ("reserveTime".equals(tagName)) {
								model.setReserveTaxiReserveTime(parser
										.nextText());
							} else if ("fromAddress".equals(tagName)) {
								model.setReserveTaxiFromAddress(parser
										.nextText());
							} else if ("toAddress".equals(tagName)) {
								model.setReserveTaxiToAddress(parser.nextText());
							} else if ("startLongitude".equals(tagName)) {
								model.setReserveTaxiStartLongitude(parser
										.nextText());
							} else if ("startLatitude".equals(tagName)) {
								model.setReserveTaxiStartLatitude(parser
										.nextText());
							} else if ("endLongitude".equals(tagName)) {
								model.setReserveTaxiEndLongitude(parser
										.nextText());
							} else if ("endLatitude".equals(tagName)) {
								model.setReserveTaxiEndLatitude(parser
										.nextText());
							} else if ("intentionPrice".equals(tagName)) {
								model.setReserveTaxiIntentionPrice(parser
										.nextText());
							} else if ("status".equals(tagName)) {
								model.setReserveTaxiStatus(parser.nextText());
							}
						}
						break;
					// nextText reads an element's text and leaves the parser on that element's end
					// tag, which the loop's next() then steps past. So this case only ever sees
					// tags that were not read with nextText, such as reserveTaxi.
					case XmlPullParser.END_TAG:
						if ("reserveTaxi".equals(tagName)) {
							isRideTaxi = false;
						}
						break;
					}
					eventType = parser.next();
				}
				// taskModel is replaced and the adapter notified only after the whole reply has
				// parsed; an exception skips both.
				taskModel = model;
				listAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		} else if (result.indexOf("ReserveTaxiList") > 0) {
			// 没有自己的任务
			// 解析返回的结果
			XmlPullParser parser = Xml.newPullParser();
			boolean hasError = false;
			// Filled in a local list that shadows the field and swapped in after the try. A parse
			// that fails part way therefore still replaces the shown list with the orders read up
			// to the failure.
			List<OrderTaxiForDriverOrderModel> orderList = new ArrayList<OrderTaxiForDriverOrderModel>();
			try {
				parser.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8");
				int eventType = parser.getEventType();
				OrderTaxiForDriverOrderModel tmpModel = null;
				hasTask = false;
				while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
					String tagName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// Each ReserveTaxi element (capital R, unlike reserveTaxi in the task
						// reply) starts a new model, and its end tag appends it. Child tags fill
						// whichever model is current.
						if ("ReserveTaxi".equals(tagName)) {
							tmpModel = new OrderTaxiForDriverOrderModel();
						} else if ("reserveID".equals(tagName)) {
							tmpModel.setReserveId(parser.nextText());
						} else if ("riderID".equals(tagName)) {
							tmpModel.setRiderID(parser.nextText());
						} else if ("reserveTime".equals(tagName)) {
							tmpModel.setReserveTime(parser.nextText());
						} else if ("fromAddress".equals(tagName)) {
							tmpModel.setFromAddress(parser.nextText());
						} else if ("toAddress".equals(tagName)) {
							tmpModel.setToAddress(parser.nextText());
						} else if ("startLongitude".equals(tagName)) {
							tmpModel.setStartLongitude(parser.nextText());
						} else if ("startLatitude".equals(tagName)) {
							tmpModel.setStartLatitude(parser.nextText());
						} else if ("endLongitude".equals(tagName)) {
							tmpModel.setEndLongitude(parser.nextText());
						} else if ("endLatitude".equals(tagName)) {
							tmpModel.setEndLatitude(parser.nextText());
						} else if ("intentionPrice".equals(tagName)) {
							tmpModel.setIntentionPrice(parser.nextText());
						} else if ("status".equals(tagName)) {
							tmpModel.setStatus(parser.nextText());
						} else if ("riderFirstName".equals(tagName)) {
							tmpModel.setRiderFirstName(parser.nextText());
						} else if ("riderLastName".equals(tagName)) {
							tmpModel.setRiderLastName(parser.nextText());
						} else if ("riderPhone".equals(tagName)) {
							tmpModel.setRiderPhone(parser.nextText());
						} else if ("riderPhoto".equals(tagName)) {
							tmpModel.setRiderPhoto(parser.nextText());
						} else if ("publishTime".equals(tagName)) {
							tmpModel.setPublishTime(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if ("ReserveTaxi".equals(tagName)) {
							orderList.add(tmpModel);
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			this.orderList = orderList;
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Checks the grab reply for four markers in a fixed order and acts on the first one found. A
	 * reply with none of them leaves only the dialog hiding already done in requestFinished.
	 */
	private void parseGrabResult(String result) {
		if (result.indexOf("reservetaxi.driver.order.inprogress") > 0) {
			// 请先取消您到达的订单
			// 自己已经接了一个还没完成的就提示
			showProgressDialogWithMessage(R.string.prompt,
					R.string.order_taxi_for_driver_self_have_grab_order);
			// The driver already holds an unfinished order, so a prompt dialog is shown and the
			// list reloads, which brings back the held task.
			sendGetArroundOrderRequest();
		} else if (result.indexOf("reservetaxi.accept.order.failed") > 0) {
			// 这个订单已经被别的司机抢了！
			showMessage(R.string.order_taxi_for_driver_have_grab_by_other,
					Toast.LENGTH_LONG);
			// Removes the row at the index saved in clickWantGrab. The bound check covers a list
			// replaced since the tap: with a saved index of 2 and a list that now has 2 rows, 2 <
			// 2 fails and nothing is removed.
			if (orderList != null) {
				// 判断是否数组溢出
				int count = orderList.size();
				if (clickedGrabIndex < count) {
					orderList.remove(clickedGrabIndex);
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if (result.indexOf("global.system.error") > 0) {
			showMessage(R.string.request_time_out_or_system_error,
					Toast.LENGTH_LONG);
		} else if (result.indexOf("<fieldName>taskID</fieldName>") > 0) {
			showMessage(R.string.order_taxi_for_driver_grab_success,
					Toast.LENGTH_LONG);
			// 打电话
			callToTarget(riderPhone);
		}
	}

	/**
	 * Places the call directly with ACTION_CALL and a tel: URI instead of opening the dialer. An
	 * exception from startActivity, such as a missing call permission, is logged, no call is made
	 * and the screen stays as it is.
	 */
	public void callToTarget(String targetPhone) {
		try {
			Intent intent = new Intent("android.intent.action.CALL", Uri
					.parse("tel:" + targetPhone));
			startActivity(intent);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Ignores the position if orderList is null or empty, too short for it, or holds a null model
	 * at it. Otherwise it stores the position, order id and phone before asking for confirmation,
	 * because the confirm callback and the later grab reply read these fields, not the row.
	 */
	public void clickWantGrab(int postion) {
		if (orderList == null || orderList.isEmpty()) {
			return;
		}
		int count = orderList.size();
		if (postion >= count) {
			return;
		}

		OrderTaxiForDriverOrderModel model = orderList.get(postion);
		if (model == null) {
			return;
		}
		clickedGrabIndex = postion;
		clickedOrderId = model.getReserveId();
		riderPhone = model.getRiderPhone();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.grab_order_remind_deetail);
		builder.setNegativeButton(R.string.no_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.setPositiveButton(R.string.yes_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sendGrabRequest();
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// 点击确定！
	public void sendGrabRequest() {
		// 发起抢单请求
		// 提示正在抢单
		showProgressDialogWithMessage(R.string.prompt,
				R.string.order_taxi_for_driver_grabing);
		// Sends the order id stored by clickWantGrab. The reply comes back as GrabOrderTask and
		// goes to parseGrabResult.
		GrabOrderTask t = new GrabOrderTask();
		t.delegate = this;
		t.execute(clickedOrderId);
	}

	/**
	 * 点击取消订单按钮！
	 */
	public void clickCancelOrderBtn() {
		// As in every confirm dialog here, nothing is sent unless the positive button is pressed;
		// the negative button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder
				.setMessage(R.string.grabed_order_cancel_order_request_alert_tip);
		builder.setNegativeButton(R.string.no_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 不进行任何操作
						dialog.cancel();
					}
				});

		builder.setPositiveButton(R.string.yes_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 发起取消订单请求
						sendCancelOrderRequest();
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Cancels the held task with isForceCancel 0; sendCancelConfirmedOrderRequest uses the same
	 * endpoint with 1. SymeZaUtil.userModel and taskModel must be non-null, because the key and
	 * the task id are read from them.
	 */
	public void sendCancelOrderRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_cancel_order_request_tip);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("taskID", taskModel.getTaskID());
		params.put("isForceCancel", "0");
		DriverCancelOrderTask t = new DriverCancelOrderTask(SymeZaUtil
				.getFullUrl("/mobileapp/cancelReserveTaxiTask.do"), params,
				"DriverCancelOrderTask", false);
		t.delegate = this;
		t.execute();
	}

	public void clickWrongNumber() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.grabed_order_wrong_number_request_tip);
		builder.setNegativeButton(R.string.no_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 不进行任何操作
						dialog.cancel();
					}
				});

		builder.setPositiveButton(R.string.yes_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 发起号码错误报告请求
						sendWrongNumberRequest();
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reports the held task's rider number as wrong. On success, requestFinished clears hasTask
	 * and reloads the list.
	 */
	public void sendWrongNumberRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_wrong_number_request_alert_tip);
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("key", SymeZaUtil.userModel.getKey());
		bodyMap.put("taskID", taskModel.getTaskID());
		DriverReportWrongNumberTask t = new DriverReportWrongNumberTask(
				SymeZaUtil
						.getFullUrl("/mobileapp/reportWrongNumberForReserve.do"),
				bodyMap, "DriverReportWrongNumberTask", false);
		t.delegate = this;
		t.execute("");
	}

	public void clickWrongInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.grabed_order_wrong_info_request_alert_tip);
		builder.setNegativeButton(R.string.no_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 不进行任何操作
						dialog.cancel();
					}
				});

		builder.setPositiveButton(R.string.yes_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 发起信息错误报告请求
						sendWrongInfoRequest();
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reports wrong trip information for the held task, with the same key and taskID parameters as
	 * the other task requests.
	 */
	public void sendWrongInfoRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_wrong_info_request_tip);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("taskID", taskModel.getTaskID());
		DriverPeportWrongInfoTask t = new DriverPeportWrongInfoTask(SymeZaUtil
				.getFullUrl("/mobileapp/reportWrongInfoForReserve.do"), params,
				"DriverPeportWrongInfoTask", false);
		t.delegate = this;
		t.execute();
	}

	/**
	 * Unlike cancelling and reporting, confirming shows no confirmation dialog and sends the
	 * request at once.
	 */
	public void clickConfirmOrder() {
		sendConfirmOrderRequest();
	}

	public void sendConfirmOrderRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_confirm_order_request_tip);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("taskID", taskModel.getTaskID());
		// driverConfirmStatus 1 is the only value this screen sends.
		params.put("driverConfirmStatus", "1");
		DriverConfirmOrderTask t = new DriverConfirmOrderTask(SymeZaUtil
				.getFullUrl("/mobileapp/confirmReserveTaxi.do"), params,
				"DriverConfirmOrderTask", false);
		t.delegate = this;
		t.execute("");
	}

	public void clickCancelConfirmedOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder
				.setMessage(R.string.grabed_order_cancel_confirmed_order_request_alert_tip);
		builder.setNegativeButton(R.string.no_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 不进行任何操作
						dialog.cancel();
					}
				});

		builder.setPositiveButton(R.string.yes_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 发起取消订单请求

						sendCancelConfirmedOrderRequest();
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reached from clickCancelConfirmedOrder. It uses the same endpoint and parameters as
	 * sendCancelOrderRequest, except that isForceCancel is 1.
	 */
	private void sendCancelConfirmedOrderRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_cancel_order_request_tip);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		params.put("taskID", taskModel.getTaskID());
		params.put("isForceCancel", "1");
		DriverCancelConfirmedOrderTask t = new DriverCancelConfirmedOrderTask(
				SymeZaUtil.getFullUrl("/mobileapp/cancelReserveTaxiTask.do"),
				params, "DriverCancelOrderTask", false);
		t.delegate = this;
		t.execute();
	}

	/**
	 * Refresh shows a cancelable wait dialog and reloads, and back closes the screen. The history
	 * branch sets HistoryDetailController.currentHistoryType to 7 before opening that screen.
	 */
	@Override
	public void onClick(View btn) {
		if (btn == refreshBtn) {
			// 提示正在查询
			showProgressDialogWithMessageCancelable(R.string.please_wait,
					R.string.get_arround_order_text);
			sendGetArroundOrderRequest();
		} else if (btn == backBtn) {
			// 退出当前页面！
			finish();
		} else if (btn == historyBtn) {
			// 转到历史记录查询界面
			HistoryDetailController.currentHistoryType = 7;
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					HistoryDetailController.class);
			startActivity(intent);
		}
	}

	/**
	 * Every reply first hides the progress dialog, so a branch that shows a new one replaces it.
	 * Success branches show a cancelable notice and reload, and that notice stays up until the
	 * reload's own reply hides it. Only the nearby-order and grab replies are checked for
	 * emptiness before they are read.
	 */
	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if ("GetArroundOrderTask".equals(requestEvent)) {
			if (StringUtil.isEmpty(result)) {
				showMessage(R.string.request_time_out_or_system_error,
						Toast.LENGTH_LONG);
			} else {
				parseArroundOrder(result);
			}
		} else if ("GrabOrderTask".equals(requestEvent)) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "grab order result : " + result);
			}
			if (StringUtil.isEmpty(result)) {
				showMessage(R.string.order_taxi_for_driver_grab_fail,
						Toast.LENGTH_LONG);
			} else {
				parseGrabResult(result);
			}
		} else if ("DriverCancelOrderTask".equals(requestEvent)) {
			// After a successful cancel, hasTask is cleared but taskModel still holds the
			// cancelled task; the rider phone for the call comes from it.
			if (result.indexOf("global.success") > 0) {
				hasTask = false;
				showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_cancel_order_request_success_tip);
				// 拨打电话
				callToTarget(taskModel.getRiderPhone());
				// 刷新当前周围订单！
				sendGetArroundOrderRequest();
			} else if (result.indexOf("reservetaxi.task.inprogress") > 0) {
				hasTask = false;
				showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_cancel_order_out_rang_tip);
				// 刷新当前周围订单！
				sendGetArroundOrderRequest();
			} else {
				// 显示取消订单失败
				showMessage(
						R.string.grabed_order_cancel_order_request_fail_tip,
						Toast.LENGTH_LONG);
			}
		} else if ("DriverPeportWrongInfoTask".equals(requestEvent)) {
			if (result.indexOf("global.success") > 0) {
				hasTask = false;
				showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_wrong_info_request_success_tip);
				// 刷新当前周围订单！
				sendGetArroundOrderRequest();
			} else {
				// 显示信息错误报告失败
				showMessage(R.string.grabed_order_wrong_info_request_fail_tip,
						Toast.LENGTH_LONG);
			}
		} else if ("DriverReportWrongNumberTask".equals(requestEvent)) {
			if (result.indexOf("global.success") > 0) {
				hasTask = false;
				showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_wrong_number_request_success_tip);
				// 刷新当前周围订单！
				sendGetArroundOrderRequest();
			} else {
				// 显示号码错误报告失败
				showMessage(
						R.string.grabed_order_wrong_number_request_fail_tip,
						Toast.LENGTH_LONG);
			}
		} else if ("DriverConfirmOrderTask".equals(requestEvent)) {
			// A confirm leaves hasTask unchanged and only reloads.
			if (result.indexOf("global.success") > 0) {
				showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_confirm_order_request_success_tip);
				// 刷新当前周围订单！
				sendGetArroundOrderRequest();
			} else if (result.indexOf("reservetaxi.task.canceled") > 0) {
				hasTask = false;
				// 显示乘客已经取消！
				showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_confirm_order_request_rider_cancel_tip);
				sendGetArroundOrderRequest();
			} else {
				showMessage(
						R.string.grabed_order_confirm_order_request_fail_tip,
						Toast.LENGTH_LONG);
			}
		} else if ("DriverCancelConfirmedOrderTask".equals(requestEvent)) {
			// Same handling as the unforced cancel: hasTask is cleared, the rider is called using
			// the phone still held in taskModel, and the list reloads.
			if (result.indexOf("global.success") > 0) {
				hasTask = false;
				showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_cancel_order_request_success_tip);
				// 拨打电话
				callToTarget(taskModel.getRiderPhone());
				// 刷新当前周围订单！
				sendGetArroundOrderRequest();
			} else if (result.indexOf("reservetaxi.task.inprogress") > 0) {
				hasTask = false;
				showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_cancel_order_out_rang_tip);

				// 刷新当前周围订单！
				sendGetArroundOrderRequest();
			} else {
				// 显示取消订单失败
				showMessage(
						R.string.grabed_order_cancel_order_request_fail_tip,
						Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Hides the dialog and shows the failure toast that matches the event. No branch reloads, so
	 * the screen keeps its last list or task; an unknown event name only hides the dialog.
	 */
	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		if ("GetArroundOrderTask".equals(requestEvent)) {
			showMessage(R.string.request_time_out_or_system_error,
					Toast.LENGTH_LONG);
		} else if ("GrabOrderTask".equals(requestEvent)) {
			showMessage(R.string.order_taxi_for_driver_grab_fail,
					Toast.LENGTH_LONG);
		} else if ("DriverCancelOrderTask".equals(requestEvent)) {
			showMessage(R.string.grabed_order_cancel_order_request_fail_tip,
					Toast.LENGTH_LONG);
		} else if ("DriverPeportWrongInfoTask".equals(requestEvent)) {
			showMessage(R.string.grabed_order_wrong_info_request_fail_tip,
					Toast.LENGTH_LONG);
		} else if ("DriverReportWrongNumberTask".equals(requestEvent)) {
			showMessage(R.string.grabed_order_wrong_number_request_fail_tip,
					Toast.LENGTH_LONG);
		} else if ("DriverConfirmOrderTask".equals(requestEvent)) {
			showMessage(R.string.grabed_order_confirm_order_request_fail_tip,
					Toast.LENGTH_LONG);
		} else if ("DriverCancelConfirmedOrderTask".equals(requestEvent)) {
			showMessage(R.string.grabed_order_cancel_order_request_fail_tip,
					Toast.LENGTH_LONG);
		}
	}
}
