/*
 * Shows one traffic event, fetched by the ID in the launching intent, and lets the user change its
 * status, praise it, see it on a map or share it. onCreate binds the views and starts the fetch.
 * Each request method shows a progress dialog, sends the user key and event ID, and registers this
 * activity as the delegate. requestFinished then branches on the request tag: it parses the event
 * XML into model and fills the views, or it reacts to a status change or a praise. State is shared
 * through the fields model, status and eventid, and through static fields of StaticUtil,
 * EventListviewActivity and ShowContactsActivity.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.ShowPositionActivity;
import com.symeza.symeza.cn_wuhuchuzuche.contacts.ShowContactsActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.model.RealtimeEventModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class EventStatusActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate , RemoteResourceManager.IImageLoadObserver{

	private Button backbtn = null;
	private TextView titletext = null;
	private ImageButton refreshbtn = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView text4 = null;
	private TextView text5 = null;
	private Button praiseBtn = null;
	private ImageView image = null;
	private Button statusclearbtn = null;
	private Button statusonbtn = null;
	private Button seeinmapbtn = null;
	private ImageView photo = null;
	private TextView personmes = null;
	private Button shareBtn = null;
	/**
	 * Read from the "ID" intent extra and sent as eventID with every request. If the extra is
	 * absent it is null, and null goes into each map.
	 */
	private String eventid = null;
	/**
	 * Set to "0" by the clear button or "1" by the on button just before changeEventRequest reads
	 * it, so it always holds the last button pressed.
	 */
	private String status = null;
	/**
	 * Null until the first fetch reply is parsed; the map and praise handlers check it before use.
	 */
	private RealtimeEventModel model = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_status_view);
		backbtn = (Button) findViewById(R.id.header_picitem_left_back_btn);
		backbtn.setVisibility(View.VISIBLE);
		findViewById(R.id.header_picitem_left_btn)
				.setVisibility(View.INVISIBLE);
		titletext = (TextView) findViewById(R.id.header_picitem_title_text);
		refreshbtn = (ImageButton) findViewById(R.id.header_picitem_right_pic_btn);
		text1 = (TextView) findViewById(R.id.event_status_text_1);
		text2 = (TextView) findViewById(R.id.event_status_text_2);
		text3 = (TextView) findViewById(R.id.event_status_text_3);
		text4 = (TextView) findViewById(R.id.event_status_text_4);
		text5 = (TextView) findViewById(R.id.event_status_praisenum);
		praiseBtn = (Button) findViewById(R.id.event_status_praise);
		image = (ImageView) findViewById(R.id.event_status_image);
		statusclearbtn = (Button) findViewById(R.id.event_status_clear_button);
		statusonbtn = (Button) findViewById(R.id.event_status_on_button);
		seeinmapbtn = (Button) findViewById(R.id.event_status_see_in_map);
		photo = (ImageView) findViewById(R.id.event_status_sub_person_photo);
		personmes = (TextView) findViewById(R.id.event_status_sub_person_mes);
		shareBtn = (Button)findViewById(R.id.event_status_share_button);
		shareBtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		refreshbtn.setOnClickListener(this);
		statusclearbtn.setOnClickListener(this);
		statusonbtn.setOnClickListener(this);
		seeinmapbtn.setOnClickListener(this);
		praiseBtn.setOnClickListener(this);
		// The ID must be read before getEventRequest, which sends it as eventID.
		eventid = getIntent().getStringExtra("ID");
		getEventRequest();
	}

	@Override
	public void onClick(View v) {
		// The check branches on view type first because the refresh control is an ImageButton,
		// which is not a Button subclass.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {
				finish();
			} else if (statusclearbtn == b) {
				status = "0";
				changeEventRequest();
			} else if (statusonbtn == b) {
				status = "1";
				changeEventRequest();
			} else if (seeinmapbtn == b && model != null) {
				// The position goes to ShowPositionActivity through shared static fields, not
				// intent extras, so all four fields must be set before startActivity.
				StaticUtil.showPositionLatitude = model.getLatitude();
				StaticUtil.showPositionLongitude = model.getLongitude();
				StaticUtil.showPositionOtherTitle = model.getLocation();
				StaticUtil.showType = 3;
				Intent intent = new Intent();
				intent.setClass(this, ShowPositionActivity.class);
				startActivity(intent);
			}else if(praiseBtn == b){
				sendPraiseRequest();
			}else if(shareBtn == b){
				// The share screen uses ShowContactsActivity.smsMes, which is only built after a
				// successful fetch in requestFinished.
				startActivity(new Intent(getApplicationContext(),ShowContactsActivity.class));
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (refreshbtn == ib) {
				getEventRequest();
			}
		}
	}

	/**
	 * The reply is tagged PraiseEventTask.REQUEST_EVENT, which is the value requestFinished
	 * matches to update the praise count.
	 */
	private void sendPraiseRequest(){
		showProgressDialogWithMessage(R.string.prompt,
				R.string.event_send_praise_mes);

		String url = SymeZaUtil
				.getFullUrl("/mobileapp/addEventPraise.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("eventID", eventid);

		PraiseEventTask task = new PraiseEventTask(url, map,
				PraiseEventTask.REQUEST_EVENT, false);
		task.delegate = this;
		task.execute("");
	}
	
	/**
	 * The tag "EventGetStatusTask" must match the string checked in requestFinished, or the reply
	 * is ignored.
	 */
	private void getEventRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.event_get_event_mes);

		String url = SymeZaUtil
				.getFullUrl("/mobileapp/showEventInfo.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("eventID", eventid);
		
		EventGetStatusTask task = new EventGetStatusTask(url, map,
		"EventGetStatusTask", false);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * This relies on status having been set by the caller; it is sent unchanged as the "status"
	 * parameter.
	 */
	private void changeEventRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.event_change_event_status);

		String url = SymeZaUtil
				.getFullUrl("/mobileapp/updateEventStatus.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("eventID", eventid);
		map.put("status", status);

		ChangeEventStatusTask task = new ChangeEventStatusTask(url, map,
				"ChangeEventStatusTask", false);
		task.delegate = this;
		task.execute("");
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();

		if (requestEvent.equals("EventGetStatusTask")) {
			// Failure is found by substring search before any parsing; a reply that has no marker
			// goes on to the XML parser.
			if (result.indexOf("global.failed") > 0) {
				showTimeoutOrSystemError();
			} else {
				XmlPullParser parser = Xml.newPullParser();
				// A fresh model per reply means that fields absent from this reply are not carried
				// over from an earlier refresh, because setters run only for tags that are
				// present.
				model = new RealtimeEventModel();
				boolean hasError = false;
				try {
					int event_type = 0;
					boolean in = false;
					String tagName = "";
					ByteArrayInputStream bin = new ByteArrayInputStream(
							result.getBytes());
					parser.setInput(bin, "UTF-8");
					event_type = parser.getEventType();
					// The loop ends at end of document or as soon as hasError is set.
					while (event_type != XmlPullParser.END_DOCUMENT
							&& hasError == false) {
						// getName is null for text and end events, so each comparison below puts
						// the literal first to avoid a NullPointerException.
						tagName = parser.getName();
						if (event_type == XmlPullParser.START_TAG) {
							// The first start tag must be Event. For example, a reply whose root
							// is <Error> sets hasError, and nothing is rendered.
							if (in == false) {
								if ("Event".equals(tagName)) {
									in = true;
								} else {
									hasError = true;
								}
								event_type = parser.next();
								continue;
							}

							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next() below moves past it. Tags that are not listed
							// here are skipped.
							if ("eventID".equals(tagName)) {
								model.setEventID(parser.nextText());
							} else if ("category"
									.equals(tagName)) {
								model.setCategory(parser.nextText());
							} else if ("userID".equals(tagName)) {
								model.setUserID(parser.nextText());
							} else if ("eventType"
									.equals(tagName)) {
								model.setEventType(parser.nextText());
							} else if ("eventTime"
									.equals(tagName)) {
								model.setEventTime(parser.nextText());
							} else if ("location"
									.equals(tagName)) {
								model.setLocation(parser.nextText());
							} else if ("direction"
									.equals(tagName)) {
								model.setDirection(parser.nextText());
							} else if ("jamsSeverity"
									.equals(tagName)) {
								model.setJamsSeverity(parser.nextText());
							} else if ("trafficLane"
									.equals(tagName)) {
								model.setTrafficLane(parser.nextText());
							} else if ("taxiRequirement"
									.equals(tagName)) {
								model.setTaxiRequirement(parser.nextText());
							} else if ("notes".equals(tagName)) {
								model.setNotes(parser.nextText());
							} else if ("distance"
									.equals(tagName)) {
								model.setDistance(parser.nextText());
							} else if ("userName"
									.equals(tagName)) {
								model.setUsername(parser.nextText());
							} else if ("photo".equals(tagName)) {
								model.setPhoto(parser.nextText());
							} else if ("latitude"
									.equals(tagName)) {
								// Numeric fields are parsed only when they are non-empty.
								// Malformed text throws, and the catch below turns that into
								// hasError.
								String v = parser.nextText();
								if (!StringUtil.isEmpty(v)) {
									model.setLatitude(Double.parseDouble(v));
								}
							} else if ("longitude"
									.equals(tagName)) {
								String v = parser.nextText();
								if (!StringUtil.isEmpty(v)) {
									model.setLongitude(Double.parseDouble(v));
								}
							} else if ("praiseNum"
									.equals(tagName)) {
								String v = parser.nextText();
								if (!StringUtil.isEmpty(v)) {
									model.setPraiseNum(Integer.parseInt(v));
								}
							}
						}
						event_type = parser.next();
					}
				} catch (Exception e) {
					hasError = true;
				}

				if (hasError == false) {
					// 地点|发布时间|事件描述
					String mes1 = "";
					String mes2 = model.getLocation();
					// Worked example: with eventTime "10:30" and distance "2.5", the text is
					// "10:30|", then the distance label, then distanceToKMOrMile(2.5), then "km".
					String mes3 = model.getEventTime() + "|"
							+ getResources().getString(R.string.event_distance_text)
							+ SymeZaUtil.distanceToKMOrMile(Double.parseDouble(model
								.getDistance()))+"km";
					String mes4 = model.getNotes();
					String mes5 = model.getPraiseNum()+"";
					// eventType "1" to "4" selects the title, icon, headline text and button
					// labels. Any other value leaves mes1 empty and those views unchanged.
					if ("1".equals(model.getEventType())) {
						// 有人打车
						titletext.setText(R.string.event_add_main_has_rider_text);
						image.setImageResource(R.drawable.event_has_rider);
						mes1 += getResources().getString(
								R.string.event_add_main_has_rider_text);
						// Only S, M and L append a size; any other requirement adds nothing to the
						// headline.
						if ("S".equals(model.getTaxiRequirement())) {
							mes1 += getResources().getString(
									R.string.event_taxi_need_small);
						} else if ("M".equals(model.getTaxiRequirement())) {
							mes1 += getResources().getString(
									R.string.event_taxi_need_middle);
						} else if ("L".equals(model.getTaxiRequirement())) {
							mes1 += getResources().getString(
									R.string.event_taxi_need_large);
						}
						statusonbtn
								.setText(R.string.event_work_on_button_text);
						statusclearbtn
								.setText(R.string.event_work_clear_button_text);
						// Only type 1 sets button backgrounds; the other branches leave them as
						// they already are.
						statusclearbtn
								.setBackgroundResource(R.drawable.v2graylongbtn);
						statusonbtn
								.setBackgroundResource(R.drawable.v2yellowlongbtn);
					} else if ("2".equals(model.getEventType())) {
						// 路封
						titletext
								.setText(R.string.event_add_main_road_closed_text);
						image.setImageResource(R.drawable.event_road_closed);
						mes1 += getResources().getString(
								R.string.event_add_main_road_closed_text)+" ";
						if ("NS".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_ns);
						} else if ("SN".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_sn);
						} else if ("EW".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_ew);
						} else if ("WE".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_we);
						} else if ("ALL".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_all_text)+" ";
						}
						mes1 += getResources().getString(
								R.string.event_direction_text);
						statusonbtn
								.setText(R.string.event_closed_on_button_text);
						statusclearbtn
								.setText(R.string.event_traffic_clear_button_text);
					} else if ("3".equals(model.getEventType())) {
						// 交通堵塞
						titletext.setText(R.string.event_add_main_road_closed_text);
						image.setImageResource(R.drawable.event_traffic_jam);
						// Severity "1" to "3" picks the jam duration text; other values skip
						// straight to the "time" and "jam" words.
						if ("1".equals(model.getJamsSeverity())) {
							mes1 += getResources().getString(
									R.string.event_traffic_jam_time_1);
						} else if ("2".equals(model.getJamsSeverity())) {
							mes1 += getResources().getString(
									R.string.event_traffic_jam_time_2);
						} else if ("3".equals(model.getJamsSeverity())) {
							mes1 += getResources().getString(
									R.string.event_traffic_jam_time_3);
						}
						mes1 += getResources().getString(
								R.string.event_time_text)
								+ getResources().getString(
										R.string.event_jam_text)+" ";
						if ("NS".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_ns);
						} else if ("SN".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_sn);
						} else if ("EW".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_ew);
						} else if ("WE".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_we);
						}
						mes1 += getResources().getString(
								R.string.event_direction_text);
						statusonbtn
								.setText(R.string.event_jam_on_button_text);
						statusclearbtn
								.setText(R.string.event_traffic_clear_button_text);
					} else if ("4".equals(model.getEventType())) {
						// 交通事件
						titletext.setText(R.string.event_add_main_accident_text);
						image.setImageResource(R.drawable.event_accident);
						mes1 += getResources().getString(
								R.string.event_add_main_accident_text)+" ";
						if ("NS".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_ns)+" ";
						} else if ("SN".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_sn)+" ";
						} else if ("EW".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_ew)+" ";
						} else if ("WE".equals(model.getDirection())) {
							mes1 += getResources().getString(
									R.string.event_direction_we)+" ";
						}
						// Only type 4 adds the lane: L, M or R.
						if("L".equals(model.getTrafficLane())){
							mes1 += getResources().getString(R.string.event_road_closed_way_left);
						}else if("M".equals(model.getTrafficLane())){
							mes1 += getResources().getString(R.string.event_road_closed_way_straight);
						}else if("R".equals(model.getTrafficLane())){
							mes1 += getResources().getString(R.string.event_road_closed_way_right);
						}
						statusonbtn
								.setText(R.string.event_accident_on_button_text);
						statusclearbtn
								.setText(R.string.event_traffic_clear_button_text);
					}

					text1.setText(mes1);
					text2.setText(mes2);
					text3.setText(mes3);
					text4.setText(mes4);
					text5.setText(mes5);
					// Empty notes hide their row instead of showing a blank line.
					if (StringUtil.isEmpty(mes4)) {
						text4.setVisibility(View.GONE);
					}
					// The event_person_mes string is used as a format pattern, with the poster's
					// username filled in.
					personmes.setText(String.format(getResources().getString(
							R.string.event_person_mes), model.getUsername()));

					// The photo is requested only when there is a URL. If request returns a bitmap
					// at once it is shown now; this activity is also passed as the observer, so a
					// later bitmap reaches onImageLoaded.
					if (!StringUtil.isEmpty(model.getPhoto())) {
						Bitmap mPhoto = null;
						mPhoto = RemoteResourceManager.getInstance().request(model.getPhoto().trim(),this,
						0, 0);
						if (mPhoto != null) {
							photo.setImageBitmap(mPhoto);
						}
					}
					//定义短信的内容
					ShowContactsActivity.smsMes = "分享给你一个事件: "+mes2+" "+model.getEventTime()+
							" "+mes1+" "+mes4+" 乐搭不仅是最强大领先的打车软件，司机之间还可以分享实时路况和生意  下载网址www.app-download.example";
				} else {
					showTimeoutOrSystemError();
				}

			}
		} else if (requestEvent.equals("ChangeEventStatusTask")) {
			// The markers are checked in this order. On success or cancel the list is flagged and
			// the screen closes. On over-distance the list is flagged but the screen stays open
			// with an alert. On failure an error is shown. Any other reply only hides the dialog.
			if (result.indexOf("global.success") > 0) {
				showMessage(R.string.event_status_change_success,
						0);
				// This static flag tells the event list that its data changed.
				EventListviewActivity.haschange = true;
				finish();
			}else if(result.indexOf("event.canceled")>0){
				//该事件已被清除，您可以继续发布相关事件
				showMessage(R.string.event_status_has_change,
						0);
				EventListviewActivity.haschange = true;
				finish(); 
			}else if(result.indexOf("event.over.distance")>0){
				showAlertWithMessage(R.string.event_status_over_distance);
				EventListviewActivity.haschange = true;
			}
			else if (result.indexOf("global.failed") > 0) {
				showTimeoutOrSystemError();
			}
		}else if(requestEvent.equals(PraiseEventTask.REQUEST_EVENT)){
			// Any reply without the failure marker counts as a praise. The shown count is the
			// parsed count plus one; for example, praiseNum 4 shows "5".
			if (result.indexOf("global.failed") <= 0) {
				if (model != null) {
					String s = (model.getPraiseNum()+1)+"";
					text5.setText(s);
				}
				EventListviewActivity.haschange = true;
			}
		}

	}

	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();

		showTimeoutOrSystemError();
	}
	@Override
	public void onImageLoaded(String key, Bitmap bitmap) {
		if (bitmap != null && !StringUtil.isEmpty(model.getPhoto())) {
			if (bitmap != null) {
				photo.setImageBitmap(bitmap);
			}
		}
	}
}
