/*
 * Row view for the history list that inflates history_call_cell_controller into itself and exposes
 * its time and name text views for the owning code to fill. Its add-friend button dims while
 * pressed. On click it shows the owning HistoryDetailController's progress bar and asks that
 * controller to send an add-friend request for the stored friendId. Both the controller and the
 * friend id must be set before the button is tapped.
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
 * 历史记录中按人显示时的表格
 */
public class HistoryCallCellController extends LinearLayout implements View.OnTouchListener, View.OnClickListener{
	/**
	 * Must be set before any click, since onClick uses it without a check.
	 */
	private HistoryDetailController historyDetailController;
	private Button addFriendBtn;
	private TextView timeTextView;
	private TextView nameTextView;
	/**
	 * Forwarded unchanged to sendAddFriendRequest; nothing here checks it for null.
	 */
	private String friendId;
	public HistoryCallCellController(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root and attachToRoot true, the layout's views become children of this
        // LinearLayout, which is why the findViewById calls below can find them.
        li.inflate(R.layout.history_call_cell_controller, this, true);
        addFriendBtn = (Button) findViewById(R.id.history_call_cell_controller_add_friend_btn);
        timeTextView = (TextView) findViewById(R.id.history_call_cell_controller_time_text_view);
        nameTextView = (TextView) findViewById(R.id.history_call_cell_controller_name_text_view);

		// Only the button gets listeners, so touches elsewhere in the row neither dim it nor start
		// a request.
		addFriendBtn.setOnTouchListener(this);
		addFriendBtn.setOnClickListener(this);
		
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int eventId = event.getAction();
		switch(eventId){
		case MotionEvent.ACTION_DOWN:
			// Press dims the background to alpha 150 out of 255; every other action, such as up,
			// move or cancel, sets 250.
			v.getBackground().setAlpha(150);
			break;
		default:
			v.getBackground().setAlpha(250);
		}
		v.invalidate();
		// Returning false leaves the event unconsumed, so the button still handles it and onClick
		// fires on release.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		// The bar is shown before the request is sent; this class never hides it again.
		historyDetailController.getProgressBar().setVisibility(View.VISIBLE);
		historyDetailController.sendAddFriendRequest(friendId);
	
	}
	
	public HistoryDetailController getHistoryDetailController() {
		return historyDetailController;
	}
	public void setHistoryDetailController(
			HistoryDetailController historyDetailController) {
		this.historyDetailController = historyDetailController;
	}
	public Button getAddFriendBtn() {
		return addFriendBtn;
	}
	public void setAddFriendBtn(Button addFriendBtn) {
		this.addFriendBtn = addFriendBtn;
	}
	public TextView getTimeTextView() {
		return timeTextView;
	}
	public void setTimeTextView(TextView timeTextView) {
		this.timeTextView = timeTextView;
	}
	public TextView getNameTextView() {
		return nameTextView;
	}
	public void setNameTextView(TextView nameTextView) {
		this.nameTextView = nameTextView;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	

}
