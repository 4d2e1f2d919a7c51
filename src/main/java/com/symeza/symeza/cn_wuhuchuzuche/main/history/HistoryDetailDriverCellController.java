/*
 * Row view inflated from history_detail_driver_cell_controller that exposes time, goto,
 * person-count and name text views for the owning code to fill. Its add-friend button dims on
 * press and restores on any other touch action. A click hands the stored friendId to the
 * HistoryDetailController. Both the controller and the id have to be set through the setters
 * before a tap. Unlike the cargo rows it has no money, items or money-flag views, and unlike
 * HistoryCallCellController it shows no progress bar.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.history;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 历史行程中显示为按司机显示时的单元格
 */
public class HistoryDetailDriverCellController extends LinearLayout implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Handles the add-friend request; used by onClick without a check, so it must be assigned
	 * before any tap.
	 */
	private HistoryDetailController historyDetailController;
	private Button addFriendBtn;	
	private TextView timeTextView;
	private TextView gotoTextView;
	private TextView personCountTextView;
	private TextView nameTextView;
	/**
	 * Passed unchanged to the controller on click; no null or empty check is made here.
	 */
	private String friendId;
	public HistoryDetailDriverCellController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this view is what lets the findViewById calls below
		// locate its children.
		li.inflate(R.layout.history_detail_driver_cell_controller, this, true);
		addFriendBtn = (Button) findViewById(R.id.history_detail_driver_cell_controller_add_friend_btn);
		timeTextView = (TextView) findViewById(R.id.history_detail_driver_cell_controller_time_text_view);
		gotoTextView = (TextView) findViewById(R.id.history_detail_driver_cell_controller_goto_text_view);
		personCountTextView = (TextView) findViewById(R.id.history_detail_driver_cell_controller_person_count_text_view);
		nameTextView = (TextView) findViewById(R.id.history_detail_driver_cell_controller_name_text_view);

		// Only the button listens, so the rest of the row ignores touches here.
		addFriendBtn.setOnTouchListener(this);
		addFriendBtn.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventId = event.getAction();
		switch(eventId){
		case MotionEvent.ACTION_DOWN:
			// Down sets background alpha 150 of 255; every other action sets 250.
			v.getBackground().setAlpha(150);
			break;
		default:
			v.getBackground().setAlpha(250);
		}
		v.invalidate();
		// Returning false lets the button keep handling the touch, so onClick still fires.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		
		// Each click sends its own request; this row records nothing about it.
		getHistoryDetailController().sendAddFriendRequest(friendId);		
	}
	public HistoryDetailController getHistoryDetailController() {
		return historyDetailController;
	}
	public void setHistoryDetailController(
			HistoryDetailController historyDetailController) {
		this.historyDetailController = historyDetailController;
	}
	public TextView getTimeTextView() {
		return timeTextView;
	}
	public void setTimeTextView(TextView timeTextView) {
		this.timeTextView = timeTextView;
	}
	public TextView getPersonCountTextView() {
		return personCountTextView;
	}
	public void setPersonCountTextView(TextView personCountTextView) {
		this.personCountTextView = personCountTextView;
	}
	public TextView getGotoTextView() {
		return gotoTextView;
	}
	public void setGotoTextView(TextView gotoTextView) {
		this.gotoTextView = gotoTextView;
	}
	public TextView getNameTextView() {
		return nameTextView;
	}
	public void setNameTextView(TextView nameTextView) {
		this.nameTextView = nameTextView;
	}
	public Button getAddFriendBtn() {
		return addFriendBtn;
	}
	public void setAddFriendBtn(Button addFriendBtn) {
		this.addFriendBtn = addFriendBtn;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

}
