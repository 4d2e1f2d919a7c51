/*
 * Panel that inflates its own layout and hands both button choices to a RideController. Each click
 * hides the panel first. Yes then calls sendCallRequest. No also hides the mask and calls
 * startGetCallAndArroundPersonData. setRideController must run before any click, because onClick
 * uses the controller without a null check.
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
 * Asks whether to call the focused person. Yes sends the call request, no resumes polling.
 */
public class WhetherWantCall extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private RideController rideController;
	private TextView tipTextView;
	private Button yesBtn;
	private Button noBtn;
	/**
	 * Starts as "online" until setSelectedUserLoginStatus replaces it; this class itself only
	 * stores and returns the value.
	 */
	private String selectedUserLoginStatus = "online";

	public WhetherWantCall(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.whether_want_call, this, true);
		tipTextView = (TextView) findViewById(R.id.whether_want_call_tip_text_view);
		yesBtn = (Button) findViewById(R.id.whether_want_call_yes_btn);
		noBtn = (Button) findViewById(R.id.whether_want_call_no_btn);
		yesBtn.setOnClickListener(this);
		// Each button gets both listeners; the touch listener only dims the background and leaves
		// click handling to onClick.
		yesBtn.setOnTouchListener(this);
		noBtn.setOnClickListener(this);
		noBtn.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		setVisibility(INVISIBLE);
		if (v == yesBtn) {
			rideController.sendCallRequest();
		} else {
			rideController.getMaskButton().setVisibility(INVISIBLE);
			rideController.startGetCallAndArroundPersonData();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Background alpha is 150 while pressed and 250 for every other action, such as move, up
		// or cancel. Returning false leaves the event unconsumed, so the button still gets its
		// click.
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

	/**
	 * "offline", "virtual", "" or another value (online) of the focused person.
	 */
	public void setSelectedUserLoginStatus(String status) {
		this.selectedUserLoginStatus = status;
	}

	public String getSelectedUserLoginStatus() {
		return selectedUserLoginStatus;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
