/*
 * Collects a traffic report (a jam, an accident or a road closure), posts it to the server and
 * then offers to share it by SMS. onCreate reads the type extra to reveal the matching section and
 * starts a reverse geocode of the user's stored position; the geocode callback pre-fills the
 * address box. Option taps store direction, lane and severity codes in fields and redraw the check
 * images. Send validates the lengths and posts a form map through AddTrafficEventTask.
 * requestFinished looks for marker strings in the reply, flags the event list for reload and shows
 * the share prompt.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.contacts.ShowContactsActivity;

import java.util.HashMap;
import java.util.Map;

public class EventAddTrafficActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate, MKSearchListener {

	/**
	 * ADD_TRAFFIC_TYPE is the Intent extra key. The three values after it choose which section
	 * onCreate shows and which eventType sendAddEventRequest sends.
	 */
	public static final String ADD_TRAFFIC_TYPE = "addtraffictype";
	public static final String TRAFFIC_JAM_TYPE = "traffic_jam";
	public static final String ACCIDENGT_TYPE = "accident";
	public static final String ROAD_CLOSED_TYPE = "roadclosed";

	private Button backbtn;
	private TextView titletext;
	private TextView thirdtitletext;
	private EditText roadclosededit;
	
	private EditText addressedit;
	private Button northsouthbtn;
	private Button southnorthbtn;
	private Button eastwestbtn;
	private Button westeastbtn;
	private Button allbtn;
	private ImageView northsouthimg;
	private ImageView southnorthimg;
	private ImageView eastwestimg;
	private ImageView westeastimg;
	private ImageView allimg;
	
	private RelativeLayout directionlayout1;
	private RelativeLayout directionlayout2;

	private LinearLayout trafficlayout;
	private Button smalltimebtn;
	private Button middletimebtn;
	private Button largetimebtn;
	private ImageView smalltimeimg;
	private ImageView middletimeimg;
	private ImageView largetimeimg;

	private LinearLayout accidentlayout;
	private Button leftroadbtn;
	private Button straightbtn;
	private Button rightroadbtn;
	private ImageView leftroadimg;
	private ImageView straightimg;
	private ImageView rightroadimg;
	
	private Button sendbtn;
	
	private MKSearch mSearch;

	/**
	 * Overwritten in onCreate by the extra. Every later branch compares it with the three type
	 * constants, so a type-specific field is sent only when it matches one of them.
	 */
	private String intenttype = TRAFFIC_JAM_TYPE;
	/**
	 * Selection state that is also sent as request values. direction is NS, SN, EW, WE or ALL; way
	 * is the lane L, M or R; time is the jam severity 1 to 3. The defaults mark the first option
	 * in each group.
	 */
	private String direction = "NS";
	private String way = "L";
	private String time = "1";
	
	/**
	 * Trimmed address, captured only when Send passes validation and reused later in the share
	 * text.
	 */
	private String addressMes = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One layout serves all three types; the branches below make the type's own section
		// visible.
		setContentView(R.layout.event_add_road_closed_view);

		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		titletext = (TextView) findViewById(R.id.header_item_title_text);
		addressedit = (EditText) findViewById(R.id.event_edit_address_bottom_edittext);

		northsouthbtn = (Button)findViewById(R.id.direction_north_south_button);
		southnorthbtn = (Button)findViewById(R.id.direction_south_north_button);
		eastwestbtn = (Button)findViewById(R.id.direction_east_west_button);
		westeastbtn = (Button)findViewById(R.id.direction_west_east_button);
		allbtn = (Button)findViewById(R.id.direction_all_button);
		northsouthimg = (ImageView)findViewById(R.id.direction_north_south_selected_image);
		southnorthimg = (ImageView)findViewById(R.id.direction_south_north_selected_image);
		eastwestimg = (ImageView)findViewById(R.id.direction_east_west_selected_image);
		westeastimg = (ImageView)findViewById(R.id.direction_west_east_selected_image);
		allimg = (ImageView)findViewById(R.id.direction_all_selected_image);
		
		leftroadbtn = (Button)findViewById(R.id.add_accident_layout_1_button);
		straightbtn = (Button)findViewById(R.id.add_accident_layout_2_button);
		rightroadbtn = (Button)findViewById(R.id.add_accident_layout_3_button);
		leftroadimg = (ImageView)findViewById(R.id.add_accident_layout_1_image);
		straightimg = (ImageView)findViewById(R.id.add_accident_layout_2_image);
		rightroadimg = (ImageView)findViewById(R.id.add_accident_layout_3_image);
		smalltimebtn = (Button)findViewById(R.id.add_traffic_jam_layout_1_button);
		middletimebtn = (Button)findViewById(R.id.add_traffic_jam_layout_2_button);
		largetimebtn = (Button)findViewById(R.id.add_traffic_jam_layout_3_button);
		smalltimeimg = (ImageView)findViewById(R.id.add_traffic_jam_layout_1_image);
		middletimeimg = (ImageView)findViewById(R.id.add_traffic_jam_layout_2_image);
		largetimeimg = (ImageView)findViewById(R.id.add_traffic_jam_layout_3_image);
		
		sendbtn = (Button)findViewById(R.id.event_traffic_send_button);
		
		backbtn.setOnClickListener(this);
		northsouthbtn.setOnClickListener(this);
		southnorthbtn.setOnClickListener(this);
		eastwestbtn.setOnClickListener(this);
		westeastbtn.setOnClickListener(this);
		allbtn.setOnClickListener(this);
		
		leftroadbtn.setOnClickListener(this);
		straightbtn.setOnClickListener(this);
		rightroadbtn.setOnClickListener(this);
		smalltimebtn.setOnClickListener(this);
		middletimebtn.setOnClickListener(this);
		largetimebtn.setOnClickListener(this);
		
		sendbtn.setOnClickListener(this);
		
		trafficlayout = (LinearLayout)findViewById(R.id.add_traffic_jam_layout);
		accidentlayout = (LinearLayout)findViewById(R.id.add_accident_layout);
		roadclosededit = (EditText)findViewById(R.id.add_road_closed_edittext);
		directionlayout1 = (RelativeLayout)findViewById(R.id.select_direction_layout_1);
		directionlayout2 = (RelativeLayout)findViewById(R.id.select_direction_layout_2);
		thirdtitletext = (TextView) findViewById(R.id.event_add_traffic_view_text_3);
		
		// The extra must be present, since equals is called on it directly below.
		intenttype = getIntent().getStringExtra(ADD_TRAFFIC_TYPE);
		
		if(intenttype.equals(TRAFFIC_JAM_TYPE)){
			titletext.setText(R.string.event_add_main_traffic_jam_text);
			trafficlayout.setVisibility(View.VISIBLE);
			thirdtitletext.setText(R.string.event_add_jam_title);
		}else if(intenttype.equals(ACCIDENGT_TYPE)){
			titletext.setText(R.string.event_add_main_accident_text);
			accidentlayout.setVisibility(View.VISIBLE);
			thirdtitletext.setText(R.string.event_add_way_title);
		}else if(intenttype.equals(ROAD_CLOSED_TYPE)){
			titletext.setText(R.string.event_add_main_road_closed_text);
			roadclosededit.setVisibility(View.VISIBLE);
			// Road closures show the second direction row and give the first row the v2topwhite
			// background.
			directionlayout1.setBackgroundResource(R.drawable.v2topwhite);
			directionlayout2.setVisibility(View.VISIBLE);
			thirdtitletext.setText(R.string.event_add_notes_title);
		}
		// Geocoding starts first. The three set calls then paint the default selections, so one
		// marker per group shows before any tap.
		getMyCurrentPosition();
		setdirection();
		setway();
		settime();
	}

	// 根据当前坐标，获取当前城市和详细地址
	private void getMyCurrentPosition() {
		// Without a map manager, geocoding is skipped silently and the address must be typed by
		// hand.
		if (((SymeZaApplication) getApplication()).getmBMapMager() != null) {
			// mSearch is created once but re-initialised with this activity as listener, so the
			// answer arrives in onGetAddrResult.
			if (mSearch == null) {
				mSearch = new MKSearch();
			}
			mSearch.init(((SymeZaApplication) getApplication())
					.getmBMapMager(), this);
			// This cancelable progress dialog stays up until onGetAddrResult hides it.
			showProgressDialogWithMessageCancelable(R.string.please_wait,
					R.string.event_get_my_position);
			// The map API takes integer microdegrees. A latitude of 31.35 becomes 31350000.0, and
			// intValue drops any fraction.
			Double lati = SymeZaUtil.userModel.getMyLatitude() * 1E6;
			Double longi = SymeZaUtil.userModel.getMyLongitude() * 1E6;
			GeoPoint point = new GeoPoint(lati.intValue(), longi.intValue());
			mSearch.reverseGeocode(point);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {
				finish();
			} else if (sendbtn == b) {
				// Checks run in order and stop at the first failure: a blank address after
				// trimming, an address over 30 characters counted before trimming, then notes over
				// 30 characters. The notes box is checked for every type, though it is only shown
				// for road closures.
				if(StringUtil.isEmpty(addressedit.getText().toString().trim())){
	    			showAlertWithMessage(R.string.event_add_address_alert_1);
	    		}else if(addressedit.getText().toString().length() > 30){
	    			showAlertWithMessage(R.string.event_add_address_alert);
	    		}else if(roadclosededit.getText().toString().length() > 30){
	    			showAlertWithMessage(R.string.event_add_notes_alert);
	    		}else{
	    			// Because addressMes is set only on a passing submit, the share text uses the
	    			// address that was actually sent.
	    			addressMes = addressedit.getText().toString().trim();
	    			sendAddEventRequest();
	    		}
			}else if(northsouthbtn == b){
				// Each option button stores its code and redraws its group. The code is read only
				// when Send builds the request.
				direction = "NS";
				setdirection();
			}else if(southnorthbtn == b){
				direction = "SN";
				setdirection();
			}else if(eastwestbtn == b){
				direction = "EW";
				setdirection();
			}else if(westeastbtn == b){
				direction = "WE";
				setdirection();
			}else if(allbtn == b){
				direction = "ALL";
				setdirection();
			}else if(leftroadbtn == b){
				way = "L";
				setway();
			}else if(straightbtn == b){
				way = "M";
				setway();
			}else if(rightroadbtn == b){
				way = "R";
				setway();
			}else if(smalltimebtn == b){
				time = "1";
				settime();
			}else if(middletimebtn == b){
				time = "2";
				settime();
			}else if(largetimebtn == b){
				time = "3";
				settime();
			}
		}
	}

	/**
	 * The progress dialog shown here is hidden by requestFinished or requestFail.
	 */
	private void sendAddEventRequest(){
		showProgressDialogWithMessage(R.string.prompt, R.string.event_add_on);
		String url = SymeZaUtil.getFullUrl("/mobileapp/addEvent.do");
		
		Map<String, String> map = new HashMap<String, String>();
		// These fields are common to every type. Latitude and longitude are sent as plain decimal
		// strings, not as the microdegree integers used for geocoding.
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("category", "2");
		map.put("location", addressMes);
		map.put("latitude", ""+SymeZaUtil.userModel.getMyLatitude());
		map.put("longitude", ""+SymeZaUtil.userModel.getMyLongitude());
		map.put("direction", direction);
		// Each type adds its eventType code (jam 3, accident 4, road closed 2) plus one detail:
		// jamsSeverity, trafficLane or notes.
		if(intenttype.equals(TRAFFIC_JAM_TYPE)){
			map.put("eventType", "3");
			map.put("jamsSeverity", time);
		}else if(intenttype.equals(ACCIDENGT_TYPE)){
			map.put("eventType", "4");
			map.put("trafficLane", way);
		}else if(intenttype.equals(ROAD_CLOSED_TYPE)){
			map.put("eventType", "2");
			map.put("notes",roadclosededit.getText().toString());
		}
		AddTrafficEventTask task = new AddTrafficEventTask(url, map,
				AddTrafficEventTask.REQUEST_EVENT);
		// The delegate routes the reply back to requestFinished or requestFail here. REQUEST_EVENT
		// is the tag that requestFinished compares.
		task.delegate = this;
		task.execute("");
	}
	
	/**
	 * Hides all five direction markers, then shows the one matching direction. A known code leaves
	 * exactly one visible; any other value leaves none.
	 */
	private void setdirection(){
		northsouthimg.setVisibility(View.INVISIBLE);
		southnorthimg.setVisibility(View.INVISIBLE);
		eastwestimg.setVisibility(View.INVISIBLE);
		westeastimg.setVisibility(View.INVISIBLE);
		allimg.setVisibility(View.INVISIBLE);
		if(direction.equals("NS")){
			northsouthimg.setVisibility(View.VISIBLE);
		}else if(direction.equals("SN")){
			southnorthimg.setVisibility(View.VISIBLE);
		}else if(direction.equals("EW")){
			eastwestimg.setVisibility(View.VISIBLE);
		}else if(direction.equals("WE")){
			westeastimg.setVisibility(View.VISIBLE);
		}else if(direction.equals("ALL")){
			allimg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same hide-then-show pattern for the three accident lane markers.
	 */
	private void setway(){
		rightroadimg.setVisibility(View.INVISIBLE);
		straightimg.setVisibility(View.INVISIBLE);
		leftroadimg.setVisibility(View.INVISIBLE);
		if(way.equals("L")){
			leftroadimg.setVisibility(View.VISIBLE);
		}else if(way.equals("M")){
			straightimg.setVisibility(View.VISIBLE);
		}else if(way.equals("R")){
			rightroadimg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same hide-then-show pattern for the three jam severity markers, 1 for small through 3 for
	 * large.
	 */
	private void settime(){
		smalltimeimg.setVisibility(View.INVISIBLE);
		middletimeimg.setVisibility(View.INVISIBLE);
		largetimeimg.setVisibility(View.INVISIBLE);
		if(time.equals("1")){
			smalltimeimg.setVisibility(View.VISIBLE);
		}else if(time.equals("2")){
			middletimeimg.setVisibility(View.VISIBLE);
		}else if(time.equals("3")){
			largetimeimg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 请求成功，处理请求返回的结果
	 */
	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if (requestEvent.equals(AddTrafficEventTask.REQUEST_EVENT)) {
			// indexOf > 0 counts a marker only when it starts after the first character of the
			// reply. A reply with none of the three markers just closes the progress dialog.
			if(result.indexOf("global.success") > 0){
				showMessage(R.string.event_add_success,Toast.LENGTH_SHORT);
				// The static flags and the "event_action" broadcast tell the event list to reload,
				// with currenttype set to 1.
				EventListviewActivity.haschange = true;
				EventListviewActivity.currenttype = 1;
				Intent intent = new Intent("event_action");
				sendBroadcast(intent);
				// Both prompt buttons end this screen. The positive button first builds a share
				// text from the event type and the sent address.
				new AlertDialog.Builder(EventAddTrafficActivity.this).setTitle(
						R.string.prompt).setMessage(
						R.string.recommend_event_alert_mes).setPositiveButton(
						R.string.recommend_event_alert_yes_button_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								if(intenttype.equals(TRAFFIC_JAM_TYPE)){
									// The text is handed over through the static
									// ShowContactsActivity.smsMes field rather than an Intent
									// extra, so it is set before that activity starts.
									ShowContactsActivity.smsMes = "我发布了堵车路段："+ addressMes +" 乐搭不仅是最强大领先的打车软件，司机之间还可以分享实时路况和生意  下载网址www.taxiapp.example";
								}else if(intenttype.equals(ACCIDENGT_TYPE)){
									ShowContactsActivity.smsMes = "我发布了事故/车辆障碍："+ addressMes +" 乐搭不仅是最强大领先的打车软件，司机之间还可以分享实时路况和生意  下载网址www.taxiapp.example";
								}else if(intenttype.equals(ROAD_CLOSED_TYPE)){
									// For road closures, the notes text is appended straight after
									// the address with no separator.
									ShowContactsActivity.smsMes = "我发布了封道："+ addressMes + roadclosededit.getText().toString() +" 乐搭不仅是最强大领先的打车软件，司机之间还可以分享实时路况和生意  下载网址www.taxiapp.example";
								}
								startActivity(new Intent(
										getApplicationContext(),
										ShowContactsActivity.class));
								EventAddTrafficActivity.this.finish();
							}
						}).setNegativeButton(
						R.string.recommend_event_alert_no_button_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								EventAddTrafficActivity.this.finish();
							}
						}).create().show();
			}else if(result.indexOf("event.over.frequency") > 0){
				// The event.over.frequency marker gets its own alert; global.failed falls back to
				// the generic error.
				showAlertWithMessage(R.string.event_add_failed_over);
			}else if(result.indexOf("global.failed") > 0){
				showTimeoutOrSystemError();
			}
		}
	}

	/**
	 * 请求失败调用
	 */
	@Override
	public void requestFail(String requestEvent) {
		// Ignores requestEvent and shows the same generic error whichever task failed.
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

	/**
	 * MKSearchListener后工会返回请求，获取当前位置信息，城市，详细地址等。
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo addrInfo, int errorCode) {
		hiddenProgressDialog();
		// The progress dialog is hidden first in every case. A nonzero errorCode or a null
		// addrInfo leaves the address box unchanged.
		if (errorCode == 0) {
			if (addrInfo != null) {
				try {
					String result = addrInfo.strAddr;
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "My address : " + result);
					}
					if (!StringUtil.isEmpty(result)) {
						// Keeps the text after the first character of the province_flag string. If
						// the flag starts at index 2, text from index 3 on is kept; if it is
						// absent, indexOf gives -1 and substring(0) keeps the whole address.
						String s = result.substring(result.indexOf(getResources().getString(R.string.province_flag))+1);
						addressedit.setText(s);
					}
				} catch (Exception e) {
					// Any exception while parsing is logged, and the address box stays as it was.
					Log.e(TAG, "get my address error : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * These callbacks are required by MKSearchListener. The only search this screen starts is
	 * reverseGeocode, so they are left empty.
	 */
	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

	}

	@Override
	public void onGetRGCShareUrlResult(String arg0, int arg1) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

	}

}
