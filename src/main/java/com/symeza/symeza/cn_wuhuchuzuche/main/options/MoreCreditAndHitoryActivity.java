/*
 * Loads the user's average star ratings and trip counts from the server, then fills a hidden
 * layout and reveals it. onCreate hides the main layout and sends the request, and the task calls
 * back into requestFinished. That method pulls values out of the XML reply into fields, fills the
 * count labels according to whether the user has a vehicle type, turns the star averages into
 * images, and shows the layout. The stored counts also gate onClick: a detail button opens
 * MoreHistoryListActivity with the matching history type only when its count is not "0". A failed
 * or unrecognised reply shows a dialog whose button closes the screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.GetCreditandHistoryTask;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class MoreCreditAndHitoryActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate {
	/**
	 * onClick reacts to these four views only when the layout makes them Button instances, because
	 * it returns early for any other view.
	 */
	private TextView realtimeridertime;
	private TextView carpoolridertime;
	private TextView realtimedrivertime;
	private TextView carpooldrivertime;
	private Button backbtn;
	private TextView titletext;
	/**
	 * Average ratings kept as server text, for example "3.5"; they stay null until a reply
	 * supplies a non-empty value.
	 */
	private String riderstar;
	private String driverstar;
	private ImageView riderstarimg;
	private ImageView driverstarimg;

	/**
	 * Trip counts kept as server text. They start empty, so a count missing from the reply is not
	 * "0", and its detail button still opens the list.
	 */
	private String realtimeridertimes = "";
	private String carpoolridertimes = "";
	private String realtimedrivertimes = "";
	private String carpooldrivertimes = "";
	
	/**
	 * Extra key and values read by MoreHistoryListActivity, which compares the value to choose
	 * between the realtime and carpool requests and titles.
	 */
	public static final String HISTORY_TYPE="historytype";
	public static final String REALTIME_RIDER_TYPE="realtimerider";
	public static final String CARPOOL_RIDER_TYPE="carpoolrider";
	public static final String CARPOOL_DRIVER_TYPE="carpooldriver";
	public static final String REALTIME_DRIVER_TYPE="realtimedriver";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_credit_and_history);

		backbtn = (Button) this.findViewById(R.id.header_item_left_btn);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		backbtn.setVisibility(View.VISIBLE);

		titletext = (TextView) this.findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.more_credit_hitory_title_text);

		this.findViewById(R.id.header_item_right_btn).setVisibility(
				View.INVISIBLE);

		riderstarimg = (ImageView) findViewById(R.id.more_credit_star_rider);
		driverstarimg = (ImageView) findViewById(R.id.more_credit_star_driver);

		realtimeridertime = (TextView) findViewById(R.id.more_hitory_realtime_rider_detail_button);
		realtimeridertime.setOnClickListener(this);

		carpoolridertime = (TextView) findViewById(R.id.more_hitory_carpool_rider_detail_button);
		carpoolridertime.setOnClickListener(this);

		realtimedrivertime = (TextView) findViewById(R.id.more_hitory_realtime_driver_detail_button);
		realtimedrivertime.setOnClickListener(this);

		carpooldrivertime = (TextView) findViewById(R.id.more_hitory_carpool_driver_detail_button);
		carpooldrivertime.setOnClickListener(this);

		// 设置布局为不可见
		this.findViewById(R.id.more_credit_and_history_main_layout)
				.setVisibility(View.INVISIBLE);

		// The request goes out last, after every view field is bound, because requestFinished uses
		// riderstarimg and driverstarimg.
		sendGetHistoryandCreditRequest();
	}

	private void sendGetHistoryandCreditRequest() {

		// The dialog opened here is closed by hiddenProgressDialog in requestFinished or in
		// requestFail.
		showProgressDialogWithMessage(R.string.prompt,
				R.string.more_credit_hitory_progress_text);
		String url = SymeZaUtil.getFullUrl("/mobileapp/showMyHistoryHome.do");

		Map<String, String> params = new HashMap<String, String>();
		// The session key comes from SymeZaUtil.userModel, which this call assumes is already set.
		params.put("key", SymeZaUtil.userModel.getKey());

		// The event name given here is the string requestFinished compares against, so the two
		// must be changed together.
		GetCreditandHistoryTask task = new GetCreditandHistoryTask(url, params,
				"GetCreditandHistoryTask", false);
		task.delegate = this;
		task.execute("");

	}

	public void onClick(View v) {
	
		if (!(v instanceof Button)) {
			return;
		}

		Button button = (Button) v;

		if (backbtn == button) {
			this.finish();
		}else if(realtimedrivertime==button){
			// Only a count of exactly "0" blocks the detail list. Any other text opens it,
			// including the empty string left when the reply lacked that count.
			if(!"0".equals(this.realtimedrivertimes)){
				Intent intent=new Intent(this.getApplicationContext(),MoreHistoryListActivity.class);
				intent.putExtra(HISTORY_TYPE, REALTIME_DRIVER_TYPE);
				this.startActivity(intent);
			}	
		}else if(realtimeridertime==button){
			if(!"0".equals(this.realtimeridertimes)){
				Intent intent=new Intent(this.getApplicationContext(),MoreHistoryListActivity.class);
				intent.putExtra(HISTORY_TYPE, REALTIME_RIDER_TYPE);
				this.startActivity(intent);
			}
		}else if(carpooldrivertime==button){
			if(!"0".equals(this.carpooldrivertimes)){
				Intent intent=new Intent(this.getApplicationContext(),MoreHistoryListActivity.class);
				intent.putExtra(HISTORY_TYPE, CARPOOL_DRIVER_TYPE);
				this.startActivity(intent);
			}
			
		}else if(carpoolridertime==button){
			if(!"0".equals(this.carpoolridertimes)){
				Intent intent=new Intent(this.getApplicationContext(),MoreHistoryListActivity.class);
				intent.putExtra(HISTORY_TYPE, CARPOOL_RIDER_TYPE);
				this.startActivity(intent);
			}		
		}

	}

	@Override
	public void requestFinished(String requestEvent, String requestResult) {
		hiddenProgressDialog();
		if (requestEvent.equals("GetCreditandHistoryTask")) {
			// indexOf greater than 0 requires "History" to appear after the first character, so a
			// reply that begins with that word also goes to the error dialog.
			if(requestResult.indexOf("History") > 0) {
				XmlPullParser parserr = Xml.newPullParser();
				try {

					parserr.setInput(new ByteArrayInputStream(requestResult
							.getBytes()), "UTF-8");

					int type = parserr.getEventType();
					// Leaf tags are read only after a History start tag has been seen. The flag is
					// never cleared, so matching tags that come later in the document are read as
					// well.
					boolean isHistory = false;

					while (type != XmlPullParser.END_DOCUMENT) {
						// getName returns null for text and end events, and the switch ignores
						// those events because it handles only START_TAG.
						String name = parserr.getName();

						switch (type) {
						case XmlPullParser.START_TAG:
							if ("History".equals(name)) {
								isHistory = true;
							}
							if (isHistory) {
								if ("avgDriverStar".equals(name)) {
									// nextText returns the element's text and leaves the parser on
									// the element's end tag, so the next() at the bottom of the
									// loop moves past it.
									String value=parserr.nextText();
									// An empty value leaves the field unchanged: null for the star
									// fields and "" for the counts.
									if(!StringUtil.isEmpty(value)){
										driverstar=value;
									}
									
								} else if ("avgRiderStar".equals(name)) {
									String value=parserr.nextText();
									if(!StringUtil.isEmpty(value)){
										riderstar=value;
									}
								} else if ("realDriverTimes".equals(name)) {
									String value=parserr.nextText();
									if(!StringUtil.isEmpty(value)){
										this.realtimedrivertimes=value;
									}
								} else if ("realRiderTimes".equals(name)) {
									String value=parserr.nextText();
									if(!StringUtil.isEmpty(value)){
										this.realtimeridertimes=value;
									}
								} else if ("reserveDriverTimes".equals(name)) {
									String value=parserr.nextText();
									if(!StringUtil.isEmpty(value)){
										this.carpooldrivertimes=value;
									}
								} else if ("reserveRiderTimes".equals(name)) {
									String value=parserr.nextText();
									if(!StringUtil.isEmpty(value)){
										this.carpoolridertimes=value;
									}
								}
							}
							break;
						}
						type = parserr.next();
					}

				} catch (Exception e) {
					// A parse error stops the reading but keeps the values gathered so far, and
					// the screen below is still filled and shown.
					Log.e(TAG, "requestFinished" + e.getMessage());
				}
				
				// An empty or "0" vehicle type means the user has no driver role. The
				// no-driver-rating marker is shown and only the rider counts are filled in.
				String vehicleType=SymeZaUtil.userModel.getVehicleType();
				if(StringUtil.isEmpty(vehicleType)||"0".equals(vehicleType)){
					this.findViewById(R.id.more_credit_star_driver_no).setVisibility(View.VISIBLE);
					
					TextView realtimeridertimeview = (TextView) findViewById(R.id.more_hitory_realtime_rider_time_text);
					realtimeridertimeview.setText(String.format(
							getResources()
									.getString(R.string.more_hitory_realtime_rider),
							this.realtimeridertimes));
					TextView carpoolridertimeview = (TextView) findViewById(R.id.more_hitory_carpool_rider_time_text);
					carpoolridertimeview.setText(String.format(
							getResources()
									.getString(R.string.more_hitory_carpool_rider),
							this.carpoolridertimes));
				}else{
					((TextView) this.findViewById(R.id.more_credit_driver_text)).setTextColor(getResources().getColor(R.color.black_color));
					((TextView)findViewById(R.id.more_hitory_realtime_driver_time_text)).setTextColor(getResources().getColor(R.color.black_color));
					((TextView)findViewById(R.id.more_hitory_carpool_driver_time_text)).setTextColor(getResources().getColor(R.color.black_color));
					
					((TextView)findViewById(R.id.more_hitory_realtime_driver_time_text)).setText(String.format(
							getResources()
									.getString(R.string.more_hitory_realtime_driver),
							this.realtimedrivertimes));
					
					((TextView)findViewById(R.id.more_hitory_carpool_driver_time_text)).setText(String.format(
							getResources()
									.getString(R.string.more_hitory_carpool_driver),
							this.carpooldrivertimes));
					
					 TextView realtimeridertimeview = (TextView)
					 findViewById(R.id.more_hitory_realtime_rider_time_text);
					 realtimeridertimeview.setText(String.format(
					 getResources()
					 .getString(R.string.more_hitory_realtime_rider),
					 this.realtimeridertimes));
					 TextView carpoolridertimeview =
					 (TextView) findViewById(R.id.more_hitory_carpool_rider_time_text);
					 carpoolridertimeview.setText(String.format(
					 getResources()
					 .getString(R.string.more_hitory_carpool_rider),
					 this.carpoolridertimes));
				 
					//设置是司机时所需的文字
					((TextView)findViewById(R.id.more_hitory_realtime_driver_tip)).setText(R.string.more_hitory_detail_mes);
					((TextView)findViewById(R.id.more_hitory_carpool_driver_tip)).setText(R.string.more_hitory_detail_mes);
					
					//有司机信息时，设置箭头可见
					findViewById(R.id.more_hitory_realtime_driver_time_array).setVisibility(View.VISIBLE);
					findViewById(R.id.more_hitory_carpool_driver_time_array).setVisibility(View.VISIBLE);
					
					driverstarimg.setVisibility(View.VISIBLE);
				}
				
				if(!StringUtil.isEmpty(this.driverstar)){
					// The average is doubled and truncated to pick one of eleven half-star images.
					// For example, "3.5" gives 7 and "3.7" gives 7.4, which truncates to 7; both
					// select star_s_7.
					int starnum=(int)(SymeZaUtil.stringToDouble(driverstar)*2);
					int starimageid=this.getstarimageid(starnum);
					driverstarimg.setImageResource(starimageid);
				}
				
				if(!StringUtil.isEmpty(this.riderstar)){
					int starnum=(int)(SymeZaUtil.stringToDouble(riderstar)*2);
					int starimageid=this.getstarimageid(starnum);
					riderstarimg.setImageResource(starimageid);
				}
				// 设置布局为可见
				this.findViewById(R.id.more_credit_and_history_main_layout)
						.setVisibility(View.VISIBLE);
			}else{
				// A reply without History gets the same dialog as a failed request, and confirming
				// it closes this screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.request_time_out_or_system_error);
				builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							MoreCreditAndHitoryActivity.this.finish();
					}
				});
				builder.create().show();
			}
		}

	}

	/**
	 * Maps half-star counts 0 through 10 to their drawables. Any other value, such as a negative
	 * number or one above 10, falls back to star_s_0.
	 */
	private int getstarimageid(int starnunum){
		int imageid=R.drawable.star_s_0;
		switch(starnunum){
		case 0:
			imageid=R.drawable.star_s_0;
			break;
		case 1:
			imageid=R.drawable.star_s_1;
			break;
		case 2:
			imageid=R.drawable.star_s_2;
			break;
		case 3:
			imageid=R.drawable.star_s_3;
			break;
		case 4:
			imageid=R.drawable.star_s_4;
			break;
		case 5:
			imageid=R.drawable.star_s_5;
			break;
		case 6:
			imageid=R.drawable.star_s_6;
			break;
		case 7:
			imageid=R.drawable.star_s_7;
			break;
		case 8:
			imageid=R.drawable.star_s_8;
			break;
		case 9:
			imageid=R.drawable.star_s_9;
			break;
		case 10:
			imageid=R.drawable.star_s_10;
			break;
			default:
				
		}
		
		return imageid;
	}

	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();

		// A failed request ends like an unrecognised reply: a single dialog whose button finishes
		// the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.request_time_out_or_system_error);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					MoreCreditAndHitoryActivity.this.finish();
			}
		});
		builder.create().show();

	}

}
