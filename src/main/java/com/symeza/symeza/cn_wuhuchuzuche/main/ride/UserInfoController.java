/*
 * Inflates the user card, caches its views, and sends clicks to the RideController: back returns
 * to the pool, call dials the selected user, and a tap on the name or the own photo opens the
 * detail view. The host fills texts and images through the getters and shows or hides the back and
 * call buttons as the map state changes. setRideController must be called before any click.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

/**
 * The user card at the top of the ride map. It shows the user's own data or the focused person's.
 * Back returns to the friend pool, call calls the focused person, and the name or photo toggles
 * the detail card.
 */
public class UserInfoController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	private RideController rideController;
	private TextView name;
	private TextView distanceValue;
	private TextView creditLabel;
	private ImageView creditValue;
	private TextView genderValue;
	private ImageView selfPic;
	/**
	 * The other person's picture is a WebView, so it is loaded as web content rather than decoded
	 * into a bitmap as the own picture is.
	 */
	private WebView otherPic;
	private ImageView validateImg;
	private Button backBtn;
	private Button callToOtherBtn;

	public UserInfoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.user_info_controller, this, true);
		name = (TextView) findViewById(R.id.user_info_controller_name);
		distanceValue = (TextView) findViewById(R.id.user_info_controller_distance_value);
		creditLabel = (TextView) findViewById(R.id.user_info_controller_credit_label);
		creditValue = (ImageView) findViewById(R.id.user_info_controller_credit_value);
		genderValue = (TextView) findViewById(R.id.user_info_controller_gender_value);
		selfPic = (ImageView) findViewById(R.id.user_info_controller_self_pic);
		otherPic = (WebView) findViewById(R.id.user_info_controller_other_pic);
		validateImg = (ImageView) findViewById(R.id.user_info_controller_validate_img);
		backBtn = (Button) findViewById(R.id.user_info_controller_back_btn);
		callToOtherBtn = (Button) findViewById(R.id.user_info_controller_call_to_other_btn);

		// The call label is chosen once, when the view is built: user type 2 gets the call-rider
		// text, and any other type or a missing user model gets call-driver; a later change of
		// user type does not relabel it.
		if (SymeZaUtil.userModel != null && SymeZaUtil.userModel.getUserType() == 2) {
			callToOtherBtn.setText(R.string.ride_userinfo_call_rider_text);
		} else {
			callToOtherBtn.setText(R.string.ride_userinfo_call_driver_text);
		}
		backBtn.setOnClickListener(this);
		backBtn.setOnTouchListener(this);
		callToOtherBtn.setOnClickListener(this);
		callToOtherBtn.setOnTouchListener(this);
		// name and selfPic get click listeners but no touch listeners, so they do not dim when
		// pressed; their clicks reach the last branch of onClick.
		name.setOnClickListener(this);
		selfPic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			rideController.backToPool();
		} else if (v == callToOtherBtn) {
			// Hiding the button first means a second tap cannot start another call until
			// showCallBtn makes it visible again.
			callToOtherBtn.setVisibility(INVISIBLE);
			rideController.callToPerson(rideController.getSelectedUserId());
		} else {
			// Any other clicked view, which can only be the name or the own picture, opens the
			// detail card.
			rideController.showDetailInfo();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same press feedback as the other panels: alpha 150 while down, 250 on any other action,
		// and false so onClick still runs.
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
	 * INVISIBLE rather than GONE keeps the buttons' layout space, so the rest of the card does not
	 * shift.
	 */
	public void hiddenBackAndCallBtn() {
		backBtn.setVisibility(INVISIBLE);
		callToOtherBtn.setVisibility(INVISIBLE);
	}

	public void showBackBtn() {
		backBtn.setVisibility(VISIBLE);
	}

	public void showCallBtn() {
		callToOtherBtn.setVisibility(VISIBLE);
	}

	public TextView getName() {
		return name;
	}

	public TextView getDistanceValue() {
		return distanceValue;
	}

	public TextView getCreditLabel() {
		return creditLabel;
	}

	public ImageView getCreditValue() {
		return creditValue;
	}

	public TextView getGenderValue() {
		return genderValue;
	}

	public ImageView getSelfPic() {
		return selfPic;
	}

	public WebView getOtherPic() {
		return otherPic;
	}

	/**
	 * Returned as a View, so callers can change visibility and other general view state but not
	 * the image.
	 */
	public View getValidateImg() {
		return validateImg;
	}

	public View getCallToOtherBtn() {
		return callToOtherBtn;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
