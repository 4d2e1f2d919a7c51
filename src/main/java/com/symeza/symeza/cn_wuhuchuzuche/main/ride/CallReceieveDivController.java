/*
 * Shows a 40-second countdown in an inflated layout and, when it runs out, posts a cancel request
 * for the current ride call to the server. startCount drives a Timer, and each tick launches a
 * small AsyncTask so the label changes in onPostExecute on the UI thread. At expiry the countdown
 * stops and CancelCallTask sends the call ID and user key over HTTP. The XML reply decides between
 * resending the cancel, or hiding the call views and restarting the ride controller's polling and
 * location updates. setRideController must be called before the countdown ends, since the cancel
 * reads the call ID from it.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class CallReceieveDivController extends LinearLayout{
	private static final String TAG = "CallReceieveDivController";
	
	private TextView timeCount;
	
	private Timer timer;
	
	/**
	 * Seconds left, shown and then decremented once per tick: a run from 40 shows 40 down to 0 and
	 * sends the cancel on the 42nd tick, about 41 seconds after startCount.
	 */
	private int count = 40;
	
	private RideController rideController;
	
	private TextView title;
	
	public CallReceieveDivController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.call_receieve_div_controller, this, true);
		timeCount = (TextView) this.findViewById(R.id.ride_call_receieve_time_count);
		title = (TextView) this.findViewById(R.id.ride_call_receieve_title);
	}
	
	/**
	 * Stopping any previous timer first keeps a single timer running, so a repeated call restarts
	 * from 40 instead of ticking twice per second; the first tick comes at once (delay 0), then
	 * one every 1000 ms.
	 */
	public void startCount(){
		stopCount();
		
		count = 40;
		timer = new Timer(false);
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				UpdateLabelTask task = new UpdateLabelTask();
				task.execute(1);
			}
		}, 0,  1000);
	}
	
	/**
	 * Cancels the timer and drops its queued tasks; the field keeps the cancelled timer, and
	 * calling this again does nothing more because a second Timer.cancel has no effect.
	 */
	public void stopCount(){
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
	}
	
	/**
	 * The background step only passes its argument back; the task exists so that onPostExecute,
	 * which AsyncTask runs on the UI thread, can update the label.
	 */
	private class UpdateLabelTask extends AsyncTask<Integer,Integer,Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			return params[0];
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(SymeZaUtil.isDebug){
				Log.e("CallSendDivController"," time : " + count);
			}
			
			// A negative count means 0 was already shown on the previous tick; the label is pinned
			// at 0 and the timer stopped before the cancel goes out, so the timer schedules no
			// more ticks.
			if(count < 0){
				count = 0;
				timeCount.setText(String.valueOf(count));
				
				stopCount();
				
				CancelCallTask task = new CancelCallTask();
				task.execute("");
			}else{
				timeCount.setText(String.valueOf(count));
				
				count--;
			}
		}
	}
	
	public TextView getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(TextView timeCount) {
		this.timeCount = timeCount;
	}

	private class CancelCallTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// An empty result is the failure value: it comes back when requests are disabled, on a
			// non-200 status or on any exception, and onPostExecute treats it as a reason to
			// resend.
			String resultStr = "";

			// onPostExecute checks this same flag before resending, so when requests are disabled
			// no resend loop starts.
			if (!SymeZaUtil.canSendRequest) {
				return resultStr;
			}

			HttpClient client = null;
			try {

				HttpPost post = new HttpPost(SymeZaUtil.appUrl + "/mobileapp/cancelRideCall.do");

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				
				// Read on the background thread, so rideController must already be set when the
				// countdown expires.
				nvps.add(new BasicNameValuePair("callID", rideController.getCallId()));
				nvps.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));
				
				post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

				HttpParams params1 = new BasicHttpParams();

				// The connect step and each read are limited, to 15 seconds.
				HttpConnectionParams.setConnectionTimeout(params1, 15 * 1000);
				HttpConnectionParams.setSoTimeout(params1, 15 * 1000);

				client = new DefaultHttpClient(params1);

				HttpResponse response = client.execute(post);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();

					resultStr = EntityUtils.toString(entity);
				}

			} catch (Exception e) {
				Log.e(TAG, "send cancel call request error : ", e);
			} finally {
				// client stays null if the failure happens before it is built, so only a created
				// client is shut down to release its connections.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}

			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			if(SymeZaUtil.isDebug){
				Log.e(TAG, "cancel call request :" + result);
			}
			
			// an empty or unexpected reply means the cancel is sent again
			if (StringUtil.isEmpty(result)) {
				if (SymeZaUtil.canSendRequest) {
					CancelCallTask task = new CancelCallTask();
					task.execute("");
				}
			}else{
				boolean hasResponse = false;
				boolean isReload = false;
				boolean sucessCancel = false;
				boolean sucessFindJob = false;
				String taskID = "";
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

					int eventType = parser.getEventType();
					// The loop also ends as soon as isReload is set, so the rest of the document
					// is not read.
					while (eventType != XmlPullParser.END_DOCUMENT && !isReload) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								String name = parser.getName();
								// Only the first start tag is checked as the root: Messages or
								// Caller is accepted, and any other root marks the reply for
								// resending. Later tags are matched by name, and nextText reads
								// their text content.
								if (!hasResponse) {
									if ("Messages".equals(name) || "Caller".equals(name)) {

									} else {
										isReload = true;
									}
									hasResponse = true;
								}else{
									if("confirmStatus".equals(name)){
										String value = parser.nextText();
										// For example,
										// <confirmStatus>appointment.success</confirmStatus> sets
										// sucessFindJob, and <message>global.success</message>
										// sets sucessCancel.
										if(!StringUtil.isEmpty(value) && value.equals("appointment.success")){
											sucessFindJob = true;
										}
									}else if("message".equals(name)){
										String value = parser.nextText();
										if(!StringUtil.isEmpty(value) && value.equals("global.success")){
											sucessCancel = true;
										}
									}else if("taskID".equals(name)){
										String value = parser.nextText();
										if(!StringUtil.isEmpty(value)){
											taskID = value;
										}
									}
								}
								break;
							case XmlPullParser.END_TAG:

								break;
							case XmlPullParser.TEXT:
								
								break;
						}

						eventType = parser.next();
					}
				} catch (Exception e) {
					Log.e(TAG, "parse cancel xml", e);
				}
				
				if (isReload) {
					CancelCallTask task = new CancelCallTask();
					task.execute("");
				}else{
					// A confirmed cancel is checked before a found job. It hides the mask buttons
					// and this view, and sends the ride controller back to fetching nearby people,
					// checking call status and updating location.
					if(sucessCancel){
						rideController.getMaskButton().setVisibility(View.INVISIBLE);
						rideController.getContent().getButtomMaskButton().setVisibility(View.INVISIBLE);
						
						rideController.getCallReceieveDivController().setVisibility(View.INVISIBLE);

						rideController.startGetArroundPerson();

						rideController.startCheckCallStatus();
						
						rideController.getContent().startUpdateLocation();
						rideController.getContent().startGetLocation();
					}else if(sucessFindJob){
						if(!StringUtil.isEmpty(taskID)){
							
						}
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

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}
}
