/*
 * Shows the not-yet-started task view with a cancel button and a call button, and routes their
 * clicks to the RideController. The constructor inflates the layout and registers this view as
 * click and touch listener on both buttons, so a touch dims the pressed background. A cancel click
 * stops task-info polling and shows the want-cancel view with its mask. A call click saves a
 * call-cancel record keyed by user type, stamps SymeZaUtil.last_in_app_time and starts a call to
 * the task phone number for a result.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.task;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.util.Date;

/**
 * 显示任务尚未开始时的标注
 *
 */
public class TaskNotStartAnnotation extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "TaskNotStartAnnotation";

    /**
     * Must be set through setRideController before either button is clicked, since both click
     * branches call through it.
     */
    private RideController rideController;

    private TextView title;

    private TextView subTitle;

    private ImageButton cancelButton;

    private ImageButton callButton;

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so
     * findViewById on this finds both buttons.
     */
    public TaskNotStartAnnotation(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.task_not_start_annotation, this, true);
        title = (TextView) findViewById(R.id.task_not_start_annotation_title);
        subTitle = (TextView) findViewById(R.id.task_not_start_annotation_sub_title);
        cancelButton = (ImageButton) findViewById(R.id.task_not_start_annotation_cancel_button);
        callButton = (ImageButton) findViewById(R.id.task_not_start_annotation_call_button);

        cancelButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        cancelButton.setOnTouchListener(this);
        callButton.setOnTouchListener(this);
    }

    /**
     * Dims the pressed button's background to alpha 150 on ACTION_DOWN and restores 250 on any
     * other action; returning false lets the click listener still fire.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            view.getBackground().setAlpha(150);
            break;
        default:
            view.getBackground().setAlpha(250);
        }
        view.invalidate();
        return false;
    }

    public void onClick(View view) {
        // Only the two buttons have this listener, so anything that is not cancelButton is treated
        // as the call button.
        ImageButton button = (ImageButton) view;
        if (button == cancelButton) {
            // Polling is stopped before the want-cancel view appears; that view's no button
            // restarts it.
            rideController.stopGetTaskInfo();
            rideController.getWantCancelTaskController().setVisibility(LinearLayout.VISIBLE);
            rideController.getMaskButton().setVisibility(TextView.VISIBLE);
        } else {
            // 保存点击电话联系的历史
            rideController.getContent().getDao().saveCallCancel(
                    String.valueOf(SymeZaUtil.userModel.getUserType()),
                    String.valueOf(SymeZaUtil.userModel.getSubUserType()));

            // 调用电话
            try {
                // The time is stamped before the call activity starts, so it marks the moment the
                // app hands control to the call.
                SymeZaUtil.last_in_app_time = new Date().getTime();

                Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
                        + SymeZaUtil.userModel.getTaskCallPhoneNumber()));
                rideController.getContent().startActivityForResult(callIntent, 14);
            } catch (Exception e) {
                // A failed launch is only logged; the call-cancel record saved above is not
                // undone.
                Log.e(TAG, "task start call error : ", e);
            }
        }
    }

    public RideController getRideController() {
        return rideController;
    }

    public void setRideController(RideController rideController) {
        this.rideController = rideController;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(TextView subTitle) {
        this.subTitle = subTitle;
    }

    public ImageButton getCancelButton() {
        return cancelButton;
    }

    /**
     * Setters only replace the field: a new button gets no listeners, and onClick then compares
     * against the new reference.
     */
    public void setCancelButton(ImageButton cancelButton) {
        this.cancelButton = cancelButton;
    }

    public ImageButton getCallButton() {
        return callButton;
    }

    public void setCallButton(ImageButton callButton) {
        this.callButton = callButton;
    }

}
