/*
 * startCount runs a one-second Timer, and each tick goes through an UpdateLabelTask. That task
 * shows the seconds left and, on every fifth count, launches a CheckCallOpenTask. A count of zero
 * or a reply with no callID leads to finishWait. A null timer acts as the stopped flag, so late
 * results from either task are ignored. setRideController must be called before the wait can
 * finish.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.confirmstatus;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for the other party to confirm the call. Every 5 s it asks whether the call is still
 * open; once it is closed (the other side answered) or the 60 s are over, the panel closes and
 * the requirement status (which leads to the task, if one was made) is loaded again.
 */
public class DoubleCheckWaitController extends LinearLayout {

	private RideController rideController;
	private TextView tipTextView;
	private TextView timeCount;
	private Timer timer;
	private int count = 60;
	/**
	 * True while no call check is in flight, so checks never overlap. A fifth-count tick that
	 * finds a check still pending skips its check rather than delaying it.
	 */
	private boolean checkReturned = true;

	public DoubleCheckWaitController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.double_check_wait_controller, this, true);
		tipTextView = (TextView) findViewById(R.id.double_check_wait_controller_tip_text_view);
		timeCount = (TextView) findViewById(R.id.double_check_wait_controller_time_count);
	}

	public void startCount() {
		// Any earlier timer is cancelled first, so a second startCount does not leave two timers
		// driving the same count.
		stopCount();
		count = 60;
		checkReturned = true;
		// The first tick comes at 0 ms, then one every 1000 ms. Ticks show 60 down to 1, and the
		// 61st, at count 0, ends the wait about 60 s after the start.
		timer = new Timer(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				UpdateLabelTask task = new UpdateLabelTask();
				task.execute("");
			}
		}, 0, 1000);
	}

	public void stopCount() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	private void finishWait() {
		stopCount();
		setVisibility(View.INVISIBLE);
		rideController.getMaskButton().setVisibility(View.INVISIBLE);
		rideController.getRequirementStatus();
	}

	private class UpdateLabelTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (timer == null) {
				return;
			}
			if (count <= 0) {
				timeCount.setText("0");
				finishWait();
				return;
			}
			timeCount.setText(String.valueOf(count));
			// With count starting at 60, checks go out at 60, 55, …, 5: at most 12 per wait.
			if (count % 5 == 0 && checkReturned) {
				checkReturned = false;
				new CheckCallOpenTask().execute("");
			}
			count--;
		}
	}

	/**
	 * Reads the newest call; an answer without a callID means the call is over.
	 */
	private class CheckCallOpenTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpProxy.sendRequestByGetMethod(SymeZaUtil.appUrl + "/mobileapp/checkNewlyCallInfo.do?key="
					+ URLEncoder.encode(SymeZaUtil.userModel.getKey())).getResultString();
		}

		@Override
		protected void onPostExecute(String result) {
			checkReturned = true;
			// The flag is reset even for ignored replies, so the next fifth count can check again.
			// An empty reply, or one without <Caller>, changes nothing.
			if (timer == null || StringUtil.isEmpty(result) || result.indexOf("<Caller>") < 0) {
				return;
			}
			int start = result.indexOf("<callID>");
			int end = result.indexOf("</callID>");
			// "<callID>" is 8 characters, so end must exceed start + 8 for the tag to hold any id.
			// For "<callID></callID>", end is start + 8 and the wait ends; "<callID>7</callID>"
			// gives start + 9 and keeps waiting. A missing closing tag gives -1 and also ends it.
			if (start < 0 || end <= start + 8) {
				finishWait();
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
