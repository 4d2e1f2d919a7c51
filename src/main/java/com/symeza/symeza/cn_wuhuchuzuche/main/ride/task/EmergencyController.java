/*
 * Handles the emergency overlay's two buttons. The cancel button hides the mask button and this
 * overlay through the RideController. The emergency button starts SendEmergencyTask, which makes a
 * GET request carrying the user's URL-encoded key and checks the reply body for marker strings on
 * the UI thread. dataReturned allows one request at a time, and setRideController must be called
 * before the cancel button is used.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Overlay with an emergency button and a cancel button. A failed emergency request is not resent;
 * the button can be pressed again.
 */
public class EmergencyController extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener {

	private final static String TAG = "EmergencyController";
	private Button emerBtn;
	private Button cancelBtn;
	private TextView titleTextView;

	private RideController rideController;

	/**
	 * True when no emergency request is outstanding; presses while a request runs are ignored
	 * until onPostExecute sets it back.
	 */
	private boolean dataReturned = true;

	public EmergencyController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.emergency_controller, this, true);
		emerBtn = (Button) findViewById(R.id.emergency_controller_emer_btn);
		cancelBtn = (Button) findViewById(R.id.emergency_controller_cancel_btn);
		titleTextView = (TextView) findViewById(R.id.emergency_controller_title_text_view);

		emerBtn.setOnTouchListener(this);
		cancelBtn.setOnTouchListener(this);

		emerBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * Press feedback: alpha 150 while held down and 250 otherwise, returning false so onClick
	 * still fires.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			view.getBackground().setAlpha(150);
			break;
		default:
			view.getBackground().setAlpha(250);
		}
		view.invalidate();
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so the cast holds, and any view other than
		// cancelBtn is the emergency button.
		Button btn = (Button) v;

		if (btn == cancelBtn) {
			rideController.getMaskButton().setVisibility(View.INVISIBLE);
			rideController.getEmergencyController().setVisibility(
					View.INVISIBLE);
		} else {

			if (dataReturned) {
				// Clears a message left by an earlier reply before the new request.
				titleTextView.setText("");

				SendEmergencyTask task = new SendEmergencyTask();
				// Cleared before execute, so a second press during the request is dropped.
				dataReturned = false;
				task.execute("");
			}
		}
	}

	private class SendEmergencyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... vs) {
			HttpGet httpGet = null;
			HttpClient client = null;
			String result = "";

			// Returns the empty result without contacting the server when requests are blocked.
			if (!SymeZaUtil.canSendRequest) {
				return result;
			}

			try {
				String url = SymeZaUtil.appUrl
						+ "/mobileapp/sendEmergencyEmail.do?key="
						+ URLEncoder.encode(SymeZaUtil.userModel.getKey());
				httpGet = new HttpGet(url);
				HttpParams params = new BasicHttpParams();
				// 15 seconds for connecting and for each socket read.
				int timeoutValue = 15000;
				HttpConnectionParams.setConnectionTimeout(params, timeoutValue);
				HttpConnectionParams.setSoTimeout(params, timeoutValue);

				client = new DefaultHttpClient(params);

				HttpResponse response = client.execute(httpGet);
				// check status code.
				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 body is returned; any other status leaves the result empty.
				if (statusCode == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity());
				}
			} catch (Exception e) {
				Log.e(TAG, "send emer request : ", e);
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
					client = null;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reset first, whatever the outcome, so the button works again.
			dataReturned = true;

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "EMER result : " + result);
			}

			// 处理返回结果
			if (StringUtil.isEmpty(result)) {
				// An empty result comes from a blocked request, a non-200 status, or an error. It is
				// not resent; the button can be pressed again.
			} else {
				boolean isFailed = true;
				// Markers are checked in order, so a body holding both the success and failure
				// markers counts as success. A missing-contact reply is not treated as failed, and
				// shows the ride_no_emer_email text in the title instead.
				if (result.indexOf("global.success") > 0) { // 紧急救援操作成功
					isFailed = false;
				} else if (result.indexOf("global.failed") > 0) { // 紧急救援操作失败

				} else if (result.indexOf("user.emergencyEmail.miss") > 0) { // 未设置紧急救援联系人
					isFailed = false;

					titleTextView.setText(getResources().getString(
							R.string.ride_no_emer_email));
				}

				// Reached for "global.failed" or an unrecognised body. It is not resent; the
				// button can be pressed again.
				if (isFailed) {
					Log.e(TAG, "emergency request failed : " + result);
				}
			}
		}
	}

	public RideController getRideController() {
		return rideController;
	}

	/**
	 * Must be set before cancelBtn is pressed, since its click hides views through it.
	 */
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
