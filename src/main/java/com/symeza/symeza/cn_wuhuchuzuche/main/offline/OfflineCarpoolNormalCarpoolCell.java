/*
 * Renders one row of the normal-carpool list from a layout resource, with title, from and to
 * address text views and two image buttons. Each row carries its user id, sign type and phone
 * number, set through setters by whoever fills the row, and forwards button taps to the shared
 * normal-carpool controller. The info button asks it to show that user's detail, and the call
 * button asks it to add a call with the id and phone number. Touch handling only dims and restores
 * button backgrounds.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

/**
 * <p>Title: OfflineCarpoolNormalCarpoolCell.java</p>
 */
public class OfflineCarpoolNormalCarpoolCell extends LinearLayout
		implements View.OnClickListener, View.OnTouchListener {

	private TextView titleTextView;
	private TextView fromTextView;
	private TextView gotoTextView;
	
	private ImageButton infoBtn;
	private ImageButton callBtn;	
	
	private OfflineCarpoolNormalCarpoolController normalCarpoolController;	
	
	/**
	 * Row data set from outside and read only when a button is clicked, so these and the
	 * controller must be set before the row is tapped.
	 */
	private String signType;
	private String userId;
	private String phoneNumber;  
	
	public OfflineCarpoolNormalCarpoolCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.offline_carpool_normal_carpool_listview_term, this, true);
		titleTextView = (TextView)findViewById(R.id.carpool_name);
		fromTextView = (TextView)findViewById(R.id.carpool_from_address_text);
		gotoTextView = (TextView)findViewById(R.id.carpool_to_address_text);
		infoBtn = (ImageButton)findViewById(R.id.carpool_listview_userinfo);
		callBtn = (ImageButton)findViewById(R.id.carpool_listview_call);
		
		// Both buttons share the same touch and click listeners; the touch listener handles
		// visuals only and the click listener does the work.
		infoBtn.setOnTouchListener(this);
		callBtn.setOnTouchListener(this);
		
		infoBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
	}
	

	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton)v;
			// Any image button that is not infoBtn is treated as the call button, so a new button
			// added to this row would fall into the call path.
			if (ib == infoBtn) {
				normalCarpoolController.showUserDetail(userId, signType);
			}else {
				//点击电话按钮
				normalCarpoolController.addCall(userId, phoneNumber);
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton)v;
			
			// ACTION_DOWN dims the background to alpha 150 out of 255; up, move and cancel all
			// restore it to 250.
			if (action == MotionEvent.ACTION_DOWN) {
				ib.getBackground().setAlpha(150);
			}else {
				ib.getBackground().setAlpha(250);
			}	
			ib.invalidate();			
		}
		
		
		// Returning false lets the view go on to deliver its click after the feedback.
		return false;
	}
	
	
	/**
	 * These accessors expose the inflated views so list code can fill in text; a setter only
	 * reassigns the field and does not change the layout or move the listeners.
	 */
	public TextView getTitleTextView() {
		return titleTextView;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	public TextView getFromTextView() {
		return fromTextView;
	}

	public void setFromTextView(TextView fromTextView) {
		this.fromTextView = fromTextView;
	}

	public TextView getGotoTextView() {
		return gotoTextView;
	}

	public void setGotoTextView(TextView gotoTextView) {
		this.gotoTextView = gotoTextView;
	}

	public ImageButton getInfoBtn() {
		return infoBtn;
	}

	public void setInfoBtn(ImageButton infoBtn) {
		this.infoBtn = infoBtn;
	}

	public ImageButton getCallBtn() {
		return callBtn;
	}

	public void setCallBtn(ImageButton callBtn) {
		this.callBtn = callBtn;
	}


	public String getUserId() {
		return userId;
	}



	public void setUserId(String userId) {
		this.userId = userId;
	}



	public String getSignType() {
		return signType;
	}



	public void setSignType(String signType) {
		this.signType = signType;		
	}



	public String getPhoneNumber() {
		return phoneNumber;
	}



	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}



	public OfflineCarpoolNormalCarpoolController getNormalCarpoolController() {
		return normalCarpoolController;
	}



	public void setNormalCarpoolController(
			OfflineCarpoolNormalCarpoolController normalCarpoolController) {
		this.normalCarpoolController = normalCarpoolController;
	}
}
