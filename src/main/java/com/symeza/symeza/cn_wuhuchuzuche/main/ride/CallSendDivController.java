/*
 * Counts down from 6 once per second in an inflated layout and, when the count runs out, places a
 * phone call to the ride controller's call number. Ticks work as in the receive countdown: a Timer
 * launches an AsyncTask whose onPostExecute updates the label on the UI thread. Before the call
 * starts, it marks the user model to keep the app and records the current time in SymeZaUtil.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CallSendDivController extends LinearLayout{
	
	private TextView timeCount;
	
	private Timer timer;
	
	/**
	 * Seconds left: ticks show 6 down to 0, and the 8th tick, about 7 seconds after startCount,
	 * starts the call.
	 */
	private int count = 6;
	
	private RideController rideController;
	
	private TextView titleTextView;
	
	public CallSendDivController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.call_send_div_controller, this, true);
		timeCount = (TextView) this.findViewById(R.id.ride_call_send_time_count);
		titleTextView = (TextView) this.findViewById(R.id.ride_call_send_title_textview);
	}
	
	/**
	 * Stops any running timer and resets to 6, so only one countdown runs; the first tick comes at
	 * once, then one every second.
	 */
	public void startCount(){
		stopCount();
		
		count = 6;
		timer = new Timer(false);
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				UpdateLabelTask task = new UpdateLabelTask();
				task.execute(1);
			}
		}, 0,  1000);
	}
	
	public void stopCount(){
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
	}
	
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
			
			// At expiry the timer is stopped before the call, so no more ticks are scheduled, and
			// the flag and timestamp are set before the call screen takes over.
			if(count < 0){
				count = 0;
				timeCount.setText(String.valueOf(count));
				
				stopCount();
				
				SymeZaUtil.userModel.setShouldKeepApp(true);
				SymeZaUtil.last_in_app_time = new Date().getTime();
				
				if(SymeZaUtil.isDebug){
					Log.e("CallSendDivController","call number " + rideController.getCallNumber());
				}
				
				// ACTION_CALL with a tel: URI dials the number directly; it is started through the
				// ride controller's content with request code 12, so the result returns to that
				// content.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + rideController.getCallNumber()));
				rideController.getContent().startActivityForResult(intent, 12);
			}else{
				timeCount.setText(String.valueOf(count));
			}
			
			
			// Unlike the receive countdown, count drops on every tick, including the one that
			// places the call, leaving it at -1 until startCount resets it.
			count--;
		}
	}
	
	public TextView getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(TextView timeCount) {
		this.timeCount = timeCount;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}
}
