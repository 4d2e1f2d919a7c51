/*
 * Shows one OK button, inflated from the cancel_accept_controller layout, that dims while pressed.
 * A click calls deleteTaskInfo on the injected RideController, hides the cancel-accept,
 * task-complete, cancel-not-accept and ride-start panels and the mask button, and then calls
 * getRequirementStatus. setRideController must run before the first click, because onClick uses
 * the field without a null check.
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

public class CancelAcceptController extends LinearLayout implements View.OnTouchListener,View.OnClickListener{
	private RideController rideController;
	private Button okBtn;
	public CancelAcceptController(Context ctx, AttributeSet attributes) {  
        super(ctx, attributes);    
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cancel_accept_controller, this, true);
        okBtn = (Button) findViewById(R.id.cancel_accept_controller_ok_btn);  
        
        okBtn.setOnTouchListener(this);
        okBtn.setOnClickListener(this);
	}
	
	/**
	 * Returning false leaves the touch unconsumed, so the click listener still fires. ACTION_DOWN
	 * drops the background alpha to 150, and every other action, including move, up and cancel,
	 * restores 250.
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
	
	@Override
	public void onClick(View v) {
		rideController.deleteTaskInfo();
		rideController.getCancelAcceptController().setVisibility(View.INVISIBLE);
		rideController.getTaskCompleteController().setVisibility(View.INVISIBLE);
        rideController.getCancelNotAcceptController().setVisibility(View.INVISIBLE);
        rideController.getRideStartController().setVisibility(View.INVISIBLE);
        rideController.getMaskButton().setVisibility(View.INVISIBLE);
		rideController.getRequirementStatus();
	}
	public RideController getRideController() {
		return rideController;
	}
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

    
}
