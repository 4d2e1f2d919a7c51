/*
 * One row of the friend list: a name button, distance and title text, and delete and phone
 * buttons, carrying the user id, encoded email, display name and index that the list adapter sets.
 * Delete copies name, id and index into the main controller's confirmation panel and shows it over
 * the mask. Tapping the name shows the mask and close button and opens a rider or driver detail
 * panel with its progress bar, then starts a background task with the encoded email. Phone shows
 * the content's bottom mask and hides the main controller.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.GetDriverDetailTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.GetRiderDetailTask;

public class PSNFriendCellController extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

	private PSNMainController psnMainController;
	private Button nameTextView;
	private TextView spaceTextView;
	private TextView gotoTextView;
	private Button deleteFriendBtn;
	private Button phoneFriendBtn;
	private String userId;
	private String emailEncoded;
	private String name;
	private int index;

	public PSNFriendCellController(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.psn_friend_cell_controller, this, true);
		// The adapter replaces this reference through setPsnMainController after construction;
		// every click path depends on it.
		psnMainController = (PSNMainController) findViewById(R.id.psn_friend_cell_controller_psn_main_controller);
		nameTextView = (Button) findViewById(R.id.psn_friend_cell_controller_name_text_view);
		spaceTextView = (TextView) findViewById(R.id.psn_friend_cell_controller_space_text_view);
		gotoTextView = (TextView) findViewById(R.id.psn_friend_cell_controller_goto_text_view);
		deleteFriendBtn = (Button) findViewById(R.id.psn_friend_cell_controller_delete_friend_btn);
		phoneFriendBtn = (Button) findViewById(R.id.psn_friend_cell_controller_phone_friend_btn);

		// All three buttons share one touch handler that only changes alpha and returns false, so
		// their clicks still reach onClick.
		deleteFriendBtn.setOnTouchListener(this);
		deleteFriendBtn.setOnClickListener(this);
		phoneFriendBtn.setOnClickListener(this);
		phoneFriendBtn.setOnTouchListener(this);
		nameTextView.setOnTouchListener(this);
		nameTextView.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			view.getBackground().setAlpha(150);
			break;

		default:
			view.getBackground().setAlpha(250);
			break;
		}
		view.invalidate();

		return false;
	}

	@Override
	public void onClick(View view) {
		// Every registered view is a Button, so this check only protects the cast.
		if (view instanceof Button) {
			Button btn = (Button) view;

			if (btn == deleteFriendBtn) {
				// delete friend
				// ask for confirm
				psnMainController.getMaskBtn().setVisibility(VISIBLE);
				// The confirmation panel is shared by all rows, so each delete tap overwrites its
				// id and index: the row tapped last is the one whose request is sent.
				psnMainController.getPsnDeleteFriendConfirmController().setVisibility(VISIBLE);
				psnMainController.getPsnDeleteFriendConfirmController().getTargetNameView().setText(name);
				psnMainController.getPsnDeleteFriendConfirmController().setFriendId(this.userId);
				psnMainController.getPsnDeleteFriendConfirmController().setIndex(index);
			} else if (btn == phoneFriendBtn) {
				// phone friend
				psnMainController.getContent().getButtomMaskButton().setVisibility(VISIBLE);
				// Phoning hides the whole main controller rather than opening a panel inside it.
				psnMainController.setVisibility(INVISIBLE);

			} else if (btn == nameTextView) {
				psnMainController.getMaskBtn().setVisibility(VISIBLE);
				psnMainController.getCloseBtn().setVisibility(VISIBLE);

				// driver detail ctl or rider detail ctl
				if (2 == SymeZaUtil.userModel.getUserType()) {
					psnMainController.getRiderDetailController().setVisibility(VISIBLE);
					// The progress bar is made visible before the task starts, so the panel shows
					// loading while the request runs.
					psnMainController.getRiderDetailController().getProgressBar().setVisibility(VISIBLE);
					GetRiderDetailTask task = new GetRiderDetailTask();
					task.setRiderDetailController(psnMainController.getRiderDetailController());
					// The encoded email is the only parameter; it stays null if the adapter never
					// set it.
					task.execute(new String[] { emailEncoded });

				} else {
					psnMainController.getDriverDetailController().setVisibility(VISIBLE);
					psnMainController.getDriverDetailController().getProgressBar().setVisibility(VISIBLE);
					GetDriverDetailTask task = new GetDriverDetailTask();
					task.setDriverDetailController(psnMainController.getDriverDetailController());
					task.execute(new String[] { emailEncoded });
				}
			}

		}
	}

	public PSNMainController getPsnMainController() {
		return psnMainController;
	}

	public void setPsnMainController(PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}

	public Button getNameTextView() {
		return nameTextView;
	}

	public void setNameTextView(Button nameTextView) {
		this.nameTextView = nameTextView;
	}

	public TextView getSpaceTextView() {
		return spaceTextView;
	}

	public void setSpaceTextView(TextView spaceTextView) {
		this.spaceTextView = spaceTextView;
	}

	public TextView getGotoTextView() {
		return gotoTextView;
	}

	public void setGotoTextView(TextView gotoTextView) {
		this.gotoTextView = gotoTextView;
	}

	public Button getDeleteFriendBtn() {
		return deleteFriendBtn;
	}

	public void setDeleteFriendBtn(Button deleteFriendBtn) {
		this.deleteFriendBtn = deleteFriendBtn;
	}

	public Button getPhoneFriendBtn() {
		return phoneFriendBtn;
	}

	public void setPhoneFriendBtn(Button phoneFriendBtn) {
		this.phoneFriendBtn = phoneFriendBtn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmailEncoded() {
		return emailEncoded;
	}

	public void setEmailEncoded(String emailEncoded) {
		this.emailEncoded = emailEncoded;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
