/*
 * A two-button panel that sends the driver's final choice on a cancellation request: yes sends
 * finalChoose=1 and no sends finalChoose=0 to the same finalChooseForCancelTask endpoint, each
 * through its own AsyncTask. The dataReturned flag is shared by the click handler and both tasks.
 * It is cleared before a request starts and set again in onPostExecute, so further taps do nothing
 * while a request is in flight. Each task fetches the reply body on a background thread, then
 * parses the XML on the UI thread and switches RideController's panels. setRideController must
 * therefore be called before any tap.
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

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The panel is its own touch and click listener for both buttons. The inflated layout must contain
 * the two buttons and the progress bar looked up in the constructor, or findViewById returns null
 * and registering the listeners throws.
 */
public class ForceCancelTaskController extends LinearLayout implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "ForceCancelTaskController";
	private RideController rideController;
	
	/**
	 * True when no request is pending, and it starts true so the first tap is accepted. It is only
	 * read and written on the UI thread, in onClick and in onPostExecute.
	 */
	private boolean dataReturned = true;
	
	private Button noBtn;
	private Button yesBtn;
	private ProgressBar progressBar;

	public ForceCancelTaskController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the layout's views become children of this LinearLayout,
		// so the findViewById calls on this view can find them.
		inflater.inflate(R.layout.force_cancel_task_controller, this, true);
		noBtn = (Button) findViewById(R.id.force_cancel_task_controller_no_btn);
		yesBtn = (Button) findViewById(R.id.force_cancel_task_controller_yes_btn);
		progressBar = (ProgressBar) findViewById(R.id.force_cancel_task_controller_progress_bar);
	    
	    noBtn.setOnTouchListener(this);
	    yesBtn.setOnTouchListener(this);
	    
	    noBtn.setOnClickListener(this);
	    yesBtn.setOnClickListener(this);
	    
	}

	/**
	 * Any view other than yesBtn is treated as the no button. The cast holds because only the two
	 * buttons are registered with this listener.
	 */
	public void onClick(View v) {
		Button button = (Button)v;
		if(button == this.yesBtn){
			// 强制取消当前接单
			if(this.dataReturned){
				progressBar.setVisibility(VISIBLE);
				// The flag is cleared before execute, so a second tap before onPostExecute is
				// ignored. A new task object is built per tap because an AsyncTask instance can be
				// executed only once.
				this.dataReturned = false;
				ForceCancelTask taskRequest = new ForceCancelTask();
				taskRequest.execute("");
			}
		} else {
			if(this.dataReturned){
				progressBar.setVisibility(VISIBLE);
				this.dataReturned = false;
				NotForceCancelTask notTaskRequest = new NotForceCancelTask();
				notTaskRequest.execute("");
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		switch (action) {
		  case (MotionEvent.ACTION_DOWN) :
			  v.getBackground().setAlpha(150);
		      break;
		    default : 
		    	v.getBackground().setAlpha(250);
		}
		
		v.invalidate();
		return false;
	}
	
	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
	
	/**
	 * Sends finalChoose=1. On a success reply it drops the current task and sends the driver back
	 * to fetching requirement status.
	 */
	private class ForceCancelTask extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... params) {
			String content = "";
			HttpClient httpClient = null;
			try{
				// The task ID and key come from the shared user model, and only the key is
				// URL-encoded before it goes into the query string.
				String timeStamp = String.format(SymeZaUtil.appUrl + "/mobileapp/finalChooseForCancelTask.do?taskID=%s&finalChoose=1&key=%s", 
						SymeZaUtil.userModel.getTaskID(),
						URLEncoder.encode(SymeZaUtil.userModel.getKey()));
    			
    			HttpGet request = new HttpGet(timeStamp);
    			
    			HttpParams httpParameters = new BasicHttpParams();
    			// Set the timeout in milliseconds until a connection is established.
    			// The default value is zero, that means the timeout is not used. 
    			int timeoutConnection = 15000;
    			// The connect and read timeouts are set here, as 15000 ms = 15 s.
    			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
					    			
    			httpClient = new DefaultHttpClient(httpParameters);
    			HttpResponse response = httpClient.execute(request);
    			
    			// Any status other than 200 leaves content as the empty string, which
    			// onPostExecute treats as no result. In that case it only hides the progress bar
    			// and re-enables taps.
    			if (response.getStatusLine().getStatusCode() == 200) {		    				
    				content = EntityUtils.toString(response.getEntity());
    			}
			} catch (Exception e) {
				// Network and I/O failures are logged and also return the empty string, so the UI
				// is reset the same way as for a non-200 reply.
				Log.e(TAG, "force cancel task request error: ", e);
			} finally {
				if (httpClient != null) {
		            // When HttpClient instance is no longer needed,
		            // shut down the connection manager to ensure
		            // immediate deallocation of all system resources
		            httpClient.getConnectionManager().shutdown();
		        }
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			// This is reset before any parsing, so an empty or malformed reply still lets the
			// buttons send a new request.
			dataReturned = true;
			
			progressBar.setVisibility(INVISIBLE);
			
			if(!StringUtil.isEmpty(result)){
				if(SymeZaUtil.isDebug){
					Log.e(TAG, "not force cancel task result : " + result);
				}
				boolean errorHappened = false;
				int responseType = 0; // 0: no result; 1: applyCancelTask error; 2: success or no newly task
				try {
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int xmlEventType  = pullParser.getEventType();
					boolean loginValidated = false;
					// The first start tag must be Messages, or the loop stops with an error. After
					// that, only message tags are read and any other tag is skipped. For example,
					// <Messages><message>global.success</message></Messages> leaves responseType
					// at 2 with no error.
					while((xmlEventType != XmlPullParser.END_DOCUMENT) && !errorHappened){
						String name = null;
						switch(xmlEventType){
						case XmlPullParser.START_TAG:
							name = pullParser.getName();
							if(!loginValidated){
								if("Messages".equals(name)){
									loginValidated = true;
								} else {
									errorHappened = true;
								}
							} else if("message".equals(name)){
									// nextText reads the element's text. With several message
									// elements, the last recognised key decides responseType, and
									// any unrecognised key stops the loop as an error.
									String tempKey = pullParser.nextText();
									if("mobileapp.ridetask.applyCancelTask.error".equals(tempKey)){
										responseType = 1;
									} else if("global.success".equals(tempKey)
											|| "mobileapp.ridetask.noNewlyTask".equals(tempKey)){
										responseType = 2;
									} else {
										errorHappened = true;
									}
							}
							break;
						default:
							break;
						}
						
						xmlEventType = pullParser.next();
					}
				} catch (Exception e) {
					// A parse exception throws away any responseType already set, so no panel
					// changes.
					errorHappened = true;
					Log.e(TAG, "parse not force cancel task xml result error : ", e);
				} 
				// Panels change only when the loop ended without error. A responseType of 0, as
				// with a Messages element that holds no message, falls to default and changes
				// nothing.
				if(!errorHappened){
					switch (responseType) {
					case 1:
						// set visible：cancel accept current task window
						rideController.deleteTaskInfo();
						
						// Shows the cancel-accept panel above the mask in place of this one, and
						// stops task-info polling.
						rideController.getCancelAcceptController().setVisibility(VISIBLE);
						rideController.getMaskButton().setVisibility(VISIBLE);
						rideController.getForceCancelTaskController().setVisibility(INVISIBLE);
						rideController.stopGetTaskInfo();
						break;
					case 2:
						// 1. cancel accepted current task 
						// 2. start now waiting new task
						rideController.deleteTaskInfo();
						rideController.getForceCancelTaskController().setVisibility(INVISIBLE);
						rideController.getMaskButton().setVisibility(INVISIBLE);
						rideController.stopGetTaskInfo();
						
						// The ride-start and task-complete panels are hidden too, so none of them
						// is left showing over the waiting view.
						rideController.getRideStartController().setVisibility(INVISIBLE);
						rideController.getTaskCompleteController().setVisibility(INVISIBLE);
						
						rideController.getRequirementStatus(); // restart start waiting new customer
						break;
					default:
						break;
					}
				}
			}
		}
    }
	
	/**
	 * Sends finalChoose=0 and parses the reply the same way as ForceCancelTask. On success it
	 * keeps the task and restarts task-info polling instead of fetching requirement status.
	 */
	private class NotForceCancelTask extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... params) {
			String content = "";
			HttpClient httpClient = null;
			try{
				// This request is the same as ForceCancelTask's except that finalChoose is 0.
				String timeStamp = String.format(SymeZaUtil.appUrl + "/mobileapp/finalChooseForCancelTask.do?taskID=%s&finalChoose=0&key=%s", 
						SymeZaUtil.userModel.getTaskID(),
						URLEncoder.encode(SymeZaUtil.userModel.getKey()));
    			
    			HttpGet request = new HttpGet(timeStamp);
    			
    			HttpParams httpParameters = new BasicHttpParams();
    			// Set the timeout in milliseconds until a connection is established.
    			// The default value is zero, that means the timeout is not used. 
    			int timeoutConnection = 15000;
    			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
					    			
    			httpClient = new DefaultHttpClient(httpParameters);
    			HttpResponse response = httpClient.execute(request);
    			
    			if (response.getStatusLine().getStatusCode() == 200) {		    				
    				content = EntityUtils.toString(response.getEntity());
    			}
			} catch (Exception e) {
				Log.e(TAG, "not force cancel task request error: ", e);
			} finally {
				if (httpClient != null) {
		            // When HttpClient instance is no longer needed,
		            // shut down the connection manager to ensure
		            // immediate deallocation of all system resources
		            httpClient.getConnectionManager().shutdown();
		        }
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			dataReturned = true;
			
			progressBar.setVisibility(INVISIBLE);
			
			if(!StringUtil.isEmpty(result)){
				if(SymeZaUtil.isDebug){
					Log.e(TAG, "not force cancel task result : " + result);
				}
				boolean errorHappened = false;
				int responseType = 0; // 0: no result; 1: applyCancelTask error; 2: success or no newly task
				try {
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int xmlEventType  = pullParser.getEventType();
					boolean loginValidated = false;
					while((xmlEventType != XmlPullParser.END_DOCUMENT) && !errorHappened){
						String name = null;
						switch(xmlEventType){
						case XmlPullParser.START_TAG:
							name = pullParser.getName();
							if(!loginValidated){
								if("Messages".equals(name)){
									loginValidated = true;
								} else {
									errorHappened = true;
								}
							} else if("message".equals(name)){
									String tempKey = pullParser.nextText();
									if("mobileapp.ridetask.applyCancelTask.error".equals(tempKey)){
										responseType = 1;
									} else if("global.success".equals(tempKey)
											|| "mobileapp.ridetask.noNewlyTask".equals(tempKey)){
										responseType = 2;
									} else {
										errorHappened = true;
									}
							}
							break;
						default:
							break;
						}
						
						xmlEventType = pullParser.next();
					}
				} catch (Exception e) {
					errorHappened = true;
					Log.e(TAG, "parse not force cancel task xml result error : ", e);
				} 
				if(!errorHappened){
					switch (responseType) {
					// An applyCancelTask error is handled the same way as in ForceCancelTask: the
					// task info is deleted and the cancel-accept panel is shown.
					case 1:
						// set visible：cancel accept current task window
						rideController.deleteTaskInfo();
						
						rideController.getCancelAcceptController().setVisibility(VISIBLE);
						rideController.getMaskButton().setVisibility(VISIBLE);
						rideController.getForceCancelTaskController().setVisibility(INVISIBLE);
						rideController.stopGetTaskInfo();
						break;
					case 2:
						// keep current task and resume polling task info
						rideController.getForceCancelTaskController().setVisibility(INVISIBLE);
						rideController.getMaskButton().setVisibility(INVISIBLE);
						// This is the counterpart of the stopGetTaskInfo call in case 1, which
						// leaves polling stopped.
						rideController.startGetTaskInfo();
						break;
					default:
						break;
					}
				}
			}
		}
    }
}
