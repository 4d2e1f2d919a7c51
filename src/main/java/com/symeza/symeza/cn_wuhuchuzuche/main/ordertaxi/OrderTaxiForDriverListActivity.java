/*
 * Shows a taxi driver the reservation orders near their last known position, or the one
 * reservation task they already hold, and moves that task through grab, confirm, cancel and report
 * steps. Each button, list tap or broadcast ends in a send*Request method. That method posts the
 * stored user key plus an order or task id to a server path and tags the task with an event
 * string. requestFinished then branches on that string and on substrings of the XML reply, and
 * most branches end in refresh, which reloads the list. taskModel is filled only when a list reply
 * holds a task, and the later confirm, cancel, report and detail calls read it, so they depend on
 * such a reply having arrived first.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.OrderTaxiForDriverOrderModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.OrderTaxiForDriverTaskModel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity is its own click listener, list item listener and HTTP delegate, so every button,
 * row and request reply comes back to a method of this class.
 */
public class OrderTaxiForDriverListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HttpRequestDelegate {

	/**
	 * Broadcast actions for a rider creating or cancelling an order. onResume registers a receiver
	 * for both actions, and SocketEventReceiver answers either one by reloading the list.
	 */
	public static final String EVENT_RIDER_CREATE_ORDER = "com.symeza.symeza.cn_wuhuchuzuche.ridercreateorder";
	public static final String EVENT_RIDER_CANCEL_ORDER = "com.symeza.symeza.cn_wuhuchuzuche.ridercancelorder";
	
	
	/**
	 * Replaced as a whole by each list reply. onItemClick and clickGrabOrder index into it by row
	 * position and return early on null, empty or too-large positions.
	 */
	private List<OrderTaxiForDriverOrderModel> orderList;
	/**
	 * A new receiver is created on each onResume and unregistered in onPause, so broadcasts only
	 * arrive while the screen is resumed.
	 */
	private SocketEventReceiver socketEventReceiver = null;
	private ImageButton backbtn;
	private ImageButton refreshbtn;
	private TextView hasgrabtextview;
	private Button ordergrabgiveupbtn;
	private ListView orderlistview;
	private TextView ordergrabtime;
	private TextView ordergrabfromaddress;
	private TextView ordergrabtoaddress;
	private TextView ordergrabridername;
	private TextView orderlisttitle;
	private ImageButton ordergrabcall;
	private Button ordergrabdetailbtn;
	/**
	 * Filled from a list reply that contains a task, and null before the first such reply. The
	 * call button checks it for null. The confirm, cancel, report and detail paths read it
	 * directly.
	 */
	private OrderTaxiForDriverTaskModel taskModel;
	private RelativeLayout ordergrablayout;
	private OrderTaxiForDriverListAdapter listAdapter;
	/**
	 * Set together with graborderphone by clickGrabOrder before its confirmation dialog opens.
	 * sendGrabRequest posts this id, and a successful grab reply dials the stored phone.
	 */
	private String graborderid;
	private String graborderphone;
	/**
	 * Shared by both callback dialog builders. Each builder dismisses the one already showing
	 * before replacing it, so at most one callback dialog is held here.
	 */
	private Dialog callbackdialog;
	private TextView callbacktitle;
	/**
	 * onClick matches these buttons by reference. Each builder reassigns the fields for its own
	 * dialog, so they point at the buttons of the dialog that is currently showing.
	 */
	private Button callsuccess;
	private Button callfail;
	private Button consultfail;
	private Button invalidinfo;
	private Button wrongphone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_taxi_for_driver_main_view);
		backbtn = (ImageButton)findViewById(R.id.header_picitem_left_btn);
		//认证出租车，不允许回退
		if (SymeZaUtil.isAuthenticationTaxi()) {
			backbtn.setVisibility(View.INVISIBLE);
		}
		orderlisttitle = (TextView)findViewById(R.id.header_picitem_title_text);
		refreshbtn = (ImageButton)findViewById(R.id.header_picitem_right_pic_btn);
		hasgrabtextview = (TextView)findViewById(R.id.order_for_driver_has_grab_textview);
		ordergrablayout = (RelativeLayout)findViewById(R.id.order_for_driver_grab_relative_layout);
		ordergrabcall = (ImageButton)findViewById(R.id.order_taxi_for_driver_grab_call);
		ordergrabtime = (TextView)findViewById(R.id.order_taxi_for_driver_grab_time_textview);
		ordergrabfromaddress = (TextView)findViewById(R.id.order_taxi_for_driver_grab_from_textview);
		ordergrabtoaddress = (TextView)findViewById(R.id.order_taxi_for_driver_grab_to_textview);
		ordergrabridername = (TextView)findViewById(R.id.order_taxi_for_driver_grab_name_textview);
		ordergrabgiveupbtn = (Button)findViewById(R.id.order_for_driver_giveup_button);
		orderlistview = (ListView)findViewById(R.id.order_taxi_for_driver_list_view);
		ordergrabdetailbtn = (Button)findViewById(R.id.order_taxi_for_driver_grab_detail_button);
		// The subtitle stays hidden until the first list reply, which fills it with the price and
		// makes it visible.
		findViewById(R.id.order_for_driver_subtitle_textview).setVisibility(View.INVISIBLE);
		orderlisttitle.setVisibility(View.VISIBLE);
		orderlisttitle.setText(R.string.order_taxi_for_driver_title_text);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		refreshbtn.setOnClickListener(this);
		refreshbtn.setOnTouchListener(this);
		ordergrabcall.setOnClickListener(this);
		ordergrabcall.setOnTouchListener(this);
		ordergrabgiveupbtn.setOnClickListener(this);
		ordergrabgiveupbtn.setOnTouchListener(this);
		// Rows open the map detail here. Grabbing an order is not wired in this class:
		// clickGrabOrder is public, and the adapter is handed this activity in requestFinished.
		orderlistview.setOnItemClickListener(this);
		ordergrabdetailbtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Each return to the screen reloads orders. This runs before the receiver below is
		// registered.
		this.refresh();
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EVENT_RIDER_CREATE_ORDER);
		intentFilter.addAction(EVENT_RIDER_CANCEL_ORDER);
		this.socketEventReceiver = new SocketEventReceiver();
		// Passing Content.SOCKET_EVENT_PERMISSION means only broadcasters holding that permission
		// reach this receiver.
		this.registerReceiver(this.socketEventReceiver, intentFilter,
				Content.SOCKET_EVENT_PERMISSION, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.hasPaused = true;
		// Hides any progress dialog so none is left open while the activity is paused.
		this.hiddenProgressDialog();
		// The field is null only before the first onResume. Each later onResume replaces it with a
		// fresh registered receiver before the matching onPause runs.
		if (this.socketEventReceiver != null) {
			this.unregisterReceiver(this.socketEventReceiver);
		}
	}


	/**
	 * Posts the user key and last known longitude and latitude. The reply comes back under
	 * "GetArroundOrderListTask" and decides whether the task card or the order list is shown.
	 */
	private void sendGetorderorlistRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.get_arround_order_text);
		String url =SymeZaUtil
				.getFullUrl("/mobileapp/queryAroundReserveTaxiList.do");
		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("key", SymeZaUtil.userModel.getKey());
		requestDataMap.put("lastLongitude",
				String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
		requestDataMap.put("lastLatitude",
				String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
		
		GetArroundOrderListTask task = new GetArroundOrderListTask(url,
				requestDataMap, "GetArroundOrderListTask", true);
		task.delegate = this;
		task.execute("");
	}

	private void sendCancelConfirmedOrderRequest() { //发送取消已确定订单请求
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_cancel_order_request_tip);
		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("key", SymeZaUtil.userModel.getKey());
		// Posts to the same path as sendCancleOrderRequest, but isForceCancel is "1" here and "0"
		// there. Each reply is handled under its own event name.
		requestDataMap.put("taskID", this.taskModel.getTaskID());
		requestDataMap.put("isForceCancel", "1");
		
		DriverCancelConfirmedOrderTask task = new DriverCancelConfirmedOrderTask(
				SymeZaUtil
						.getFullUrl("/mobileapp/cancelReserveTaxiTask.do"),
				requestDataMap, "DriverCancelConfirmedOrderTask", false);
		task.delegate = this;
		task.execute("");
	}
	
	private void sendGrabRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.order_taxi_for_driver_grabing);
		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("key", SymeZaUtil.userModel.getKey());
		// graborderid was stored by clickGrabOrder, whose yes button calls this method.
		requestDataMap.put("reserveID", graborderid);
		
		DriverGrabOrderTask task = new DriverGrabOrderTask(SymeZaUtil.getFullUrl("/mobileapp/addReserveTaxiTask.do"),
				requestDataMap, "DriverGrabOrderTask");
		task.delegate = this;
		task.execute("");
		
		
	}
	
	private void sendConfirmorderRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_confirm_order_request_tip);
		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("key", SymeZaUtil.userModel.getKey());
		requestDataMap.put("taskID", this.taskModel.getTaskID());
		// Sent when the driver taps yes in the first callback dialog. driverConfirmStatus "1" is
		// the only value this class ever posts.
		requestDataMap.put("driverConfirmStatus", "1");
		
		DriverConfirmOrderTask task = new DriverConfirmOrderTask(
				SymeZaUtil
						.getFullUrl("/mobileapp/confirmReserveTaxi.do"),
				requestDataMap, "DriverConfirmOrderTask", false);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * Sent from the third button of the fail dialog. If this request fails, the fail dialog is
	 * rebuilt so the driver can choose again.
	 */
	private void sendWrongNumberRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_wrong_info_request_tip);
		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("key", SymeZaUtil.userModel.getKey());
		requestDataMap.put("taskID", this.taskModel.getTaskID());
		
		DriverReportWrongNumberTask task = new DriverReportWrongNumberTask(
				SymeZaUtil
						.getFullUrl("/mobileapp/reportWrongNumberForReserve.do"),
				requestDataMap, "DriverReportWrongNumberTask", false);
		task.delegate = this;
		task.execute("");
	}

	
	/**
	 * Sent from the second button of the fail dialog. It shares its progress text with
	 * sendWrongNumberRequest, but it posts to a different path under its own event name.
	 */
	public void sendWrongInfoRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_wrong_info_request_tip);
		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("key", SymeZaUtil.userModel.getKey());
		requestDataMap.put("taskID", this.taskModel.getTaskID());
		
		DriverPeportWrongInfoTask task = new DriverPeportWrongInfoTask(
				SymeZaUtil
						.getFullUrl("/mobileapp/reportWrongInfoForReserve.do"),
				requestDataMap, "DriverPeportWrongInfoTask", false);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * Non-forced cancel, sent from the first button of the fail dialog. A failed reply reopens the
	 * fail dialog.
	 */
	private void sendCancleOrderRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.grabed_order_cancel_order_request_tip);
		
		Map<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("key", SymeZaUtil.userModel.getKey());
		requestDataMap.put("taskID", this.taskModel.getTaskID());
		requestDataMap.put("isForceCancel", "0");
		
		DriverCancelOrderTask task = new DriverCancelOrderTask(
				SymeZaUtil
						.getFullUrl("/mobileapp/cancelReserveTaxiTask.do"),
				requestDataMap, "DriverCancelOrderTask", false);
		task.delegate = this;
		task.execute("");
	}


	/**
	 * Dispatches on the event name set by each send method, then on substrings of the raw reply.
	 * The checks use indexOf > 0, so a marker counts only if it appears after the first character.
	 * Within a branch, the first matching marker wins.
	 */
	@Override
	public void requestFinished(String requestEvent, String result) {
		// Hidden first so that each branch can show its own message or progress dialog.
		this.hiddenProgressDialog();
		if (requestEvent.equals("GetArroundOrderListTask")) {
			// ordermoney defaults to "30" and is used in the subtitle when no intentionPrice tag
			// is parsed. tip stays empty, which keeps the tips view hidden, unless a
			// reserveCommission tag is found.
			String ordermoney = "30";
			String tip = "";
			// The task marker is tested before the list marker. A reply containing
			// "ReserveTaxiTask" therefore always takes the task branch, whatever else it contains.
			if (result.indexOf("ReserveTaxiTask") > 0) {
				this.hasgrabtextview.setVisibility(View.VISIBLE);
				this.ordergrablayout.setVisibility(View.VISIBLE);
				this.ordergrabgiveupbtn.setVisibility(View.VISIBLE);
				this.orderlistview.setVisibility(View.GONE);
				this.findViewById(R.id.order_taxi_for_driver_has_no_appoint).setVisibility(View.INVISIBLE);
				// The tip line is shown only if at least one emergency email is non-empty. This
				// branch never hides it. The list branch does.
				if(!StringUtil.isEmpty(SymeZaUtil.userModel.getEmergencyEmail1())||
						!StringUtil.isEmpty(SymeZaUtil.userModel.getEmergencyEmail2())) {
				this.findViewById(R.id.order_for_driver_tip_textview).setVisibility(View.VISIBLE);
				}
				XmlPullParser pullParser = Xml.newPullParser();
				boolean isParserError = false;
				// A fresh model is built for each reply. Fields missing from the reply keep
				// whatever defaults the model class has.
				OrderTaxiForDriverTaskModel model = new OrderTaxiForDriverTaskModel();
				try {
					pullParser.setInput(new ByteArrayInputStream(
							result.getBytes()), "UTF-8");
					int eventType = pullParser.getEventType();
					// While this flag is true, tags are read as the reservation nested inside
					// reserveTaxi. For example, a <status> before <reserveTaxi> sets the task
					// status, while a <status> inside it sets the reservation status. riderID is
					// split the same way.
					boolean isreserverettaxi = false;
					while (eventType != XmlPullParser.END_DOCUMENT
							&& !isParserError) {
						String tagName = pullParser.getName();
						if (!StringUtil.isEmpty(tagName)) {
						}
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if (!isreserverettaxi) {
								if ("taskID".equals(tagName)) {
									model.setTaskID(pullParser.nextText());
								} else if ("status".equals(tagName)) {
									model.setTaskStatus(pullParser.nextText());
								} else if ("driverID".equals(tagName)) {
									model.setDriverID(pullParser.nextText());
								} else if ("driverFirstName".equals(tagName)) {
									model.setDriverFirstName(pullParser.nextText());
								} else if ("driverLastName".equals(tagName)) {
									model.setDriverLastName(pullParser.nextText());
								} else if ("driverPhone".equals(tagName)) {
									model.setDriverPhone(pullParser.nextText());
								} else if ("vehicleType".equals(tagName)) {
									model.setVehicleType(pullParser.nextText());
								} else if ("plateNumber".equals(tagName)) {
									model.setPlateNumber(pullParser.nextText());
								} else if ("driverVerfied".equals(tagName)) {
									model.setDriverVerfied(pullParser.nextText());
								} else if ("riderID".equals(tagName)) {
									model.setRiderID(pullParser.nextText());
								} else if ("riderFirstName".equals(tagName)) {
									model.setRiderFirstName(pullParser.nextText());
								} else if ("riderLastName".equals(tagName)) {
									model.setRiderLastName(pullParser.nextText());
								} else if ("riderPhone".equals(tagName)) {
									model.setRiderPhone(pullParser.nextText());
								} else if ("reserveTaxi".equals(tagName)) {
									isreserverettaxi = true;
								}
							} else {
								if ("reserveID".equals(tagName)) {
									model.setReserveTaxiReserveID(pullParser
											.nextText());
								} else if ("riderID".equals(tagName)) {
									model.setReserveTaxiRiderID(pullParser
											.nextText());
								} else if ("reserveTime".equals(tagName)) {
									model.setReserveTaxiReserveTime(pullParser
											.nextText());
								} else if ("fromAddress".equals(tagName)) {
									model.setReserveTaxiFromAddress(pullParser
											.nextText());
								} else if ("toAddress".equals(tagName)) {
									model.setReserveTaxiToAddress(pullParser
											.nextText());
								} else if ("startLongitude".equals(tagName)) {
									model.setReserveTaxiStartLongitude(pullParser
											.nextText());
								} else if ("startLatitude".equals(tagName)) {
									model.setReserveTaxiStartLatitude(pullParser
											.nextText());
								} else if ("endLongitude".equals(tagName)) {
									model.setReserveTaxiEndLongitude(pullParser
											.nextText());
								} else if ("endLatitude".equals(tagName)) {
									model.setReserveTaxiEndLatitude(pullParser
											.nextText());
								} else if ("intentionPrice".equals(tagName)) {
									// The parsed price also replaces the "30" default used in the
									// subtitle.
									ordermoney = pullParser.nextText();
									model.setReserveTaxiIntentionPrice(ordermoney);
								} else if ("status".equals(tagName)) {
									model.setReserveTaxiStatus(pullParser
											.nextText());
								} else if ("notes".equals(tagName)) {
									model.setReserveTaxiNotes(pullParser.nextText());
								} else if ("reserveCommission".equals(tagName)) {
									// The commission goes only into tip for the tips line and is
									// not stored on the model.
									tip = pullParser.nextText();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if ("reserveTaxi".equals(tagName)) {
								// Leaving reserveTaxi switches the remaining tags back to
								// task-level fields.
								isreserverettaxi = false;
							}
							break;
						default:
							break;
						}
						// nextText leaves the parser on the element's end tag, and next then moves
						// past it. Closing tags of plain fields therefore hit the END_TAG case
						// without matching anything.
						eventType = pullParser.next();
					}
				} catch (Exception e) {
					// A parse error stops the loop, but whatever fields were read so far are still
					// stored below.
					Log.e(TAG, e.getMessage());
				}
				// The stored task is replaced even if parsing stopped partway.
				this.taskModel = model;
				// Status "0" opens the yes/no callback dialog: yes confirms the task and no opens
				// the fail dialog. Status "1" fills the task card. Any other status leaves the
				// card text as it was.
				if("0".equals(model.getTaskStatus())) {
					this.buildcallbackdialog();
				}else if("1".equals(model.getTaskStatus())) {
					this.ordergrabridername.setText(model.getRiderFirstName()+model.getRiderLastName());
					this.ordergrabtime.setText(model.getReserveTaxiReserveTime());
					this.ordergrabfromaddress.setText(model.getReserveTaxiFromAddress());
					this.ordergrabtoaddress.setText(model.getReserveTaxiToAddress());
				}
			}else if(result.indexOf("ReserveTaxiList") > 0) {
				// The list branch hides the task card, the give-up button and the tip line, and
				// shows the list view.
				this.hasgrabtextview.setVisibility(View.GONE);
				this.ordergrablayout.setVisibility(View.GONE);
				this.ordergrabgiveupbtn.setVisibility(View.GONE);
				this.orderlistview.setVisibility(View.VISIBLE);
				this.findViewById(R.id.order_for_driver_tip_textview).setVisibility(View.INVISIBLE);
				XmlPullParser pullParser = Xml.newPullParser();
				boolean isParserError = false;
				List<OrderTaxiForDriverOrderModel> ordertaxilist = new ArrayList<OrderTaxiForDriverOrderModel>();
				OrderTaxiForDriverOrderModel orderModel = null;
				try {
					pullParser.setInput(new ByteArrayInputStream(
							result.getBytes()), "UTF-8");
					int eventType = pullParser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT
							&& !isParserError) {
						String tagName = pullParser.getName();
						switch (eventType) {
						case XmlPullParser.START_TAG:
							// Tag names are case-sensitive. Here each order is wrapped in
							// "ReserveTaxi", while the task branch looks for "reserveTaxi".
							if ("ReserveTaxi".equals(tagName)) {
								orderModel = new OrderTaxiForDriverOrderModel();
							} else if ("reserveID".equals(tagName)) {
								orderModel.setReserveId(pullParser.nextText());
							} else if ("riderID".equals(tagName)) {
								orderModel.setRiderID(pullParser
										.nextText());
							} else if ("reserveTime".equals(tagName)) {
								orderModel.setReserveTime(pullParser
										.nextText());
							} else if ("fromAddress".equals(tagName)) {
								orderModel.setFromAddress(pullParser.nextText());
							} else if ("toAddress".equals(tagName)) {
								orderModel.setToAddress(pullParser.nextText());
							} else if ("startLongitude".equals(tagName)) {
								orderModel.setStartLongitude(pullParser
										.nextText());
							} else if ("startLatitude".equals(tagName)) {
								orderModel.setStartLatitude(pullParser
										.nextText());
							} else if ("endLongitude".equals(tagName)) {
								orderModel.setEndLongitude(pullParser.nextText());
							} else if ("endLatitude".equals(tagName)) {
								orderModel.setEndLatitude(pullParser.nextText());
							} else if ("intentionPrice".equals(tagName)) {
								// With several orders, the price of the last parsed order ends up
								// in ordermoney and so in the subtitle.
								ordermoney = pullParser.nextText();
								orderModel.setIntentionPrice(ordermoney);
							} else if ("status".equals(tagName)) {
								orderModel.setStatus(pullParser.nextText());
							} else if ("riderFirstName".equals(tagName)) {
								orderModel.setRiderFirstName(pullParser
										.nextText());
							} else if ("riderLastName".equals(tagName)) {
								orderModel.setRiderLastName(pullParser
										.nextText());
							} else if ("riderPhone".equals(tagName)) {
								orderModel.setRiderPhone(pullParser
										.nextText());
							} else if ("riderPhoto".equals(tagName)) {
								orderModel.setRiderPhoto(pullParser.nextText());
							} else if ("publishTime".equals(tagName)) {
								orderModel.setPublishTime(pullParser.nextText());
							} else if ("notes".equals(tagName)) {
								orderModel.setRiderNotes(pullParser.nextText());
							} else if ("reserveCommission".equals(tagName)) {
								// As with the price, the last reserveCommission in the reply is
								// the one shown.
								tip = pullParser.nextText();
							}
							break;
						case XmlPullParser.END_TAG:
							if ("ReserveTaxi".equals(tagName)) {
								// An order is added only when its closing tag is reached, so an
								// order cut off by a parse error is dropped.
								ordertaxilist.add(orderModel);
							}
							break;
						}
						eventType = pullParser.next();
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
				// A new adapter is built for each reply and given this activity.
				// notifyDataSetChanged at the end runs after orderList holds the new list.
				this.listAdapter = new OrderTaxiForDriverListAdapter();
				this.listAdapter.setListActivity(this);
				orderlistview.setAdapter(listAdapter);
				this.orderList = ordertaxilist;
				// An empty result, including one where parsing failed before any order closed,
				// shows the no-appointment view.
				if (this.orderList.size() < 1) {
					this.findViewById(R.id.order_taxi_for_driver_has_no_appoint).setVisibility(View.VISIBLE);
				}else {
					this.findViewById(R.id.order_taxi_for_driver_has_no_appoint).setVisibility(View.INVISIBLE);
				}
				this.listAdapter.notifyDataSetChanged();
			}
			// Once shown with a commission, the tips view is not hidden again by this method.
			if(!StringUtil.isEmpty(tip)) {
				this.findViewById(R.id.order_for_driver_tips_textview).setVisibility(View.VISIBLE);
				((TextView)this.findViewById(R.id.order_for_driver_tips_textview)).setText(String.format(getResources().getString(R.string.order_taxi_for_driver_list_tip_text_string), tip));
			}
			// Runs for every list-event reply, even one that matches neither marker, in which case
			// the subtitle uses the "30" default.
			this.findViewById(R.id.order_for_driver_subtitle_textview).setVisibility(View.VISIBLE);
			((TextView)this.findViewById(R.id.order_for_driver_subtitle_textview)).setText(String.format(getResources().getString(R.string.order_taxi_for_driver_list_subtitle), ordermoney));
		}else if(requestEvent.equals("DriverGrabOrderTask")) {
			// Grab results are checked in the order shown. The success marker, the taskID field
			// name, is tested only after the "in progress", "taken by another driver" and
			// system-error codes. A reply matching none of the markers shows nothing.
			if(result.indexOf("reservetaxi.driver.order.inprogress") > 0) {
				this.showProgressDialogWithMessage(R.string.prompt,
						R.string.order_taxi_for_driver_self_have_grab_order);
				this.refresh();
			}else if(result.indexOf("reservetaxi.accept.order.failed") > 0) {
				this.showMessage(R.string.order_taxi_for_driver_have_grab_by_other, 1);
				this.refresh();
			}else if(result.indexOf("global.system.error") > 0) {
				this.showMessage(R.string.request_time_out_or_system_error, 1);
			}else if(result.indexOf("<fieldName>taskID</fieldName>") > 0) {
				this.showMessage(R.string.order_taxi_for_driver_grab_success, 1);
				// After a successful grab, the rider's phone saved by clickGrabOrder is dialled.
				this.callToTarget(this.graborderphone);
			}else if(result.indexOf("global.account.balance.lack") > 0) {
				this.showMessage(R.string.real_time_taxi_new_dispatch_grabed_error_no_remaining, 1);
			}
		}else if(requestEvent.equals("DriverCancelConfirmedOrderTask")) {
			// On forced-cancel success, the rider is called using the task's phone. This branch
			// does not reload the list.
			if(result.indexOf("global.success") > 0) {
				this.showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_cancel_order_request_success_tip);
				this.callToTarget(this.taskModel.getRiderPhone());
			}else if(result.indexOf("reservetaxi.task.inprogress") > 0){
				this.showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_cancel_order_out_rang_tip);
				this.refresh();
			}else {
				this.showMessage(R.string.grabed_order_cancel_order_request_fail_tip, 1);
			}
		}else if(requestEvent.equals("DriverConfirmOrderTask")) {
			if(result.indexOf("global.success") > 0) {
				this.showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_confirm_order_request_success_tip);
				this.refresh();
			}else if(result.indexOf("reservetaxi.task.canceled") > 0){
				this.showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_confirm_order_request_rider_cancel_tip);
				this.refresh();
			}else {
				this.showMessage(R.string.grabed_order_confirm_order_request_fail_tip, 1);
				// After a failed confirm, the yes/no dialog is shown again so the driver can
				// retry.
				this.buildcallbackdialog();
			}
		}else if(requestEvent.equals("DriverReportWrongNumberTask")) {
			if(result.indexOf("global.success") > 0) {
				this.showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_wrong_number_request_success_tip);
				this.refresh();
			}else {
				this.showMessage(R.string.grabed_order_wrong_number_request_fail_tip, 1);
				// After a failed report, the fail dialog is rebuilt so the driver can pick another
				// option.
				this.buildcallbackfaildialog();
			}
		}else if(requestEvent.equals("DriverPeportWrongInfoTask")) {
			if(result.indexOf("global.success") > 0) {
				this.showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_wrong_info_request_success_tip);
				this.refresh();
			}else {
				this.showMessage(R.string.grabed_order_wrong_info_request_fail_tip, 1);
				this.buildcallbackfaildialog();
			}
		}else if(requestEvent.equals("DriverCancelOrderTask")) {
			if(result.indexOf("global.success") > 0) {
				this.showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_cancel_order_request_success_tip);
				this.refresh();
			}else if(result.indexOf("reservetaxi.task.inprogress") > 0){
				this.showProgressDialogWithMessageCancelable(R.string.prompt,
						R.string.grabed_order_cancel_order_out_rang_tip);
				this.refresh();
			}else {
				this.showMessage(R.string.grabed_order_cancel_order_request_fail_tip, 1);
				// A failed plain cancel likewise returns to the fail dialog.
				this.buildcallbackfaildialog();
			}
		}
	}

	
	/**
	 * Builds the yes/no dialog asking whether the rider was reached. Yes leads to
	 * sendConfirmorderRequest, and no opens buildcallbackfaildialog.
	 */
	private void buildcallbackdialog() {
		if (this.callbackdialog != null && this.callbackdialog.isShowing()) {
			this.callbackdialog.dismiss();
		}
		this.callbackdialog = new Dialog(this,
				R.style.FullHeightDialog);
		this.callbackdialog.setContentView(R.layout.offline_carpool_callup_back);
		this.callbacktitle = (TextView) this.callbackdialog.findViewById(R.id.callup_back_title);
		this.callbacktitle.setText(R.string.order_call_back_title);
		this.callsuccess = (Button) this.callbackdialog.findViewById(R.id.callup_back_success_btn);
		this.callfail = (Button) this.callbackdialog.findViewById(R.id.callup_back_fail_btn);
		this.callsuccess.setText(R.string.yes_button_label);
		this.callfail.setText(R.string.no_button_label);
		this.callsuccess.setOnClickListener(this);
		this.callsuccess.setOnTouchListener(this);
		this.callfail.setOnClickListener(this);
		this.callfail.setOnTouchListener(this);
		// Not cancelable, so back presses and outside touches do not close it. Only its buttons
		// move the flow forward.
		this.callbackdialog.setCancelable(false);
		this.callbackdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the search key. Returning false lets every other key take its default
				// handling.
				if(KeyEvent.KEYCODE_SEARCH == keyCode) {
					return true;
				}
				return false;
			}
		});
		this.callbackdialog.show();
	}
	
	/**
	 * Builds the dialog of reasons the call failed. The first button sends a plain cancel, the
	 * second reports wrong info and the third reports a wrong number.
	 */
	private void buildcallbackfaildialog() {
		if (this.callbackdialog != null && this.callbackdialog.isShowing()) {
			this.callbackdialog.dismiss();
		}
		this.callbackdialog = new Dialog(this,
				R.style.FullHeightDialog);
		this.callbackdialog.setContentView(R.layout.offline_carpool_callup_back_fail);
		this.callbacktitle = (TextView) this.callbackdialog.findViewById(R.id.callup_back_fail_title);
		this.callbacktitle.setText(R.string.order_call_back_fail_title);
		this.consultfail = (Button) this.callbackdialog.findViewById(R.id.callup_back_fail_btn_1);
		this.consultfail.setText(R.string.offline_carpool_callup_back_fail_1_1);
		this.invalidinfo = (Button) this.callbackdialog.findViewById(R.id.callup_back_fail_btn_2);
		this.invalidinfo.setText(R.string.order_call_back_fail_invalid_info);
		// This button's text comes from the layout, since only the other two are relabelled here.
		this.wrongphone = (Button) this.callbackdialog.findViewById(R.id.callup_back_fail_btn_3);
		this.consultfail.setOnClickListener(this);
		this.invalidinfo.setOnClickListener(this);
		this.wrongphone.setOnClickListener(this);
		this.consultfail.setOnTouchListener(this);
		this.invalidinfo.setOnTouchListener(this);
		this.wrongphone.setOnTouchListener(this);
		this.callbackdialog.setCancelable(false);
		this.callbackdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(KeyEvent.KEYCODE_SEARCH == keyCode) {
					return true;
				}
				return false;
			}
		});
		this.callbackdialog.show();
	}
	
	
	/**
	 * Any request failure only hides progress and shows the generic error. Nothing is retried and
	 * the list is not reloaded.
	 */
	@Override
	public void requestFail(String requestEvent) {
		this.hiddenProgressDialog();
		this.showTimeoutOrSystemError();
	}
	
	
	/**
	 * Routes by view type, then by reference equality with the stored fields. ImageButton is not a
	 * subclass of Button, so the two groups never overlap.
	 */
	@Override
	public void onClick(View view) {
		if(view instanceof Button) {
			Button btn = (Button)view;
			if (this.ordergrabgiveupbtn == btn) {
				this.isCancelConfirmedOrder();
			}else if(this.ordergrabdetailbtn == btn) {
				this.intentdetailinmap();
			}else if(this.callsuccess == btn) {
				// Each dialog button dismisses the shared dialog before the next request or dialog
				// starts.
				this.callbackdialog.dismiss();
				this.sendConfirmorderRequest();
			}else if(this.callfail == btn) {
				this.callbackdialog.dismiss();
				this.buildcallbackfaildialog();
			}else if(this.consultfail == btn) {
				this.callbackdialog.dismiss();
				this.sendCancleOrderRequest();
			}else if(this.invalidinfo == btn) {
				this.callbackdialog.dismiss();
				this.sendWrongInfoRequest();
			}else if(this.wrongphone == btn) {
				this.callbackdialog.dismiss();
				this.sendWrongNumberRequest();
			}
		}else if(view instanceof ImageButton) {
			ImageButton btn = (ImageButton)view;
			if(this.backbtn == btn) {
				this.finish();
			}else if(this.refreshbtn == btn) {
				this.sendGetorderorlistRequest();
			}else if(this.ordergrabcall == btn) {
				// This is the one task action that checks taskModel for null before using it.
				if (this.taskModel != null)
					callToTarget(this.taskModel.getRiderPhone());
			}
		}
	}

	/**
	 * Asks for confirmation before the forced cancel. Yes sends the request and no just closes the
	 * dialog.
	 */
	private void isCancelConfirmedOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.grabed_order_cancel_confirmed_order_request_alert_tip);
		builder.setNegativeButton(R.string.no_button_label, new DialogInterface.OnClickListener() {   
			               
			@Override   
			public void onClick(DialogInterface dialog, int which) {   
				dialog.dismiss();   
			}   
			});
		builder.setPositiveButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {   
	         
			@Override   
			public void onClick(DialogInterface dialog, int which) {
				OrderTaxiForDriverListActivity.this.sendCancelConfirmedOrderRequest();
				dialog.dismiss();   
			}   
			});

		AlertDialog alert = builder.create();   
		alert.show();
	}
	
	private void intentdetailinmap() {
		Intent intent = new Intent(this.getApplicationContext(), OrderTaxiForDriverMapDetailActivity.class);
		// true marks this as the driver's own task. onItemClick opens the same screen with false
		// for an open order.
		intent.putExtra("KEY_HAS_TASK", true);
		intent.putExtra("KEY_ORDER_ID", this.taskModel.getReserveTaxiReserveID());
		intent.putExtra("KEY_FROM_ADDRESS", this.taskModel.getReserveTaxiFromAddress());
		intent.putExtra("KEY_TO_ADDRESS", this.taskModel.getReserveTaxiToAddress());
		intent.putExtra("KEY_START_TIME", this.taskModel.getReserveTaxiReserveTime());
		// Coordinates arrive as strings from the XML and are converted with
		// SymeZaUtil.stringToDouble before being passed on.
		intent.putExtra("KEY_START_LATITUDE", SymeZaUtil.stringToDouble(this.taskModel.getReserveTaxiStartLatitude()));
		intent.putExtra("KEY_START_LONGITUDE", SymeZaUtil.stringToDouble(this.taskModel.getReserveTaxiStartLongitude()));
		intent.putExtra("KEY_END_LATITUDE", SymeZaUtil.stringToDouble(this.taskModel.getReserveTaxiEndLatitude()));
		intent.putExtra("KEY_END_LONGITUDE", SymeZaUtil.stringToDouble(this.taskModel.getReserveTaxiEndLongitude()));
		intent.putExtra("KEY_FIRST_NAME", this.taskModel.getRiderFirstName());
		intent.putExtra("KEY_LAST_NAME", this.taskModel.getRiderLastName());
		intent.putExtra("KEY_RIDER_PHONE", this.taskModel.getRiderPhone());
		intent.putExtra("KEY_RIDER_NOTES", this.taskModel.getReserveTaxiNotes());
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity in the task and clears the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}


	/**
	 * Both actions are handled the same way: a progress prompt followed by refresh. The receiver
	 * exists only between onResume and onPause, and onResume reloads anyway.
	 */
	public class SocketEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "Socket event : " + intent.getAction());
			}
			hiddenProgressDialog();
			String event = intent.getAction();
			if(EVENT_RIDER_CREATE_ORDER.equals(event)) {
				OrderTaxiForDriverListActivity.this.showProgressDialogWithMessageCancelable(
						R.string.please_wait, R.string.get_arround_order_text);
				OrderTaxiForDriverListActivity.this.refresh();
			}else if(EVENT_RIDER_CANCEL_ORDER.equals(event)) {
				OrderTaxiForDriverListActivity.this.showProgressDialogWithMessageCancelable(
						R.string.please_wait, R.string.get_arround_order_text);
				OrderTaxiForDriverListActivity.this.refresh();
			}
			
		}
	}


	/**
	 * Only orders with status "0" open the detail screen. Empty lists, positions past the end,
	 * null entries and any other status are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(null == this.orderList || this.orderList.isEmpty()) {
			return;
		}
		int allsize = this.orderList.size();
		if(position >= allsize) {
			return;
		}
		OrderTaxiForDriverOrderModel model =this.orderList.get(position);
		if(model == null || !"0".equals(model.getStatus())) {
			return;
		}
		Intent intent = new Intent(this.getApplicationContext(), OrderTaxiForDriverMapDetailActivity.class);
		intent.putExtra("KEY_HAS_TASK", false);
		intent.putExtra("KEY_ORDER_ID", model.getReserveId());
		intent.putExtra("KEY_FROM_ADDRESS", model.getFromAddress());
		intent.putExtra("KEY_TO_ADDRESS", model.getToAddress());
		intent.putExtra("KEY_START_TIME", model.getReserveTime());
		intent.putExtra("KEY_START_LATITUDE", SymeZaUtil.stringToDouble(model.getStartLatitude()));
		intent.putExtra("KEY_START_LONGITUDE", SymeZaUtil.stringToDouble(model.getStartLongitude()));
		intent.putExtra("KEY_END_LATITUDE", SymeZaUtil.stringToDouble(model.getEndLatitude()));
		intent.putExtra("KEY_END_LONGITUDE", SymeZaUtil.stringToDouble(model.getEndLongitude()));
		intent.putExtra("KEY_FIRST_NAME", model.getRiderFirstName());
		intent.putExtra("KEY_LAST_NAME", model.getRiderLastName());
		intent.putExtra("KEY_RIDER_PHONE", model.getRiderPhone());
		intent.putExtra("KEY_RIDER_NOTES", model.getRiderNotes());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	/**
	 * Hides any showing progress dialog, then sends the list request, which shows its own loading
	 * prompt.
	 */
	private void refresh() {
		this.hiddenProgressDialog();
		this.sendGetorderorlistRequest();
	}


	/**
	 * Public accessors. A list set through setOrderList is replaced by the next list reply.
	 */
	public List<OrderTaxiForDriverOrderModel> getOrderList() {
		return orderList;
	}
	
	public void setOrderList(List<OrderTaxiForDriverOrderModel> orderList) {
		this.orderList = orderList;
	}
	
	/**
	 * Uses the same list and position guards as onItemClick, but does not check the order's
	 * status.
	 */
	public void clickGrabOrder(int position) {
		if(null == this.orderList || this.orderList.isEmpty()) {
			return;
		}
		int allsize = this.orderList.size();
		if(position >= allsize) {
			return;
		}
		OrderTaxiForDriverOrderModel model =this.orderList.get(position);
		if(model == null) {
			return;
		}
		// Stored before the dialog opens, because sendGrabRequest and the grab reply read these
		// fields later. A second call before yes is tapped overwrites them.
		this.graborderid=model.getReserveId();
		this.graborderphone=model.getRiderPhone();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.grab_order_remind_deetail);
		builder.setNegativeButton(R.string.no_button_label, new DialogInterface.OnClickListener() {   
					               
					@Override   
					public void onClick(DialogInterface dialog, int which) {   
						// cancel closes the dialog. No cancel listener is set, so it behaves like
						// dismiss here.
						dialog.cancel();   
					}   
					});
		builder.setPositiveButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {   
			         
					@Override   
					public void onClick(DialogInterface dialog, int which) {   
						OrderTaxiForDriverListActivity.this.sendGrabRequest();
						dialog.cancel();   
					}   
					});

		AlertDialog alert = builder.create();   
		alert.show();
	}
	
	
}
