/*
 * A yes/no panel shown over the mask. Yes marks the current task as a call-to-cancel, saves that
 * through the ride controller's DAO and places a phone call to the task's number. No clears the
 * mark, hides this panel and the mask, and resumes task-info polling. Both branches go through
 * RideController, which must be set before the first tap.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.util.Date;

public class OfflineWantCancelController extends LinearLayout implements View.OnTouchListener, View.OnClickListener{
	private static final String TAG = "OfflineWantCancelController";
	private RideController rideController;
	private Button noBtn;
	private Button yesBtn;

	public OfflineWantCancelController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.offline_want_cancel_controller, this, true);
		noBtn = (Button) findViewById(R.id.offline_want_cancel_controller_no_btn);
		yesBtn = (Button) findViewById(R.id.offline_want_cancel_controller_yes_btn);
	    
	    noBtn.setOnTouchListener(this);
	    yesBtn.setOnTouchListener(this);
	    
	    noBtn.setOnClickListener(this);
	    yesBtn.setOnClickListener(this);
	    
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		switch (action) {
		  case (MotionEvent.ACTION_DOWN) :
			  v.getBackground().setAlpha(150);
		      break;
		    default : 
		    	v.getBackground().setAlpha(250);
		}
		
		v.invalidate();
		return false;
	}

	public void onClick(View v) {
		Button button = (Button)v;
		if(button == yesBtn){
    		// yes
			SymeZaUtil.userModel.setCallCancel(true);
			rideController.setShouldShowWaitController(true);
			// save call cancel
			rideController.getContent().getDao().saveCallCancel(String.valueOf(SymeZaUtil.userModel.getUserType()), String.valueOf(SymeZaUtil.userModel.getSubUserType()));
    		// start call
            try{
            	// Records the time in epoch milliseconds just before the app hands off to the
            	// phone call.
            	SymeZaUtil.last_in_app_time = new Date().getTime();
            	// ACTION_CALL places the call directly instead of opening the dialer, and it needs
            	// the CALL_PHONE permission. Any exception is caught and logged, so the call flag
            	// and DAO record stay set even if no call starts.
            	Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + SymeZaUtil.userModel.getTaskCallPhoneNumber()));
            	// start call activity
            	rideController.getContent().startActivityForResult(phoneIntent, 14);
    		} catch (Exception e) {
    			Log.e(TAG, "task start call error : ", e);
    		}
    	}else{
    		// no
    		SymeZaUtil.userModel.setCallCancel(false);
    		// Only this branch hides the panel and the mask; the yes branch leaves both visible.
    		rideController.setShouldShowWaitController(false);
    		rideController.getMaskButton().setVisibility(INVISIBLE);
        	rideController.getOfflineWantCancelController().setVisibility(INVISIBLE);
        	rideController.startGetTaskInfo();
    	}
		
	}
	
	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}


	public Button getNoBtn() {
		return noBtn;
	}


	public void setNoBtn(Button noBtn) {
		this.noBtn = noBtn;
	}


	public Button getYesBtn() {
		return yesBtn;
	}


	/**
	 * Because onClick compares against this field, replacing it changes which view counts as yes.
	 * The new button gets no listeners from this setter.
	 */
	public void setYesBtn(Button yesBtn) {
		this.yesBtn = yesBtn;
	}
}
