/*
 * Inflates an alert with a title, a subtitle and an OK button whose texts depend on the shared
 * user model. showAlert picks one of four text pairs and shows the panel together with the
 * RideController's mask, and OK hides both again. rideController must be set before showAlert is
 * called or OK is tapped.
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
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

/**
 * Tells the user what the ride map does for the current user type and sub type.
 */
public class UserSwitchAlertController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private RideController rideController;
	private TextView titleTextView;
	private TextView subtitleTextView;
	private Button okBtn;

	public UserSwitchAlertController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.user_switch_alert_controller, this, true);
		titleTextView = (TextView) findViewById(R.id.user_switch_alert_controller_title_text_view);
		subtitleTextView = (TextView) findViewById(R.id.user_switch_alert_controller_subtitle_text_view);
		okBtn = (Button) findViewById(R.id.user_switch_alert_controller_ok_btn);
		okBtn.setOnClickListener(this);
		okBtn.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		setVisibility(INVISIBLE);
		// Hides the getMaskButton mask, the same one showAlert shows, not the getAllMaskButton
		// mask that the security notice uses.
		rideController.getMaskButton().setVisibility(INVISIBLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press feedback as in the other panels: alpha 150 while down, 250 otherwise; false keeps
		// onClick firing.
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
	 * Picks the texts for user type 2 (driver) or rider and sub type 1 (passenger) or cargo, and
	 * shows the panel with the mask.
	 */
	public void showAlert() {
		// The user model is read without a null check, so showAlert needs a logged-in user. Worked
		// cases: type 2 with sub type 1 picks the passenger-driver pair; type 2 with sub type 3
		// picks cargo-driver, since any sub type other than 1 counts as cargo; type 1 with sub
		// type 1 picks passenger-rider.
		boolean driver = SymeZaUtil.userModel.getUserType() == 2;
		boolean passenger = SymeZaUtil.userModel.getSubUserType() == 1;
		if (driver) {
			titleTextView.setText(passenger ? R.string.ride_user_switch_alert_title_for_passenger_driver : R.string.ride_user_switch_alert_title_for_cargo_driver);
			subtitleTextView.setText(passenger ? R.string.ride_user_switch_alert_subtitle_for_passenger_driver : R.string.ride_user_switch_alert_subtitle_for_cargo_driver);
		} else {
			titleTextView.setText(passenger ? R.string.ride_user_switch_alert_title_for_passenger_rider : R.string.ride_user_switch_alert_title_for_cargo_rider);
			subtitleTextView.setText(passenger ? R.string.ride_user_switch_alert_subtitle_for_passenger_rider : R.string.ride_user_switch_alert_subtitle_for_cargo_rider);
		}
		rideController.getMaskButton().setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	public RideController getRideController() {
		return rideController;
	}

	/**
	 * Both showAlert and onClick use this controller, so it must be set before either can run.
	 */
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
