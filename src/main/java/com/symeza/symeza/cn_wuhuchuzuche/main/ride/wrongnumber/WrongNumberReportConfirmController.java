/*
 * Shows a yes/no prompt for reporting the current call's number as wrong, and sends that report to
 * the server on yes. A no hides this view and shows the caller confirm view of the linked
 * RideController, which must be set through setRideController before any click. A yes starts
 * ReportWrongNumberTask: its background step issues an HTTP GET, and its onPostExecute parses the
 * XML reply. On a success reply the call id and selected user are cleared on the RideController,
 * and the success view replaces this one. An empty or unparsable reply starts the task again while
 * SymeZaUtil.canSendRequest is true.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.wrongnumber;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class WrongNumberReportConfirmController extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
	
	private static final String TAG = "WrongNumberReportConfirmController";
	
	private RideController rideController;
	
	/**
	 * True when no report request is outstanding; onClick clears it before starting a task and
	 * onPostExecute sets it back, so repeated yes taps while waiting start nothing.
	 */
	private boolean dataReturned = true;
	
	private Button yesButton;
	
	private Button noButton;
	
	public WrongNumberReportConfirmController(Context context, AttributeSet attribs) {
		super(context, attribs);
		
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.wrong_number_report_confirm_controller, this, true);
		yesButton = (Button) findViewById(R.id.wrong_number_report_confirm_controller_yes_button);
		noButton = (Button) findViewById(R.id.wrong_number_report_confirm_controller_no_button);
		
		noButton.setOnTouchListener(this);
		yesButton.setOnTouchListener(this);
		
		noButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);
	}

	/**
	 * Dims the touched button's background to alpha 150 on press and restores 250 on any other
	 * action (move, up, cancel); returning false lets the click listener still receive the tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				v.getBackground().setAlpha(150);
				break;
			default:
				v.getBackground().setAlpha(250);
		}
		v.invalidate();
		
		return false;
	}

	@Override
	public void onClick(View v) {
		Button button = (Button)v;
		
		if(button == noButton){
			rideController.getCallerConfirmController().setVisibility(View.VISIBLE);
			this.setVisibility(View.INVISIBLE);
		}else{
			if(dataReturned){
				dataReturned = false;
				
				ReportWrongNumberTask reportWrongNumberTask = new ReportWrongNumberTask();
				reportWrongNumberTask.execute("");
			}
		}
		
	}
	
	private class ReportWrongNumberTask extends AsyncTask<String, Integer, String>{

		/**
		 * Returns the response body only for HTTP 200; any other status, an exception, or
		 * canSendRequest being false yields the empty string, which onPostExecute treats as a
		 * failure.
		 */
		@Override
		protected String doInBackground(String... param) {

			String result = "";

			if (SymeZaUtil.canSendRequest) {

				HttpClient httpClient = null;
				try {

					StringBuilder getParamsBuilder = new StringBuilder("");
					String action = "/mobileapp/reportWrongNumber.do";

					// For call id 42 the query becomes callID=42&key= followed by the URL-encoded
					// user key.
					getParamsBuilder.append("callID=").append(rideController.getCallId());
					getParamsBuilder.append("&key=").append(URLEncoder.encode(SymeZaUtil.userModel.getKey()));

					action = action + "?" + getParamsBuilder.toString();

					HttpGet get = new HttpGet(SymeZaUtil.appUrl + action);
					
					HttpParams httpParameters = new BasicHttpParams();
					// The connect phase and each read are bounded, at 15000 ms (15 s).
					HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15000);

					httpClient = new DefaultHttpClient(httpParameters);

					HttpResponse httpResponse = httpClient.execute(get);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						result = EntityUtils.toString(entity);
					}
				} catch (Exception e) {
					Log.e(TAG, "send wrong number request error : ", e);
				} finally {
					if(httpClient != null) {
						// Shutting down the connection manager releases the client's connections
						// whether the request succeeded or threw.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}

			return result;
		
		}

		/**
		 * Runs on the UI thread after doInBackground, so it may change view visibility directly.
		 */
		protected void onPostExecute(final String result) {
			
			dataReturned = true;
			
			if(SymeZaUtil.isDebug){
				Log.e(TAG, "wrong number report result : " + result);
			}
			
			if(StringUtil.isEmpty(result)){
				
				if(SymeZaUtil.canSendRequest){
					// Marked busy again before the retry so taps during it start no second task.
					dataReturned = false;
					ReportWrongNumberTask reportWrongNumberTask = new ReportWrongNumberTask();
					reportWrongNumberTask.execute("");
				}
				
			}else{
				
				String resultFlag = "";
				boolean started = false;
				boolean success = false;
				boolean parseFinished = false;
				
				try{
					
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					
					int eventType = parser.getEventType();
					String currentTagName = "";
					
					// For <Messages><message>global.success</message></Messages> the first
					// START_TAG sets started, the message text sets success, and the loop runs to
					// END_DOCUMENT; any other message text or a different root stops the loop with
					// parseFinished true.
					while (eventType != XmlPullParser.END_DOCUMENT && !parseFinished) {
						
						switch(eventType) {
							case XmlPullParser.START_DOCUMENT :
								break;
								
							case XmlPullParser.START_TAG : 
								
								currentTagName = parser.getName();
								
								// the first tag must be the Messages root
								if(!started){
									if("Messages".equals(currentTagName)){
										started = true;
									}else{
										parseFinished = true;
									}
								}else if("message".equals(currentTagName)){
									
									resultFlag = parser.nextText();
									
									if("global.success".equals(resultFlag)){
										success = true;
									}else{
										parseFinished = true;
									}
									
								}
								
								break;
								
							case XmlPullParser.END_TAG:
								
								break;
						}
						
						eventType = parser.next();
					
					}
					
				}catch(Exception e){
					Log.e(TAG, "parse wrong number result error : ", e);
				}
				
				if(success){
					
					// Clearing the call id and selected user ends this report on the
					// RideController side before the success view appears.
					rideController.setCallId("");
					rideController.setSelectedUserId("");
					rideController.setSelectedUserEmailAddress("");
					
					rideController.getWrongNumberReportConfirmController().setVisibility(View.INVISIBLE);
					rideController.getWrongNumberReportSuccessController().setVisibility(View.VISIBLE);
					
				}else if(!parseFinished){
					
					// A reply that failed to parse is sent again while requests are allowed; an
					// answer other than global.success is not.
					if(SymeZaUtil.canSendRequest){
						ReportWrongNumberTask reportWrongNumberTask = new ReportWrongNumberTask();
						dataReturned = true;
						reportWrongNumberTask.execute("");
					}
					
				}
				
			}
			   
	    }	
		
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	
}
