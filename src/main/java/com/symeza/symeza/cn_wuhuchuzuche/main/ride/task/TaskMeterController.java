/*
 * Displays the ride meter: hours, minutes, seconds, a distance with its unit, and longitude and
 * latitude. All of these are exposed through getters so other code can fill them, because this
 * class never writes their text. Its close button hides the meter panel and the mask through
 * RideController, which must be set before the button is tapped.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.task;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

public class TaskMeterController extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener {

	private RideController rideController;

	private ImageButton closeBtn;
	private TextView hourTextView;
	private TextView minTextView;
	private TextView secTextView;
	private TextView disTextView;
	private TextView disMeasureTextView;
	private TextView longTextView;
	private TextView latiTextView;
	/**
	 * Starts false. It is changed and read only through its accessors, so what it marks is decided
	 * by the callers.
	 */
	private boolean hasAutoShowMeter;

	public TaskMeterController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.task_meter_controller, this, true);
		closeBtn = (ImageButton) findViewById(R.id.task_meter_controller_close_btn);
		hourTextView = (TextView) findViewById(R.id.task_meter_controller_hour_text_view);
		minTextView = (TextView) findViewById(R.id.task_meter_controller_min_text_view);
		secTextView = (TextView) findViewById(R.id.task_meter_controller_sec_text_view);
		disTextView = (TextView) findViewById(R.id.task_meter_controller_dis_text_view);
		disMeasureTextView = (TextView) findViewById(R.id.task_meter_controller_dis_measure_text_view);
		longTextView = (TextView) findViewById(R.id.task_meter_controller_long_text_view);
		latiTextView = (TextView) findViewById(R.id.task_meter_controller_lati_text_view);

		closeBtn.setOnClickListener(this);
		closeBtn.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// The close button's background is dimmed to alpha 150 while pressed and set back to
			// 250 on any other action.
			v.getBackground().setAlpha(150);
			break;
		}
		default:
			v.getBackground().setAlpha(250);
			break;
		}

		v.invalidate();
		// False leaves the event unconsumed so onClick still runs.
		return false;
	}

	@Override
	public void onClick(View v) {
		// closeBtn is the only view with this listener, so v is not checked.
		rideController.getMaskButton().setVisibility(View.INVISIBLE);
		rideController.getTaskMeterController().setVisibility(View.INVISIBLE);
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public TextView getHourTextView() {
		return hourTextView;
	}

	public void setHourTextView(TextView hourTextView) {
		this.hourTextView = hourTextView;
	}

	public TextView getMinTextView() {
		return minTextView;
	}

	public void setMinTextView(TextView minTextView) {
		this.minTextView = minTextView;
	}

	public TextView getSecTextView() {
		return secTextView;
	}

	public void setSecTextView(TextView secTextView) {
		this.secTextView = secTextView;
	}

	public TextView getDisTextView() {
		return disTextView;
	}

	public void setDisTextView(TextView disTextView) {
		this.disTextView = disTextView;
	}

	public TextView getDisMeasureTextView() {
		return disMeasureTextView;
	}

	public void setDisMeasureTextView(TextView disMeasureTextView) {
		this.disMeasureTextView = disMeasureTextView;
	}

	public TextView getLongTextView() {
		return longTextView;
	}

	public void setLongTextView(TextView longTextView) {
		this.longTextView = longTextView;
	}

	public TextView getLatiTextView() {
		return latiTextView;
	}

	public void setLatiTextView(TextView latiTextView) {
		this.latiTextView = latiTextView;
	}

	public boolean isHasAutoShowMeter() {
		return hasAutoShowMeter;
	}

	public void setHasAutoShowMeter(boolean hasAutoShowMeter) {
		this.hasAutoShowMeter = hasAutoShowMeter;
	}
}
