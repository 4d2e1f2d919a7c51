/*
 * Shows one topic's header row and passes its button taps to the surrounding detail screen. The
 * name button opens a driver or rider detail panel inside the PSNStickerDetailController, the
 * add-friend button asks that controller to befriend userId, and the phone button asks it to place
 * a call. emailValue and userId must be set through the setters before the buttons are tapped.
 * Every overlay is reached through the detail controller's getters, so psnStickerDetailController
 * must refer to the detail view actually on screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.GetDriverDetailTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.GetRiderDetailTask;

public class PSNStickerDetailHeaderCellController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Looked up by id inside this cell's own layout and replaceable through
	 * setPsnStickerDetailController; every button action goes through it.
	 */
	private PSNStickerDetailController psnStickerDetailController;

	private Button nameBtn;
	private ImageButton addFriendBtn;
	private ImageButton phoneButton;
	
	private TextView fromValue;
	private TextView gotoValue;
	private TextView contentValue;
	private TextView timeValue;

	private String emailValue;
	private String userId;
	
	/**
	 * Only read and written through the accessors; the phone button dials the detail controller's
	 * number, not this one.
	 */
	private String phoneNumber;

	public PSNStickerDetailHeaderCellController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.psn_sticker_detail_header_cell_controller, this, true);
		psnStickerDetailController = (PSNStickerDetailController) findViewById(R.id.psn_sticker_detail_header_cell_controller_psn_sticker_detail_controller);
		nameBtn = (Button) findViewById(R.id.psn_sticker_detail_header_cell_controller_name_btn);
		addFriendBtn = (ImageButton) findViewById(R.id.psn_sticker_detail_header_cell_controller_add_friend_btn);
		phoneButton = (ImageButton) findViewById(R.id.psn_sticker_detail_header_cell_controller_phone_button);
		fromValue = (TextView) findViewById(R.id.psn_sticker_detail_header_cell_controller_from_value);
		gotoValue = (TextView) findViewById(R.id.psn_sticker_detail_header_cell_controller_goto_value);
		contentValue = (TextView) findViewById(R.id.psn_sticker_detail_header_cell_controller_content_value);
		timeValue = (TextView) findViewById(R.id.psn_sticker_detail_header_cell_controller_time_value);

		
		nameBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		phoneButton.setOnClickListener(this);

		// Only the add-friend button dims on touch.
		addFriendBtn.setOnTouchListener(this);
	}
	
	// Dims the button background while it is pressed.
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setAlpha(150);
			break;
		default:
			v.getBackground().setAlpha(250);
			break;
		}
		v.invalidate();
		// Returning false lets the click listener still receive the tap after the dimming.
		return false;
	}

	public void onClick(View view) {
		// ImageButton is not a subclass of Button, so the two instanceof branches never overlap
		// and nameBtn can match only in the first one.
		if (view instanceof Button) {
			Button btn = (Button) view;
			if (nameBtn == btn) {
				psnStickerDetailController.getMaskBtn().setVisibility(View.VISIBLE);
				psnStickerDetailController.getCloseBtn().setVisibility(View.VISIBLE);
				
				// A user type of 1 opens the driver panel and any other type opens the rider
				// panel; both load by emailValue with the offline flag set, and the detail
				// controller's closeBtn hides them again.
				if (1 == SymeZaUtil.userModel.getUserType()) {
					psnStickerDetailController.getDriverDetailController().setVisibility(View.VISIBLE);
					psnStickerDetailController.getDriverDetailController().getProgressBar().setVisibility(View.VISIBLE);
					GetDriverDetailTask getDriverDetailTask = new GetDriverDetailTask();
					getDriverDetailTask.setDriverDetailController(psnStickerDetailController.getDriverDetailController());
					getDriverDetailTask.setOfflineModel(true);
					getDriverDetailTask.execute(emailValue);
				} else {
					psnStickerDetailController.getRiderDetailController().setVisibility(View.VISIBLE);
					psnStickerDetailController.getRiderDetailController().getProgressBar().setVisibility(View.VISIBLE);
					GetRiderDetailTask getRiderDetailTask = new GetRiderDetailTask();
					getRiderDetailTask.setRiderDetailController(psnStickerDetailController.getRiderDetailController());
					getRiderDetailTask.setOfflineModel(true);
					getRiderDetailTask.execute(emailValue);
				}
				
			}
		} else if (view instanceof ImageButton) {
			ImageButton btn = (ImageButton) view;
			if (btn == addFriendBtn) {
				// sendAddFriendTask ignores an empty userId, so no request is sent until the id
				// has been set.
				psnStickerDetailController.sendAddFriendTask(userId);
			} else if (btn == phoneButton) {
				psnStickerDetailController.callToTarget();
			}
		}

	}

	public PSNStickerDetailController getPsnStickerDetailController() {
		return psnStickerDetailController;
	}

	public void setPsnStickerDetailController(PSNStickerDetailController psnStickerDetailController) {
		this.psnStickerDetailController = psnStickerDetailController;
	}

	public Button getNameBtn() {
		return nameBtn;
	}

	public void setNameBtn(Button nameBtn) {
		this.nameBtn = nameBtn;
	}

	public ImageButton getAddFriendBtn() {
		return addFriendBtn;
	}

	public void setAddFriendBtn(ImageButton addFriendBtn) {
		this.addFriendBtn = addFriendBtn;
	}

	public TextView getFromValue() {
		return fromValue;
	}

	public void setFromValue(TextView fromValue) {
		this.fromValue = fromValue;
	}

	public TextView getGotoValue() {
		return gotoValue;
	}

	public void setGotoValue(TextView gotoValue) {
		this.gotoValue = gotoValue;
	}

	public TextView getContentValue() {
		return contentValue;
	}

	public void setContentValue(TextView contentValue) {
		this.contentValue = contentValue;
	}

	public TextView getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(TextView timeValue) {
		this.timeValue = timeValue;
	}

	public String getEmailValue() {
		return emailValue;
	}

	/**
	 * This value is handed to the detail lookup task when the name button is tapped.
	 */
	public void setEmailValue(String emailValue) {
		this.emailValue = emailValue;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
}
