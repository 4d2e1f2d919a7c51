/*
 * Builds one history row for a rider by inflating its layout into itself and keeping the text
 * views and the add-friend button. The adapter fills the text views through the getters and sets
 * the friend id and the controller on each new cell. Tapping the button asks the controller to
 * send a friend request for the stored friend id, so the controller must be set before any tap.
 * While the button is pressed, the touch listener dims its background.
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

public class HistoryDetailRiderCellController extends LinearLayout implements View.OnTouchListener, View.OnClickListener
{

	private TextView timeTextView;

	private TextView personCountTextView;

	private TextView gotoTextView;

	private TextView moneyTextView;

	private TextView nameTextView;

	private Button addFriendBtn;

	private HistoryDetailController historyDetailController;

	private TextView moneyFlagTextView;

	/**
	 * Set only when the row's model has a non-empty friend id; otherwise it stays null and onClick
	 * passes null on.
	 */
	private String friendId;

	public HistoryDetailRiderCellController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this LinearLayout puts its children inside this view, which lets
		// the findViewById calls below find them.
		mInflater.inflate(R.layout.history_detail_rider_cell_controller, this, true);
		timeTextView = (TextView) findViewById(R.id.history_detail_rider_cell_controller_time_text_view);
		personCountTextView = (TextView) findViewById(R.id.history_detail_rider_cell_controller_person_count_text_view);
		gotoTextView = (TextView) findViewById(R.id.history_detail_rider_cell_controller_goto_text_view);
		moneyTextView = (TextView) findViewById(R.id.history_detail_rider_cell_controller_money_text_view);
		nameTextView = (TextView) findViewById(R.id.history_detail_rider_cell_controller_name_text_view);
		addFriendBtn = (Button) findViewById(R.id.history_detail_rider_cell_controller_add_friend_btn);
		moneyFlagTextView = (TextView) findViewById(R.id.history_detail_rider_cell_controller_money_flag_text_view);
		// The money flag always shows "@" and is never updated.
		moneyFlagTextView.setText("@");
		addFriendBtn.setOnTouchListener(this);
		addFriendBtn.setOnClickListener(this);
	}

	/**
	 * ACTION_DOWN sets the background alpha to 150 of 255. Every other action, including moves,
	 * sets it to 250. Returning false lets the click still be handled, so onClick runs on release.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		int x = event.getAction();
		switch (x)
		{
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setAlpha(150);
			break;
		default:
			v.getBackground().setAlpha(250);
		}
		v.invalidate();
		return false;
	}

	public void onClick(View v)
	{
		// Needs setHistoryDetailController to have been called, or the tap fails on a null
		// controller.
		historyDetailController.sendAddFriendRequest(friendId);
	}

	public HistoryDetailController getHistoryDetailController()
	{
		return historyDetailController;
	}

	public void setHistoryDetailController(HistoryDetailController historyDetailController)
	{
		this.historyDetailController = historyDetailController;
	}

	public TextView getTimeTextView()
	{
		return timeTextView;
	}

	/**
	 * Replaces only the field; the text view from the inflated layout stays on screen, and later
	 * getter calls return the new view.
	 */
	public void setTimeTextView(TextView timeTextView)
	{
		this.timeTextView = timeTextView;
	}

	public TextView getPersonCountTextView()
	{
		return personCountTextView;
	}

	public void setPersonCountTextView(TextView personCountTextView)
	{
		this.personCountTextView = personCountTextView;
	}

	public TextView getGotoTextView()
	{
		return gotoTextView;
	}

	public void setGotoTextView(TextView gotoTextView)
	{
		this.gotoTextView = gotoTextView;
	}

	public TextView getMoneyTextView()
	{
		return moneyTextView;
	}

	public void setMoneyTextView(TextView moneyTextView)
	{
		this.moneyTextView = moneyTextView;
	}

	public TextView getNameTextView()
	{
		return nameTextView;
	}

	public void setNameTextView(TextView nameTextView)
	{
		this.nameTextView = nameTextView;
	}

	public Button getAddFriendBtn()
	{
		return addFriendBtn;
	}

	public void setAddFriendBtn(Button addFriendBtn)
	{
		this.addFriendBtn = addFriendBtn;
	}

	public TextView getMoneyFlagTextView()
	{
		return moneyFlagTextView;
	}

	public void setMoneyFlagTextView(TextView moneyFlagTextView)
	{
		this.moneyFlagTextView = moneyFlagTextView;
	}

	public String getFriendId()
	{
		return friendId;
	}

	public void setFriendId(String friendId)
	{
		this.friendId = friendId;
	}
}
