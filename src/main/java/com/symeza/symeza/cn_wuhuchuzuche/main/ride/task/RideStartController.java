/*
 * A panel holding the ride-start button and a pin text view exposed to RideController. Tapping the
 * button does not start the ride here. It only shows the mask and the start-confirm panel, which
 * takes over from there. The touch handler gives the same press dimming as the other task panels.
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
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

public class RideStartController extends LinearLayout implements View.OnTouchListener, View.OnClickListener{
	private static final String TAG = "RideStartController";
	private RideController rideController;
	private Button rideStartBtn;
	/**
	 * This class never writes the pin text; it is reached only through getPinTextView and
	 * setPinTextView.
	 */
	private TextView pinTextView;
	
	private boolean dataReturned = true;

	public RideStartController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ride_start_controller, this, true);
		rideStartBtn = (Button) findViewById(R.id.ride_start_controller_ride_start_btn);
		pinTextView = (TextView) findViewById(R.id.ride_start_controller_pin_text_view);
	    
	    rideStartBtn.setOnTouchListener(this);
	    rideStartBtn.setOnClickListener(this);
	    
	}

	/**
	 * Alpha 150 while pressed and 250 for every other action. Returning false lets the click
	 * listener still run.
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

	/**
	 * This only changes visibility and makes no request. RideController must be set first, or this
	 * throws.
	 */
	public void onClick(View v) {
		rideController.getMaskButton().setVisibility(VISIBLE);
		rideController.getStartConfirmController().setVisibility(VISIBLE);
	}
	
	public TextView getPinTextView() {
		return pinTextView;
	}

	public void setPinTextView(TextView pinTextView) {
		this.pinTextView = pinTextView;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public Button getRideStartBtn() {
		return rideStartBtn;
	}

	/**
	 * Only the field changes. Listeners stay on the old button, and the new one gets none.
	 */
	public void setRideStartBtn(Button rideStartBtn) {
		this.rideStartBtn = rideStartBtn;
	}
}
