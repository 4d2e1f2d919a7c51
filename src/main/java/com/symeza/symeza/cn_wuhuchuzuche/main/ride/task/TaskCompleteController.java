/*
 * Holds the three in-ride buttons that open overlay panels kept by RideController. Complete opens
 * the completion confirm panel, meter toggles the meter panel, and the remaining button opens the
 * emergency panel. Each click hides the other two panels, so these buttons show at most one of
 * them at a time, and the mask is shown with whichever panel opens. setRideController must be
 * called before the first click.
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

public class TaskCompleteController extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener {

	private RideController rideController;

	private Button completeBtn;
	private Button meterBtn;
	private Button emerBtn;

	public TaskCompleteController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.task_complete_controller, this, true);
		completeBtn = (Button) findViewById(R.id.task_complete_controller_complete_btn);
		meterBtn = (Button) findViewById(R.id.task_complete_controller_meter_btn);
		emerBtn = (Button) findViewById(R.id.task_complete_controller_emer_btn);

		completeBtn.setOnTouchListener(this);
		meterBtn.setOnTouchListener(this);
		emerBtn.setOnTouchListener(this);

		completeBtn.setOnClickListener(this);
		meterBtn.setOnClickListener(this);
		emerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		if (button == completeBtn) {
			rideController.getMaskButton().setVisibility(View.VISIBLE);
			rideController.getTaskCompleteConfirmController().setVisibility(View.VISIBLE);
			rideController.getTaskMeterController().setVisibility(View.INVISIBLE);
			rideController.getEmergencyController().setVisibility(View.INVISIBLE);
		} else if(button == meterBtn){
			rideController.getTaskCompleteConfirmController().setVisibility(View.INVISIBLE);
			rideController.getEmergencyController().setVisibility(View.INVISIBLE);
			// The meter button toggles: a visible meter panel is hidden together with the mask,
			// and otherwise both are shown.
			if(rideController.getTaskMeterController().getVisibility() == View.VISIBLE){
				rideController.getTaskMeterController().setVisibility(View.INVISIBLE);
				rideController.getMaskButton().setVisibility(View.INVISIBLE);
			}else{
				rideController.getTaskMeterController().setVisibility(View.VISIBLE);
				rideController.getMaskButton().setVisibility(View.VISIBLE);
			}
			
		} else{
			// Every button other than complete and meter lands here. emerBtn is the only other
			// view given this listener.
			rideController.getTaskCompleteConfirmController().setVisibility(
					View.INVISIBLE);
			rideController.getTaskMeterController().setVisibility(
					View.INVISIBLE);
			rideController.getMaskButton().setVisibility(View.VISIBLE);
			rideController.getEmergencyController()
					.setVisibility(View.VISIBLE);
			
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A pressed background is dimmed to alpha 150, and every other action restores 250.
			v.getBackground().setAlpha(150);

			break;
		}
		default:
			v.getBackground().setAlpha(250);
			break;
		}

		v.invalidate();
		// Returning false lets the click still reach onClick.
		return false;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public Button getCompleteBtn() {
		return completeBtn;
	}

	public void setCompleteBtn(Button completeBtn) {
		this.completeBtn = completeBtn;
	}

	public Button getMeterBtn() {
		return meterBtn;
	}

	public void setMeterBtn(Button meterBtn) {
		this.meterBtn = meterBtn;
	}

	public Button getEmerBtn() {
		return emerBtn;
	}

	public void setEmerBtn(Button emerBtn) {
		this.emerBtn = emerBtn;
	}

	

}
