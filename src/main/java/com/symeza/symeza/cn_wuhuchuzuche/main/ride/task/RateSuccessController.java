/*
 * A one-button panel shown after a rating succeeds. Tapping OK hides the mask and this panel, then
 * asks RideController for the requirement status, so setRideController must have been called
 * before the first tap.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.task;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

public class RateSuccessController extends LinearLayout implements View.OnTouchListener, View.OnClickListener{

	private RideController rideController;
	
	private Button okBtn;

	public RateSuccessController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.rate_success_controller, this, true);
		okBtn = (Button) findViewById(R.id.rate_success_controller_ok_btn);
	    
	    okBtn.setOnTouchListener(this);
	    okBtn.setOnClickListener(this);
	}

	/**
	 * v is not examined, because okBtn is the only view registered with this listener.
	 */
	public void onClick(View v) {
		rideController.getMaskButton().setVisibility(INVISIBLE);
		RateSuccessController.this.setVisibility(INVISIBLE);

		//进入等待接单界面
		rideController.getRequirementStatus();
	}

	/**
	 * Dims the button's background to alpha 150 on ACTION_DOWN and restores 250 on every other
	 * action. Returning false leaves the event unconsumed, so onClick still fires.
	 */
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
}
