/*
 * Hosts the OK button of the cancel_success_controller layout. A click hides the ride-start,
 * task-complete and cancel-success panels, calls getRequirementStatus on the RideController, and
 * then removes the task-not-started annotation. No task info is deleted on this path, and the mask
 * button is not touched.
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

public class CancelSuccessController extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener {
	private RideController rideController;
	private Button okBtn;

	public CancelSuccessController(Context ctx, AttributeSet attributes) {
		super(ctx, attributes);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cancel_success_controller, this, true);
		okBtn = (Button) findViewById(R.id.cancel_success_controller_ok_btn);

		okBtn.setOnClickListener(this);
		okBtn.setOnTouchListener(this);
	}

	/**
	 * Returning false leaves the event unconsumed, so onClick still fires. The background is
	 * dimmed to alpha 150 on ACTION_DOWN and reset to 250 on any later action.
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
		rideController.getRideStartController().setVisibility(View.INVISIBLE);
		rideController.getTaskCompleteController()
				.setVisibility(View.INVISIBLE);
		rideController.getCancelSuccessController().setVisibility(
				View.INVISIBLE);
		rideController.getRequirementStatus();
		// GONE rather than INVISIBLE, so the annotation stops taking layout space.
		rideController.getTaskNotStartAnnotation().setVisibility(View.GONE);
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
