/*
 * Single-button notice panel whose OK hides the panel and the mask, then calls
 * startGetCallAndArroundPersonData on the RideController. setRideController must run before the
 * button can be pressed, because onClick calls the controller without a null check.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.callbusy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

/**
 * The called person is busy with another call or task. OK resumes polling.
 */
public class OtherBusyController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private RideController rideController;
	private TextView tipTextView;
	private Button okBtn;

	public OtherBusyController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.other_busy_controller, this, true);
		tipTextView = (TextView) findViewById(R.id.other_busy_controller_tip_text_view);
		okBtn = (Button) findViewById(R.id.other_busy_controller_ok_btn);
		okBtn.setOnClickListener(this);
		// The touch listener only changes how the button looks; the click still reaches onClick.
		okBtn.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		// The panel is hidden before the mask, and both are hidden before the controller call.
		setVisibility(INVISIBLE);
		rideController.getMaskButton().setVisibility(INVISIBLE);
		rideController.startGetCallAndArroundPersonData();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Alpha is 150 on ACTION_DOWN and 250 on every other action. Returning false keeps the
		// event unconsumed, so the click still fires.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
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
