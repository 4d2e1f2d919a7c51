/*
 * A list row that shows one reply on a sticker: the poster's underlined name, the reply time and
 * the reply text, plus an add-friend image button. The adapter fills the views and calls
 * setEmailValue, setUserId and setPsnStickerDetailController, and clicks then use these values.
 * Tapping the name shows the controller's mask and close buttons and opens either the driver or
 * the rider detail panel, running a matching task on the stored email. Tapping add-friend asks the
 * controller to send a friend request for the stored user id.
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

public class PSNStickerDetailOtherCellController extends LinearLayout implements
		View.OnClickListener, View.OnTouchListener {

	private PSNStickerDetailController psnStickerDetailController;
	private Button nameBtn;
	private ImageButton addFriendBtn;
	private TextView repliedTime;
	private TextView repliedContent;
	private String emailValue;
	private String userId;
	
	
	public PSNStickerDetailOtherCellController(Context context,
			AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater factory = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated straight into this LinearLayout with attachToRoot true, so the
		// ids looked up below are found inside this row.
		factory.inflate(R.layout.psn_sticker_detail_other_cell_controller, this, true);
		// This value is replaced when the adapter calls setPsnStickerDetailController, and every
		// click path depends on the replaced value.
		psnStickerDetailController = (PSNStickerDetailController) findViewById(R.id.psn_sticker_detail_other_cell_controller_psn_sticker_detail_controller);
		nameBtn = (Button) findViewById(R.id.psn_sticker_detail_other_cell_controller_name_btn);
		addFriendBtn = (ImageButton) findViewById(R.id.psn_sticker_detail_other_cell_controller_add_friend_btn);
		repliedTime = (TextView) findViewById(R.id.psn_sticker_detail_other_cell_controller_replied_time);
		repliedContent = (TextView) findViewById(R.id.psn_sticker_detail_other_cell_controller_replied_content);
		
		nameBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		// Only the add-friend button gets this touch listener for press feedback; the name button
		// has just the click listener.
		addFriendBtn.setOnTouchListener(this);
	}

	/**
	 * Dims the touched view's background to alpha 150 on press and sets it to 250 on every other
	 * action, such as move, up or cancel. Returning false leaves the event unconsumed, so the
	 * click listener still fires.
	 */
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
		
		return 		false;
	}

	public void onClick(View v) {
		// ImageButton derives from ImageView, not Button, so the two branches never overlap and
		// each button lands in exactly one of them.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (this.nameBtn == b) {
				psnStickerDetailController.getMaskBtn().setVisibility(View.VISIBLE);
				psnStickerDetailController.getCloseBtn().setVisibility(View.VISIBLE);
				
				// user type 1: show driver details
				if (1 == SymeZaUtil.userModel.getUserType()) {
					psnStickerDetailController.getDriverDetailController().setVisibility(View.VISIBLE);
					psnStickerDetailController.getDriverDetailController().getProgressBar().setVisibility(View.VISIBLE);
					GetDriverDetailTask task =
						new GetDriverDetailTask();
		        	task.setDriverDetailController(psnStickerDetailController.getDriverDetailController());
		        	task.setOfflineModel(true);
					// emailValue must already be set by the adapter, and the task receives it as
					// its single argument.
					task.execute(emailValue);
				} else {
					psnStickerDetailController.getRiderDetailController().setVisibility(View.VISIBLE);
					psnStickerDetailController.getRiderDetailController().getProgressBar().setVisibility(View.VISIBLE);
					GetRiderDetailTask task =
						new GetRiderDetailTask();
		        	task.setRiderDetailController(psnStickerDetailController.getRiderDetailController());
		        	task.setOfflineModel(true);
					task.execute(emailValue);
				} 
			}
		} else if (v instanceof ImageButton)  {
			ImageButton b = (ImageButton) v;
			if (b == addFriendBtn) {
				psnStickerDetailController.sendAddFriendTask(userId);
			} 
		}
	}

	public PSNStickerDetailController getPsnStickerDetailController() {
		return psnStickerDetailController;
	}

	public void setPsnStickerDetailController(
			PSNStickerDetailController psnStickerDetailController) {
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

	public TextView getRepliedTime() {
		return repliedTime;
	}

	public void setRepliedTime(TextView repliedTime) {
		this.repliedTime = repliedTime;
	}

	public TextView getRepliedContent() {
		return repliedContent;
	}

	public void setRepliedContent(TextView repliedContent) {
		this.repliedContent = repliedContent;
	}

	public String getEmailValue() {
		return emailValue;
	}

	public void setEmailValue(String emailValue) {
		this.emailValue = emailValue;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
