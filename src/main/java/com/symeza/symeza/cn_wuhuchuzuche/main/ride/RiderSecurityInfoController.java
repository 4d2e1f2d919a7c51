/*
 * Inflates a notice panel with a title, a tip and an OK button. Tapping OK hides the panel and the
 * RideController's full-screen mask, and the button dims while pressed. setRideController must be
 * called before OK can be tapped, since onClick uses the controller without a null check.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

/**
 * Safety notice for riders. OK hides it and the full-screen mask.
 */
public class RiderSecurityInfoController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private RideController rideController;
	private TextView titleTextView;
	private TextView tipTextView;
	private Button okBtn;

	public RiderSecurityInfoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.rider_security_info_controller, this, true);
		titleTextView = (TextView) findViewById(R.id.rider_security_info_controller_title_text_view);
		tipTextView = (TextView) findViewById(R.id.rider_security_info_controller_tip_text_view);
		okBtn = (Button) findViewById(R.id.rider_security_info_controller_ok_btn);
		okBtn.setOnClickListener(this);
		okBtn.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		setVisibility(INVISIBLE);
		// The mask hidden here is the one from getAllMaskButton, not the getMaskButton mask that
		// UserSwitchAlertController uses.
		rideController.getAllMaskButton().setVisibility(INVISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press lowers the background alpha to 150 of 255; any other action, including a
			// move, sets it to 250.
			v.getBackground().setAlpha(150);
			break;
		default:
			v.getBackground().setAlpha(250);
		}
		v.invalidate();
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// touch feedback.
		return false;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
