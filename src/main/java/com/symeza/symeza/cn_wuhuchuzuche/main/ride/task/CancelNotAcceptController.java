/*
 * Hosts the OK button inflated from cancel_not_accept_controller. A click calls deleteTaskInfo on
 * the RideController, hides the task-complete, cancel-not-accept and ride-start panels and the
 * mask button, and ends with getRequirementStatus. The cancel-accept panel is left as it is here,
 * unlike in CancelAcceptController's click handler. The RideController has to be injected through
 * setRideController before any click.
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

public class CancelNotAcceptController extends LinearLayout implements View.OnTouchListener,View.OnClickListener{
	private RideController rideController;
	private Button okBtn;
	public CancelNotAcceptController(Context ctx, AttributeSet attributes) {  
        super(ctx, attributes);    
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cancel_not_accept_controller, this, true);
        okBtn = (Button) findViewById(R.id.cancel_not_accept_controller_ok_btn);  
        
        okBtn.setOnTouchListener(this);
        okBtn.setOnClickListener(this);
	}
	
	/**
	 * Same press feedback as the other cancel panels: alpha 150 on ACTION_DOWN and 250 on any
	 * other action. It returns false so onClick still runs.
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
		rideController.getTaskCompleteController().setVisibility(View.INVISIBLE);
	    rideController.getCancelNotAcceptController().setVisibility( View.INVISIBLE);
	    rideController.getRideStartController().setVisibility( View.INVISIBLE);
		rideController.getMaskButton().setVisibility(View.INVISIBLE);
		rideController.getRequirementStatus();
	}
	public RideController getRideController() {
		return rideController;
	}
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
	public Button getOkBtn() {
		return okBtn;
	}
	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}
	
	

    
}
