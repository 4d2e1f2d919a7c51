/*
 * Driver home panel showing the response rate, today's accepted and refused counts, and an
 * accept-dispatch checkbox filled from the server. getDriverHomeInfo shows a progress dialog and
 * starts RealTimeDriverGetHomeInfoTask with this view as delegate. requestFinished or requestFail
 * then hides the dialog and either fills the views from the XML reply or shows the timeout or
 * system error dialog. Touches are forwarded to the Content activity when one is set. The checkbox
 * state is copied into checkBoxStatus whenever it changes, whether toggled by the side button or
 * set from the reply.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class RealTimeDriverMainController extends RelativeLayout implements View.OnTouchListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener,HttpRequestDelegate{

	private Content contentActivity;
	
	private Button riderOnBtn;
	private Button sendEventBtn;
	
	private Button agreeDispatchBtn;
	private CheckBox agreeDispatchCheckBox;
	/**
	 * Last seen checked state of agreeDispatchCheckBox, written only by
	 * sendSettingDispatchRequest.
	 */
	private boolean checkBoxStatus = false;
	
	private TextView callResTipView;
	private TextView callResPercentView;
	private TextView todayResCountView;
	private TextView todayRefusedCountView;
	
	/**
	 * Server values of isAcceptDeliveryTask; only "1" checks the box, and any other or empty value
	 * clears it.
	 */
	public static final String AGREE_DISPATCH = "1";
	public static final String NOT_AGREE_DISPATCH = "0";
	
	private String TAG = RealTimeDriverMainController.class.getSimpleName();
	
	public RealTimeDriverMainController(Context context, AttributeSet attr){
		super(context, attr);
		
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.real_time_driver_main_view, this, true);
		
		Button headerRightButton = (Button)this.findViewById(R.id.header_item_right_btn);
		headerRightButton.setVisibility(View.INVISIBLE);
		
		TextView titleTxt = (TextView)this.findViewById(R.id.header_item_title_text);
		titleTxt.setText(R.string.real_time_driver_main_title_text);
		
		riderOnBtn = (Button)this.findViewById(R.id.real_time_driver_main_have_rider_btn);
		riderOnBtn.setOnClickListener(this);
		riderOnBtn.setOnTouchListener(this);
		
		agreeDispatchBtn = (Button)this.findViewById(R.id.real_time_driver_main_whether_get_order_btn);
		agreeDispatchBtn.setOnClickListener(this);
		
		agreeDispatchCheckBox = (CheckBox)this.findViewById(R.id.real_time_driver_main_whether_get_order_checkbox);
		agreeDispatchCheckBox.setOnCheckedChangeListener(this);
		
		callResTipView = (TextView)this.findViewById(R.id.real_time_driver_main_called_responce_flag_text_view);
		callResPercentView = (TextView)this.findViewById(R.id.real_time_driver_main_called_responce_percent_value_text_view);
		
		todayResCountView = (TextView)this.findViewById(R.id.real_time_driver_main_called_responce_today_value_view);
		todayRefusedCountView = (TextView)this.findViewById(R.id.real_time_driver_main_called_responce_today_refused_value_view);
		
		// The text views start empty so nothing stale shows until requestFinished fills them.
		callResTipView.setText("");
		callResPercentView.setText("");
		
		todayResCountView.setText("");
		todayRefusedCountView.setText("");
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(contentActivity!=null){
			contentActivity.onTouch(v, event);
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		
		if(v instanceof Button){
			
			Button btn = (Button)v;
			
			// The separate button toggles the checkbox, and the change reaches onCheckedChanged
			// like a direct tap.
			if(btn==agreeDispatchBtn){
				boolean isCheck = agreeDispatchCheckBox.isChecked();
				agreeDispatchCheckBox.setChecked(!isCheck);
			}
			
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 响应checkbox状态改变
		sendSettingDispatchRequest();
	}
	
	public void getDriverHomeInfo(){
		
		// contentActivity must be set and SymeZaUtil.userModel non-null before this is called.
		contentActivity.showProgressDialogWithMessage(R.string.waitting, R.string.real_time_driver_main_get_info_text);
		
		String url = SymeZaUtil.getFullUrl("/mobileapp/showDeliveryTaskHome.do");
		Map<String,String> map = new HashMap<String,String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		RealTimeDriverGetHomeInfoTask task = new RealTimeDriverGetHomeInfoTask(url, 
				map, RealTimeDriverGetHomeInfoTask.REQUEST_EVENT, false);
		task.delegate = this;
		task.execute("");
	}
	
	/**
	 * Stores the checkbox state and logs it when SymeZaUtil.isDebug is set; no request is sent
	 * from here.
	 */
	private void sendSettingDispatchRequest(){
		
		checkBoxStatus = agreeDispatchCheckBox.isChecked();
		
		if(SymeZaUtil.isDebug){
			Log.e(TAG, "checkbox status : "+(checkBoxStatus?"true":"false"));
		}
		
	}

	public Content getContentActivity() {
		return contentActivity;
	}

	public void setContentActivity(Content contentActivity) {
		this.contentActivity = contentActivity;
	}

	@Override
	public void requestFinished(String event, String result) {
		
		// The dialog is hidden before the event is checked, so it closes for any event delivered
		// here.
		contentActivity.hiddenProgressDialog();
		
		if(RealTimeDriverGetHomeInfoTask.REQUEST_EVENT.equals(event)){
			
			// Empty replies, and replies without "Info" past the first character, show the error
			// dialog; only the rest are parsed.
			if(StringUtil.isEmpty(result)){
				contentActivity.showTimeoutOrSystemError();
			}else if(result.indexOf("Info")>0){
				
				XmlPullParser parser = Xml.newPullParser();
				boolean parseFinished = false;
				
				try {
					
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int eventType = parser.getEventType();

					// parseFinished is never set here, so the loop visits every event until
					// END_DOCUMENT and each known tag updates its view as soon as it is read; an
					// exception midway keeps the views already updated.
					while (eventType != XmlPullParser.END_DOCUMENT && !parseFinished) {

						String currentTagName = parser.getName();

						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
								
							case XmlPullParser.START_TAG:
						
								if ("acceptDeliveryTaskRate".equals(currentTagName)) {
									
									String tmpRatePercent = parser.nextText();
									
									if(StringUtil.isEmpty(tmpRatePercent)){
										tmpRatePercent = "0";
									}
									
									double ratePercentDouble = SymeZaUtil.stringToDouble(tmpRatePercent);
									// The rate arrives as a fraction: "0.875" gives 87.5,
									// truncated to 87, shown as "87%" with the 80 tier text; "1.2"
									// gives 120, capped to 100.
									int ratePercentInt = (int) (ratePercentDouble * 100);
									
									if(ratePercentInt > 100){
										ratePercentInt = 100;
									}
									
									String percentStr = String.format("%d", ratePercentInt) + "%";
									callResPercentView.setText(percentStr);
									
									// Tiers are 100, 90–99, 80–89 and 50–79; everything below 50,
									// including negative values, falls to the 0 text.
									if(ratePercentInt == 100){
										callResTipView.setText(R.string.real_time_taxi_order_100);
									}else if(ratePercentInt >= 90 && ratePercentInt < 100){
										callResTipView.setText(R.string.real_time_taxi_order_90);
									}else if(ratePercentInt >= 80 && ratePercentInt < 90){
										callResTipView.setText(R.string.real_time_taxi_order_80);
									}else if(ratePercentInt >= 50 && ratePercentInt < 80){
										callResTipView.setText(R.string.real_time_taxi_order_50);
									}else{
										callResTipView.setText(R.string.real_time_taxi_order_0);
									}
							
								}else if("acceptTaskTimes".equals(currentTagName)){
									
									String tmpNumberStr = parser.nextText();
									if(StringUtil.isEmpty(tmpNumberStr)){
										tmpNumberStr = "0";
									}
									// Counts are shown as sent, with an empty value shown as 0.
									todayResCountView.setText(tmpNumberStr);
									
								}else if("denyTaskTimes".equals(currentTagName)){
									String tmpNumberStr = parser.nextText();
									if(StringUtil.isEmpty(tmpNumberStr)){
										tmpNumberStr = "0";
									}
									todayRefusedCountView.setText(tmpNumberStr);
								}else if("isAcceptDeliveryTask".equals(currentTagName)){
									String tmpFlagValue = parser.nextText();
									if(StringUtil.isEmpty(tmpFlagValue)){
										tmpFlagValue = "0";
									}
									if(AGREE_DISPATCH.equals(tmpFlagValue)){
										// setChecked fires onCheckedChanged when the state
										// changes, so checkBoxStatus follows the server value too.
										agreeDispatchCheckBox.setChecked(true);
									}else{
										agreeDispatchCheckBox.setChecked(false);
									}
								}else if("onDutyStatus".equals(currentTagName)){
									
								}
								
								break;
	
							case XmlPullParser.END_TAG:
								break;
	
						}
						
						eventType = parser.next();
					}
	
				} catch (Exception e) {
					Log.e(TAG, "parse xml error : "+e.getMessage());
				}
				
			}else{
				contentActivity.showTimeoutOrSystemError();
			}
		}
		
	}

	/**
	 * Hides the dialog for any event but shows the error dialog only for the home info request.
	 */
	@Override
	public void requestFail(String event) {
		contentActivity.hiddenProgressDialog();
		
		if(RealTimeDriverGetHomeInfoTask.REQUEST_EVENT.equals(event)){
			contentActivity.showTimeoutOrSystemError();
		}
		
	}
	
}
