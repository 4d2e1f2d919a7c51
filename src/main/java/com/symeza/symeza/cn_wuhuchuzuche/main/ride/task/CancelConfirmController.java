/*
 * Shows Yes and No buttons that answer a cancellation request for the current task. Each sends an
 * approveCancelTaskApply GET, with agreeStatus=1 for Yes and 0 for No, on its own AsyncTask.
 * doInBackground returns the response body, or an empty string when requests are disabled, the
 * status is not 200 or the call fails. onPostExecute parses the XML reply on the UI thread, maps
 * its message key to a forced or a successful outcome, and switches the RideController's panels to
 * match. The shared dataReturned flag allows only one request in flight at a time.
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

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class CancelConfirmController extends LinearLayout implements View.OnTouchListener,View.OnClickListener{
	private RideController rideController;
	private Button yesBtn;
	private Button noBtn;
	/**
	 * Starts true, and onClick clears it before launching a task. Each task's onPostExecute sets
	 * it back, so taps on either button are ignored while a reply is pending. Because the reset
	 * happens in onPostExecute, an empty or failed reply still re-enables both buttons.
	 */
	private boolean dataReturned = true;
	private static final String TAG = "CancelConfirmController";
	public CancelConfirmController(Context ctx, AttributeSet attributes) {  
        super(ctx, attributes);    
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cancel_confirm_controller, this, true);
        yesBtn = (Button) findViewById(R.id.cancel_confirm_controller_yes_btn);
        noBtn = (Button) findViewById(R.id.cancel_confirm_controller_no_btn);  
        
        noBtn.setOnTouchListener(this);
        yesBtn.setOnTouchListener(this);
        noBtn.setOnClickListener(this);
        yesBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Button btn = (Button)v;
		// Any view other than noBtn is treated as Yes; both buttons register this listener, so the
		// else branch handles yesBtn.
		if (btn == noBtn) {
			if (dataReturned) {
				dataReturned = false;
				NotAcceptCancelTask task = new NotAcceptCancelTask();
				// doInBackground does not read the string argument; the request data comes from
				// SymeZaUtil.userModel.
				task.execute("");
			}
			
		} else {
			if (dataReturned) {
				dataReturned = false;
				AcceptCancelTask task = new AcceptCancelTask();
				task.execute("");
			}
		}
	}
	
	/**
	 * Returning false leaves the touch unconsumed, so onClick still fires. ACTION_DOWN dims the
	 * background to alpha 150, and any other action restores 250.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setAlpha(150);
			break;		
		default:
			v.getBackground().setAlpha(250);
			break;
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
	public Button getNoBtn() {
		return noBtn;
	}
	public void setNoBtn(Button noBtn) {
		this.noBtn = noBtn;
	}
	public Button getYesBtn() {
		return yesBtn;
	}
	public void setYesBtn(Button yesBtn) {
		this.yesBtn = yesBtn;
	}
	
	/**
	 * Answers Yes: runs the agreeStatus=1 request off the UI thread and applies the reply in
	 * onPostExecute.
	 */
	private class AcceptCancelTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			String result = "";
			
			// With requests disabled no connection is made, and the empty result makes
			// onPostExecute skip parsing and only reset dataReturned.
			if (!SymeZaUtil.canSendRequest) {
				return result;
			}

			DefaultHttpClient httpClient = null;
			// The task ID is inserted as it is, while the key is URL-encoded before it goes into
			// the query string.
			String url = String
					.format(
							SymeZaUtil.appUrl
									+ "/mobileapp/approveCancelTaskApply.do?taskID=%s&agreeStatus=1&key=%s",
							SymeZaUtil.userModel.getTaskID(), URLEncoder
									.encode(SymeZaUtil.userModel.getKey()));

			HttpGet httpGet = new HttpGet(url);
			try {
				// set timeout
				HttpParams params2 = new BasicHttpParams();
				// The connect and read timeouts are set (15000 ms = 15 s).
				HttpConnectionParams.setConnectionTimeout(params2, 15000);
				HttpConnectionParams.setSoTimeout(params2, 15000);
				httpClient = new DefaultHttpClient(params2);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				// Only the body of a 200 reply is kept; any other status leaves result empty,
				// which onPostExecute treats as no answer.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {													
					HttpEntity entity = httpResponse.getEntity();
					result = EntityUtils.toString(entity);						
				}
				
			} catch (Exception e) {
				Log.e(TAG, "accept cancel task request error", e);
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			
			
			
			
			return result;
			

		}

		@Override
		protected void onPostExecute(String result) {
			// Reset first, before parsing, so the buttons accept a new tap whatever the outcome.
			dataReturned = true;
			if (SymeZaUtil.isDebug) {				
				Log.e(TAG, "parse accept cancel task xml error : " + result);
			}
			boolean hasError = false;
			// An empty result, from disabled requests, a non-200 status or an exception, leaves
			// the panels as they are.
			if (!StringUtil.isEmpty(result)) {

				final int CANCEL_FORCE_ID = 1;
				final int CANCEL_SUCCESS_ID = 2;
				int cancelID = 0;

				try {
					XmlPullParser pullParser = Xml.newPullParser();

					pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
							"UTF-8");

					// The expected shape is a root Messages element whose message children each
					// hold a key. For example, a Messages root with one message element whose text
					// is global.success yields cancelID 2. A root with any other name sets
					// hasError and ends the loop.
					int eventType = pullParser.getEventType();
					boolean isFirstTag = false;
					while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:

							break;
						case XmlPullParser.START_TAG: {
							String tag = pullParser.getName();
							if (!isFirstTag) {
								if ("Messages".equals(tag)) {
									isFirstTag = true;
								} else {
									hasError = true;
								}
							} else {
								if ("message".equals(tag)) {
									// nextText reads the element's text and leaves the parser on
									// its end tag, so the next() call below continues after it.
									String message = pullParser.nextText();
									
									// A later message overwrites the cancelID set by an earlier
									// one. An unknown key stops the loop with hasError set, so
									// nothing is applied.
									if ("mobileapp.ridetask.applyCancelTask.error".equals(message)) {
										cancelID = CANCEL_FORCE_ID;
									} else if ("global.success".equals(message) || "mobileapp.ridetask.noNewlyTask".equals(message)) {
										cancelID = CANCEL_SUCCESS_ID;
									} else {
										hasError = true;
									}
									
								} 
							}
						}
							break;
						case XmlPullParser.END_TAG:
							break;
						case XmlPullParser.TEXT:
							break;
						}

						eventType = pullParser.next();
					}

				} catch (Exception e) {
					hasError = true;
					Log.e(TAG, "parse not accept cancel task xml result error : ",
							e);
				}

				// If no message element was seen, cancelID stays 0, matches neither case, and no
				// panel changes.
				if (!hasError) {
					switch (cancelID) {
					// Forced outcome: after deleteTaskInfo, the cancel-accept panel and the mask
					// button are shown, the confirm and force-cancel panels are hidden, and
					// stopGetTaskInfo is called.
					case CANCEL_FORCE_ID:
						rideController.deleteTaskInfo();
						rideController.getCancelAcceptController().setVisibility(View.VISIBLE);
						rideController.getCancelConfirmController().setVisibility(View.INVISIBLE);
						rideController.getMaskButton().setVisibility(View.VISIBLE);
						rideController.getForceCancelTaskController().setVisibility(View.INVISIBLE);
						rideController.stopGetTaskInfo();
						break;
					case CANCEL_SUCCESS_ID:
						rideController.deleteTaskInfo();
						rideController.getCancelAcceptController().setVisibility(View.VISIBLE);
						rideController.getCancelConfirmController().setVisibility(View.INVISIBLE);
						rideController.getMaskButton().setVisibility(View.VISIBLE);
						// Differs from the forced case only here: the user's callCancel flag is
						// cleared instead of the force-cancel panel being hidden.
						SymeZaUtil.userModel.setCallCancel(false);
						rideController.stopGetTaskInfo();
						break;
					}
				}
			}
			
			
			
			
		}
	}
	
	/**
	 * Same request and parsing as AcceptCancelTask, but with agreeStatus=0.
	 */
	private class NotAcceptCancelTask extends AsyncTask<String, Integer, String> {
	

		@Override
		protected String doInBackground(String... params) {

			String result = "";
			
			if (!SymeZaUtil.canSendRequest) {
				return result;
			}

			DefaultHttpClient httpClient = null;
			String url;
			// Because the URL is built inside the try, a failure there is also logged and returns
			// an empty result.
			try{
				
				url = String
				.format(
						SymeZaUtil.appUrl
								+ "/mobileapp/approveCancelTaskApply.do?taskID=%s&agreeStatus=0&key=%s",
						SymeZaUtil.userModel.getTaskID(), URLEncoder
								.encode(SymeZaUtil.userModel.getKey()));
			
				HttpGet httpGet = new HttpGet(url);
			
				// set timeout
				HttpParams params2 = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params2, 15000);
				HttpConnectionParams.setSoTimeout(params2, 15000);
				httpClient = new DefaultHttpClient(params2);
			
				HttpResponse httpResponse = httpClient.execute(httpGet);			
			
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {													
					HttpEntity entity = httpResponse.getEntity();
					result = EntityUtils.toString(entity);						
				}
			} catch (Exception e) {
				Log.e(TAG, "request not accept cancel task error : ", e);
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Set before any parsing so a tap is accepted again even when the reply is empty or
			// unreadable.
			dataReturned = true;
			
			if (SymeZaUtil.isDebug) {				
				Log.e(TAG, "not accept cancel task result : " + result);
			}
			
			boolean hasError = false;
			if (StringUtil.isEmpty(result)) {
				hasError = true;
				// No answer, or a status other than 200: not resent, as in AcceptCancelTask; the
				// panels stay and No can be pressed again.
			} else {

				final int CANCEL_FORCE_ID = 1;
				final int CANCEL_SUCCESS_ID = 2;
				int cancelID = 0;

				try {

					XmlPullParser pullParser = Xml.newPullParser();

					pullParser.setInput(new ByteArrayInputStream(result.getBytes()),
							"UTF-8");

					int eventType = pullParser.getEventType();
					boolean isFirstTag = false;
					while (eventType != XmlPullParser.END_DOCUMENT && !hasError) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:

							break;
						case XmlPullParser.START_TAG: {
							String tag = pullParser.getName();
							if (!isFirstTag) {
								if ("Messages".equals(tag)) {
									isFirstTag = true;
								} else {
									hasError = true;
								}
							} else {
								if ("message".equals(tag)) {
									String message = pullParser.nextText();
									if ("mobileapp.ridetask.applyCancelTask.error".equals(message)) {
										cancelID = CANCEL_FORCE_ID;
									} else if ("global.success".equals(message) || "mobileapp.ridetask.noNewlyTask".equals(message)) {
										cancelID = CANCEL_SUCCESS_ID;
									} else {
										hasError = true;
									}
								} 
							}
						}
							break;
						case XmlPullParser.END_TAG:
							break;
						case XmlPullParser.TEXT:
							break;
						}

						eventType = pullParser.next();
					}

				} catch (Exception e) {
					hasError = true;
					Log.e(TAG, "parse not accept cancel task xml result error : ",
							e);
				}
				

				if (!hasError) {
					switch (cancelID) {
					// Unlike the accept path, the forced case does not delete task info.
					case CANCEL_FORCE_ID:
						rideController.getCancelAcceptController().setVisibility(View.VISIBLE);
						rideController.getCancelConfirmController().setVisibility(View.INVISIBLE);
						rideController.getMaskButton().setVisibility(View.VISIBLE);
						rideController.getForceCancelTaskController().setVisibility(View.INVISIBLE);
						rideController.stopGetTaskInfo();
						break;
					// On the No path, success hides the confirm panel and the mask, then calls
					// startGetTaskInfo rather than stopGetTaskInfo.
					case CANCEL_SUCCESS_ID:
						rideController.getCancelConfirmController().setVisibility(View.INVISIBLE);
						rideController.getMaskButton().setVisibility(View.INVISIBLE);
						rideController.startGetTaskInfo();
						break;
					}
				}
			}

		}
	}
}
