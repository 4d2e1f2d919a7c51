/*
 * Tracks touches on the ride map: each event records the last touch time, hides the network-saving
 * notice and sets its status to 0 when the notice is visible, and flags whether a finger is on the
 * map. DOWN and MOVE set hasTouchOnMapview; UP, CANCEL and OUTSIDE clear it. Returning false
 * leaves every event to the map view itself.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.util.Date;

public class RideMapTouchDelegate implements View.OnTouchListener {

	/**
	 * Must be set before the first touch reaches onTouch, since the notice check reads it before
	 * the null check below.
	 */
	private RideController rideController;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Stored as milliseconds since the epoch in a shared static field.
		StaticUtil.last_touch_app_time = new Date().getTime();
		if(this.rideController.savingNetworkFlowTextView.getVisibility() == View.VISIBLE)
		{
			this.rideController.savingNetworkFlowStatus = 0;
			this.rideController.savingNetworkFlowTextView.setVisibility(View.INVISIBLE);
		}
		if(SymeZaUtil.isDebug)
		{
			Log.e("RideMapTouchDelegate", "StaticUtil.last_touch_app_time : "+StaticUtil.last_touch_app_time );
		}
		if (rideController != null) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE: {
				rideController.hasTouchOnMapview = true;
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE: {
				rideController.hasTouchOnMapview = false;
				break;
			}
			}
		}
		return false;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

}
