/*
 * Header bar for PSN lists with a background button, left image, title and right button, inflated
 * from its own layout. It gives only the two buttons press dimming. Click handling, text and image
 * are left to callers, who reach the views through the getters.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PSNListHeaderController extends LinearLayout implements
		View.OnTouchListener {
	private Button backgroundBtn;
	private ImageView leftImageView;
	private TextView titleTextView;
	private Button rightBtn;
	
	/**
	 * backgroundBtn and rightBtn get the touch handler; the image and the title stay plain views.
	 */
	public PSNListHeaderController(Context context,AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.psn_list_header_controller, this, true);
		backgroundBtn = (Button) findViewById(R.id.psn_list_header_controller_background_btn);
		leftImageView = (ImageView) findViewById(R.id.psn_list_header_controller_left_image_view);
		titleTextView = (TextView) findViewById(R.id.psn_list_header_controller_title_text_view);
		rightBtn = (Button) findViewById(R.id.psn_list_header_controller_right_btn);
		backgroundBtn.setOnTouchListener(this);
		rightBtn.setOnTouchListener(this);
	}
	/**
	 * Sets the touched button's background alpha to 150 on ACTION_DOWN and back to 250 on every
	 * other action, then redraws. Returning false lets the button's own click handling run, so
	 * callers can attach click listeners separately.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
				v.getBackground().setAlpha(150);
				break;
			}
		default: {
			v.getBackground().setAlpha(250);
			break;
		}
		}
		v.invalidate();
		return false;
	}
	
	
	
	public Button getBackgroundBtn() {
		return backgroundBtn;
	}
	/**
	 * Replacing a button here does not move the touch listener to the new one; it stays on the
	 * inflated button.
	 */
	public void setBackgroundBtn(Button backgroundBtn) {
		this.backgroundBtn = backgroundBtn;
	}
	public ImageView getLeftImageView() {
		return leftImageView;
	}
	public void setLeftImageView(ImageView leftImageView) {
		this.leftImageView = leftImageView;
	}
	public TextView getTitleTextView() {
		return titleTextView;
	}
	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}
	public Button getRightBtn() {
		return rightBtn;
	}
	public void setRightBtn(Button rightBtn) {
		this.rightBtn = rightBtn;
	}
	
}
