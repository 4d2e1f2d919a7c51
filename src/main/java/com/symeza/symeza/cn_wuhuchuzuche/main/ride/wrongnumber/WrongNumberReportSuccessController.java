/*
 * Shows the confirmation after a wrong number report succeeded, with a single OK button that dims
 * while pressed. OK hides the RideController's mask button and this view, then calls
 * getRequirementStatus on the RideController, which must be set through setRideController first.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.wrongnumber;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

public class WrongNumberReportSuccessController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	
	private RideController rideController;
	
	private Button okButton;
	
	public WrongNumberReportSuccessController(Context context, AttributeSet attribs) {
		super(context, attribs);
		
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.wrong_number_report_success_controller, this, true);
		okButton = (Button) findViewById(R.id.wrong_number_report_success_controller_ok_button);
		
		okButton.setOnClickListener(this);
		okButton.setOnTouchListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		rideController.getMaskButton().setVisibility(View.INVISIBLE);
		this.setVisibility(View.INVISIBLE);
		
		rideController.getRequirementStatus();
		
	}

	/**
	 * Alpha 150 while pressed and 250 otherwise; returning false leaves the tap to onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				v.getBackground().setAlpha(150);
				break;
			default:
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
