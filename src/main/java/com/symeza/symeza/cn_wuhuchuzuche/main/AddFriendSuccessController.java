/*
 * Panel that inflates a confirmation layout with one OK button. This class only dims the button
 * while it is pressed; no click listener is set here, and the button is exposed through getOkBtn.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AddFriendSuccessController extends LinearLayout implements View.OnTouchListener{
	private Button okBtn;
	
	public AddFriendSuccessController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.add_friend_success_controller, this, true);
		okBtn = (Button) findViewById(R.id.add_friend_success_controller_ok_btn);
		
		okBtn.setOnTouchListener(this);
	}

	/**
	 * Alpha 150 on ACTION_DOWN and 250 on anything else. Returning false leaves the event
	 * unconsumed, so a click listener added through getOkBtn still fires.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			v.getBackground().setAlpha(150);
			break;
		default :
			v.getBackground().setAlpha(250);
		}
		v.invalidate();
		return false;
	}
	
	public Button getOkBtn() {
		return okBtn;
	}

	public void setOkBtn(Button okBtn) {
		this.okBtn = okBtn;
	}
}
