/*
 * Inflates a panel holding a scrollable tip text and a close button into this LinearLayout. The
 * same instance listens to both touch and click on the button: touch dims the button while
 * pressed, and click hides the whole panel.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class LoginUserSecutiryController extends LinearLayout implements View.OnTouchListener,View.OnClickListener{
	private Button closeBtn;
	private TextView tipTextView;
	
	public LoginUserSecutiryController(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.login_user_secutiry_controller, this, true);
		tipTextView = (TextView) findViewById(R.id.login_user_secutiry_controller_tip_text_view);
		closeBtn = (Button) findViewById(R.id.login_user_secutiry_controller_close_btn);
     
     // Lets the tip text scroll inside its own bounds when it is longer than the view, without a
     // surrounding ScrollView.
     tipTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
     
   
		closeBtn.setOnClickListener(this);
		closeBtn.setOnTouchListener(this);
	}

	/**
	 * Alpha 150 only on ACTION_DOWN; every other action (move, up, cancel) restores 250. Returning
	 * false leaves the event unconsumed, so onClick still fires.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Button b = (Button) v;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			b.getBackground().setAlpha(150);
			break;
		default :
			b.getBackground().setAlpha(250);
		}
		b.invalidate();
		return false;
	}
	
	public void onClick(View v) {
		// INVISIBLE keeps the panel's layout space; showing it again is left to whoever owns this
		// view.
		this.setVisibility(View.INVISIBLE);
	}
}
