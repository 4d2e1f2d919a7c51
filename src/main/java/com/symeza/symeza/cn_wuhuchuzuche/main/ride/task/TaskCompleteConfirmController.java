/*
 * Shows a yes/no panel for finishing a ride task. On yes it records the press locally and posts to
 * finishRideTask.do from a background AsyncTask, with a dataReturned guard that keeps one request
 * at a time. The RideController must be set before any click. The reply is accepted only if its
 * root is Messages and every child is a message whose text is global.success. Acceptance stops
 * task-info polling and hides the completion, ride-start and mask views. An empty reply or a parse
 * failure resends while SymeZaUtil.canSendRequest is true; any other reply is logged and dropped.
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

public class TaskCompleteConfirmController extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener {

	private RideController rideController;

	private Button yesButton;
	private Button noButton;
	/**
	 * True while no request is pending. It is cleared before a TaskCompleteTask is executed and
	 * set back first thing in onPostExecute, so repeated taps on yes do not stack requests.
	 */
	private boolean dataReturned = true;

	private static final String TAG = "TaskCompleteConfirmController";

	public TaskCompleteConfirmController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.task_complete_confirm_controller, this, true);
		yesButton = (Button) findViewById(R.id.task_complete_confirm_controller_yes_button);
		noButton = (Button) findViewById(R.id.task_complete_confirm_controller_no_button);

		yesButton.setOnTouchListener(this);
		noButton.setOnTouchListener(this);

		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		if (button == yesButton) {
			// The press is recorded before the guard check, so it is saved even when a request is
			// already running.
			rideController.setPressComplete("y");
			rideController.getContent().getDao().savePressComplete(String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
			if (dataReturned) {
				dataReturned = false;
				TaskCompleteTask taskCompleteTask = new TaskCompleteTask();
				taskCompleteTask.execute("");
			}
			// Both views are hidden immediately, whatever the server later replies.
			rideController.getMaskButton().setVisibility(View.INVISIBLE);
			rideController.getTaskCompleteConfirmController()
					.setVisibility(View.INVISIBLE);
		} else {
			rideController.getMaskButton().setVisibility(View.INVISIBLE);
			rideController.getTaskCompleteConfirmController()
					.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// The background is dimmed to alpha 150 on press, and any other action restores 250.
			v.getBackground().setAlpha(150);

			break;
		}
		default:
			v.getBackground().setAlpha(250);
			break;
		}

		v.invalidate();
		// False keeps the event unconsumed, so onClick is still delivered.
		return false;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public Button getYesButton() {
		return yesButton;
	}

	public void setYesButton(Button yesButton) {
		this.yesButton = yesButton;
	}

	public Button getNoButton() {
		return noButton;
	}

	public void setNoButton(Button noButton) {
		this.noButton = noButton;
	}

	private class TaskCompleteTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// With canSendRequest false, the empty result makes onPostExecute do nothing further.
			if (SymeZaUtil.canSendRequest) {
				DefaultHttpClient httpClient = null;
				try {
					String URL = SymeZaUtil.appUrl + "/mobileapp/finishRideTask.do";
					HttpPost httpPost = new HttpPost(URL);
					
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					nameValuePairs.add(new BasicNameValuePair("taskID", SymeZaUtil.userModel.getTaskID()));
					nameValuePairs.add(new BasicNameValuePair("key", SymeZaUtil.userModel.getKey()));

					// The end time is the device's local Date.toString() text, paired with a GMT
					// timezone string and the coordinates held in userModel.
					nameValuePairs.add(new BasicNameValuePair("localEndTime", new Date().toString()));

					nameValuePairs.add(new BasicNameValuePair("timezone", DateUtil.getTimezoneWithGMT()));

					nameValuePairs.add(new BasicNameValuePair("endLongitude", String.valueOf(SymeZaUtil.userModel.getMyLongitude())));
					nameValuePairs.add(new BasicNameValuePair("endLatitude", String.valueOf(SymeZaUtil.userModel.getMyLatitude())));

					
					httpPost.setEntity(new UrlEncodedFormEntity(
							nameValuePairs, HTTP.UTF_8));

					// 请求超时
					HttpParams httpParameters = new BasicHttpParams();
					// Connect and read timeouts are both 15000 ms.
					HttpConnectionParams.setConnectionTimeout(httpParameters,15000);
					HttpConnectionParams.setSoTimeout(httpParameters,15000);
					
					httpClient = new DefaultHttpClient(httpParameters);

					HttpResponse response = httpClient.execute(httpPost);
					// A non-200 status or any exception leaves result empty, which leads to a
					// resend.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
						result = EntityUtils.toString(response.getEntity());
					}
				} catch (Exception e) {
					Log.e(TAG, "task complete request error:", e);
				} finally {
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The flag is reset first so that each resend branch can claim it again.
			dataReturned = true;
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "task complete result : " + result);
			}
			
			if (StringUtil.isEmpty(result)) {
				if(SymeZaUtil.canSendRequest){// resend
					dataReturned = false;
					TaskCompleteTask taskCompleteTask = new TaskCompleteTask();
					taskCompleteTask.execute("");
				}
			} else {
				boolean needResend = false;
				boolean rejected = false;
				
				try {
					boolean hasRideMessages = false;
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int eventType = parser.getEventType();
					String fieldName;
					// For example, <Messages><message>global.success</message></Messages> is
					// accepted, and an empty <Messages/> is accepted too.
					// <Messages><error>x</error></Messages> stops at error as rejected.
					while (eventType != XmlPullParser.END_DOCUMENT
							&& !needResend && !rejected) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							fieldName = parser.getName();
							// The first start tag must be Messages; any other root is a
							// rejection. The break only leaves the switch.
							if(!hasRideMessages){
								if("Messages".equals(fieldName)){
									hasRideMessages = true;
								}  else{
									rejected = true;
									break;
								}
							} else{// check messages info
								if("message".equals(fieldName)){
									String message = parser.nextText();
									// success means complete task successfully
									if(!"global.success".equals(message)){
										rejected = true;
									}
								} else {
									// Any child other than message is a rejection.
									rejected = true;
									break;
								}
							}
							break;
						}

						eventType = parser.next();
					}
				} catch (Exception e) {
					Log.e(TAG, "parse task complete result error:", e);
					// A parse failure here is treated like an empty reply and sends the request
					// again.
					needResend = true;
				}
				 
				if(needResend){
					if(SymeZaUtil.canSendRequest){// resend
						dataReturned = false;
						TaskCompleteTask taskCompleteTask = new TaskCompleteTask();
						taskCompleteTask.execute("");
					}
				}else if(rejected){
					Log.e(TAG, "task complete reply is not a success");
				}else{
					// Polling is stopped and not restarted, and every completion-related overlay
					// is hidden.
					rideController.stopGetTaskInfo();
					rideController.getTaskCompleteConfirmController().setVisibility(View.INVISIBLE);
					rideController.getTaskCompleteController().setVisibility(View.INVISIBLE);
					rideController.getRideStartController().setVisibility(View.INVISIBLE);
					rideController.getMaskButton().setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
