/*
 * Builds a compound view showing a title, a subtitle and a call button for a ride annotation, and
 * wires the button to the ride controller. The constructor inflates the layout into this view,
 * finds the three children, then installs a touch listener that dims the button while pressed and
 * a click listener that starts a call. The click listener reads rideController when the click
 * happens, so setRideController must be called before the button can be pressed.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RideCallAnnotation extends LinearLayout {

	private TextView titleTextView;

	private TextView subTitleTextView;

	private ImageButton callButton;

	private RideController rideController;

	public RideCallAnnotation(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ride_call_annotation, this, true);
		titleTextView = (TextView) findViewById(R.id.ride_call_annotation_title_text_view);
		subTitleTextView = (TextView) findViewById(R.id.ride_call_annotation_sub_title_text_view);
		callButton = (ImageButton) findViewById(R.id.ride_call_annotation_call_button);

		callButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN: {
					v.getBackground().setAlpha(150);// 设置按钮透明度
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					// On release alpha goes back to 250 out of a maximum of 255.
					v.getBackground().setAlpha(250);
					v.invalidate();
					break;
				}
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the alpha change.
				return false;
			}
		});

		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the controller's other call button before starting the call with an empty
				// string argument.
				rideController.getUserInfo().getCallToOtherBtn().setVisibility(View.INVISIBLE);
				rideController.callToPerson("");
			}
		});
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	public TextView getSubTitleTextView() {
		return subTitleTextView;
	}

	public void setSubTitleTextView(TextView subTitleTextView) {
		this.subTitleTextView = subTitleTextView;
	}

	public ImageButton getCallButton() {
		return callButton;
	}

	public void setCallButton(ImageButton callButton) {
		this.callButton = callButton;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
