package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 被服务端取消时的提示框，点击确定后重新获取需求状态。
 */
public class CanceledByServerController extends LinearLayout implements
		View.OnClickListener, View.OnTouchListener {
	private TextView tipTextView;
	private Button okBtn;

	private RideController rideController;

	public CanceledByServerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.canceled_by_server_controller, this, true);
        tipTextView = (TextView) findViewById(R.id.canceled_by_server_controller_tip_text_view);
        okBtn = (Button) findViewById(R.id.canceled_by_server_controller_ok_btn);
        
        tipTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        okBtn.setOnClickListener(this);
        okBtn.setOnTouchListener(this);
        
	}

	@Override
	public void onClick(View view) {
		// 点击确定，主界面还原，并且再次发送获取需求状态的请求
		setVisibility(View.INVISIBLE);
		rideController.getMaskButton().setVisibility(View.INVISIBLE);

		// 再次获取需求状态
		rideController.getRequirementStatus();

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 点击按钮时，按钮的透明度变动，其它按钮则保持一致
			view.getBackground().setAlpha(150);
		}
			break;
		default: {
			view.getBackground().setAlpha(250);
		}
			break;
		}

		view.invalidate();

		return false;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

}
