/*
 * Row view inflated from history_detail_cargo_driver_cell_controller that exposes time, money,
 * goto, items, name and money-flag text views for the owning code to fill. Its add-friend button
 * dims while pressed. On click it forwards the stored friendId to the HistoryDetailController
 * obtained through getHistoryDetailController. Both must therefore be set before the button can be
 * used. Unlike HistoryCallCellController, the click shows no progress bar.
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
public class HistoryDetailCargoDriverCellController extends LinearLayout implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Receives add-friend clicks; must be set before the button is tapped, since onClick calls it
	 * without a check.
	 */
	private HistoryDetailController historyDetailController;
	private Button addFriendBtn;
	private TextView timeTextView;
	private TextView moneyTextView;
	private TextView gotoTextView;
	private TextView itemsTextView;
	private TextView nameTextView;
	private TextView moneyFlagTextView;	
	/**
	 * Forwarded unchanged on click; nothing in this class checks it for null or empty.
	 */
	private String friendId;
	public HistoryDetailCargoDriverCellController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root with attachToRoot true makes the inflated views children of this
		// LinearLayout, so the findViewById calls below search them.
		li.inflate(R.layout.history_detail_cargo_driver_cell_controller, this, true);
		addFriendBtn = (Button) findViewById(R.id.history_detail_cargo_driver_cell_controller_add_friend_btn);
		timeTextView = (TextView) findViewById(R.id.history_detail_cargo_driver_cell_controller_time_text_view);
		moneyTextView = (TextView) findViewById(R.id.history_detail_cargo_driver_cell_controller_money_text_view);
		gotoTextView = (TextView) findViewById(R.id.history_detail_cargo_driver_cell_controller_goto_text_view);
		itemsTextView = (TextView) findViewById(R.id.history_detail_cargo_driver_cell_controller_items_text_view);
		nameTextView = (TextView) findViewById(R.id.history_detail_cargo_driver_cell_controller_name_text_view);
		// Each lookup depends on the id existing in the layout just inflated; the fields keep
		// whatever findViewById returns.
		moneyFlagTextView = (TextView) findViewById(R.id.history_detail_cargo_driver_cell_controller_money_flag_text_view);

		// Listeners go on the button only, so touches on the rest of the row neither dim it nor
		// send a request.
		addFriendBtn.setOnTouchListener(this);
		addFriendBtn.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventId = event.getAction();
		switch(eventId){
		case MotionEvent.ACTION_DOWN:
			// Press dims the background to alpha 150 out of 255; any other action, including a
			// move while still held, sets 250.
			v.getBackground().setAlpha(150);
			break;
		default:
			v.getBackground().setAlpha(250);
		}
		// Redraws the button so the alpha change shows at once.
		v.invalidate();
		// Returning false leaves the event unconsumed so the button still processes it and onClick
		// fires on release.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		// Each tap sends a new request through the controller; this row keeps no state about it.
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
	public TextView getItemsTextView() {
		return itemsTextView;
	}
	public void setItemsTextView(TextView itemsTextView) {
		this.itemsTextView = itemsTextView;
	}
	public TextView getGotoTextView() {
		return gotoTextView;
	}
	public void setGotoTextView(TextView gotoTextView) {
		this.gotoTextView = gotoTextView;
	}
	public TextView getMoneyTextView() {
		return moneyTextView;
	}
	public void setMoneyTextView(TextView moneyTextView) {
		this.moneyTextView = moneyTextView;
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
	public TextView getMoneyFlagTextView() {
		return moneyFlagTextView;
	}
	public void setMoneyFlagTextView(TextView moneyFlagTextView) {
		this.moneyFlagTextView = moneyFlagTextView;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

}
