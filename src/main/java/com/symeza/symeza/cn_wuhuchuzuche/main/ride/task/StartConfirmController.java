/*
 * Shows a yes/no panel for starting a ride task. On yes it records the press locally and posts a
 * start request to startRideTask.do from a background AsyncTask. The RideController given through
 * setRideController must be set before any click, since both buttons call into it to hide this
 * panel and the mask. The dataReturned flag is shared by onClick and the task's onPostExecute,
 * which both run on the UI thread, and it keeps at most one request in flight. An empty reply, or
 * a RideTask reply with an empty taskID, sends the request again; any other RideTask reply
 * restarts the controller's task-info polling.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.task;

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
import android.widget.ProgressBar;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class StartConfirmController extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

	private RideController rideController;
	private Button yesBtn;
	private Button noBtn;
	private ProgressBar progressBar;
	/**
	 * True while no request is pending. It is cleared just before a StartTaskTask runs and set
	 * again in onPostExecute, so further taps on yes during a request start no second one.
	 */
	private boolean dataReturned = true;

	private static final String TAG = "StartConfirmController";

	public StartConfirmController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.start_confirm_controller, this, true);
		yesBtn = (Button) findViewById(R.id.start_confirm_controller_yes_btn);
		noBtn = (Button) findViewById(R.id.start_confirm_controller_no_btn);
		progressBar = (ProgressBar) findViewById(R.id.start_confirm_controller_progress_bar);

		noBtn.setOnClickListener(this);
		yesBtn.setOnClickListener(this);

		noBtn.setOnTouchListener(this);
		yesBtn.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		if (button == yesBtn) {
			// The press is stored in the ride controller and the local store before the guard, so
			// it is recorded even when a request is already pending and no new one starts.
			rideController.setPressStart("y");
			rideController.getContent().getDao().savePressStart(String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
			if (dataReturned) {
				dataReturned = false;
				progressBar.setVisibility(View.VISIBLE);
				StartTaskTask startTaskTask=new StartTaskTask();
				startTaskTask.execute("");
			}
			// The panel and mask are hidden at once, without waiting for the server reply.
			rideController.getStartConfirmController().setVisibility(View.INVISIBLE);
			rideController.getMaskButton().setVisibility(View.INVISIBLE);
		} else {
			rideController.getStartConfirmController().setVisibility(View.INVISIBLE);
			rideController.getMaskButton().setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A pressed button's background is dimmed to alpha 150 of 255. Every other action,
			// including move, up and cancel, sets it back to 250.
			v.getBackground().setAlpha(150);

			break;
		}
		default:
			v.getBackground().setAlpha(250);
			break;
		}

		v.invalidate();
		// Returning false leaves the event unconsumed, so the button keeps its normal press
		// handling and onClick still fires.
		return false;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public Button getYesBtn() {
		return yesBtn;
	}

	public void setYesBtn(Button yesBtn) {
		this.yesBtn = yesBtn;
	}

	public Button getNoBtn() {
		return noBtn;
	}

	public void setNoBtn(Button noBtn) {
		this.noBtn = noBtn;
	}
	private class StartTaskTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// When canSendRequest is false, no request is made and the empty string goes to
			// onPostExecute, which then also skips the resend.
			if(SymeZaUtil.canSendRequest){
				DefaultHttpClient httpClient = null;
				try {
					String URL = SymeZaUtil.appUrl + "/mobileapp/startRideTask.do";
					HttpPost httpPost = new HttpPost(URL);
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					nameValuePairs.add(new BasicNameValuePair("taskID", SymeZaUtil.userModel.getTaskID()));
					nameValuePairs.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));

					// The device's local time is sent as Date.toString() text, along with a GMT
					// timezone string and the coordinates currently held in userModel.
					nameValuePairs.add(new BasicNameValuePair("localStartTime", new Date().toString()));

					nameValuePairs.add(new BasicNameValuePair("timezone", DateUtil.getTimezoneWithGMT()));

					nameValuePairs.add(new BasicNameValuePair("startLongitude", String.valueOf(SymeZaUtil.userModel.getMyLongitude())));
					nameValuePairs.add(new BasicNameValuePair("startLatitude", String.valueOf(SymeZaUtil.userModel.getMyLatitude())));

					
					httpPost.setEntity(new UrlEncodedFormEntity(
							nameValuePairs, HTTP.UTF_8));

					// 请求超时
					HttpParams httpParameters = new BasicHttpParams();
					// The connect and read timeouts (15000 ms = 15 s) are set here.
					HttpConnectionParams.setConnectionTimeout(httpParameters,15000);
					HttpConnectionParams.setSoTimeout(httpParameters,15000);
					
					httpClient = new DefaultHttpClient(httpParameters);

					HttpResponse response = httpClient.execute(httpPost);
					// Any status other than 200, and any exception, leaves result empty, and
					// onPostExecute treats that as a reason to resend.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
						result = EntityUtils.toString(response.getEntity());
					}
				} catch (Exception e) {
					Log.e(TAG, "sent start task request error : ", e);
				} finally {
					if (httpClient != null) {
						// Every attempt builds its own client, so its connections are released
						// here after each attempt.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			dataReturned = true;
			progressBar.setVisibility(View.INVISIBLE);

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "send start task result : " + result);
			}

			boolean needResend = false;
			boolean rejected = false;
			if (StringUtil.isEmpty(result)) {
				// Resending repeats with no count limit or delay for as long as replies stay empty
				// and canSendRequest stays true.
				if(SymeZaUtil.canSendRequest){// resend
					dataReturned = false;
					progressBar.setVisibility(View.VISIBLE);
					StartTaskTask startTaskTask=new StartTaskTask();
					startTaskTask.execute("");
				}
			} else {
				try {
					boolean hasRideTask = false;
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int eventType = parser.getEventType();
					String fieldName;
					// For example, <RideTask><taskID>42</taskID></RideTask> reaches END_DOCUMENT
					// with both flags false and is accepted.
					// <RideTask><taskID></taskID></RideTask> sets needResend and ends the loop.
					while (eventType != XmlPullParser.END_DOCUMENT
							&& !needResend && !rejected) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							fieldName = parser.getName();
							// The first start tag must be RideTask. The inner break only leaves
							// the switch; the loop ends through rejected.
							if(!hasRideTask){
								if("RideTask".equals(fieldName)){
									hasRideTask = true;
								}  else{
									rejected = true;
									break;
								}
							}else{
								if("taskID".equals(fieldName)){
									String taskID = parser.nextText();
									if(StringUtil.isEmpty(taskID)){
										// result do not have enough attributes
										needResend = true;
									}
								}
							}
							break;
						}

						eventType = parser.next();
					}
				} catch (Exception e) {
					// A parse exception is only logged and sets neither flag, so the reply is then
					// handled as accepted.
					Log.e(TAG, "parse start ride error : ", e);
				}
				
				if(needResend){
					dataReturned = false;
					progressBar.setVisibility(View.VISIBLE);
					StartTaskTask startTaskTask=new StartTaskTask();
					startTaskTask.execute("");
				}else if(rejected){
					Log.e(TAG, "start task reply is not a ride task");
				}else{
					// Task-info updates are stopped and then started again once the start is
					// accepted.
					rideController.stopGetTaskInfo();
					rideController.startGetTaskInfo();
				}
			}
		}
	}
}
