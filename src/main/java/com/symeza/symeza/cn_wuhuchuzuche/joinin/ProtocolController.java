/*
 * Inflates a protocol panel with agree and disagree buttons and a progress bar into itself, then
 * hands clicks to an owning controller set after construction. When an AddVehicleControll is set
 * it takes the clicks; otherwise the LoginController does. Agreeing shows the progress bar and
 * asks the owner to send the agreement request, and disagreeing hides the panel (and, for login,
 * the user-type selectors too). Touch listeners dim a button's background while it is pressed.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginController;

public class ProtocolController extends LinearLayout implements View.OnClickListener{
	private Button agreeButton;
	private Button disagreeButton;
	private ProgressBar progressBar;
	private AddVehicleControll addVehicleController;
	private LoginController loginController;
	public ProtocolController(Context context,AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.protocol_controller, this, true);
		
		this.agreeButton = (Button) findViewById(R.string.protocol_agree_button_id);
		this.disagreeButton = (Button)findViewById(R.string.protocol_disagree_button_id);
		this.progressBar = (ProgressBar) findViewById(R.id.protocol_controller_progress_bar);
		this.disagreeButton.setOnClickListener(this);
		this.agreeButton.setOnClickListener(this);
		
		//按下去后透明度变低
		this.agreeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				switch(action){
				case MotionEvent.ACTION_DOWN:
					// Alpha 150 while pressed, and any other action restores 250.
					v.getBackground().setAlpha(150);
					break;
				default :
					v.getBackground().setAlpha(250);
				}
				// Redraws at once so the new alpha shows on the next frame.
				v.invalidate();
				// Returning false leaves the event unconsumed, so the button still receives its
				// click.
				return false;
			}
		});
		this.disagreeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				switch(action){
				case MotionEvent.ACTION_DOWN:
					v.getBackground().setAlpha(150);
					break;
				default:
					v.getBackground().setAlpha(250);
					break;
				}
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		boolean isAgree = true;
		// Any view other than the disagree button counts as agreeing.
		if((Button)v==this.disagreeButton){
			isAgree = false;
		}
		// addVehicleController takes precedence. When it is null, loginController must already be
		// set, since it is used without a null check.
		if(this.addVehicleController!=null){
			if(isAgree){
				progressBar.setVisibility(View.VISIBLE);
				this.addVehicleController.sendAgreeProtocolRequest();
			}else{
				progressBar.setVisibility(View.INVISIBLE);
				// Hides the whole panel and leaves the add-vehicle controller untouched.
				setVisibility(View.INVISIBLE);
			}
		}else{
			if(isAgree){
				progressBar.setVisibility(View.VISIBLE);
				this.loginController.sendAgreeProtocolRequest();
			}else{
				progressBar.setVisibility(View.INVISIBLE);
				setVisibility(View.INVISIBLE);
				// Both selectors are hidden along with the panel, so nothing of the login chooser
				// stays on screen.
				this.loginController.getSelectUserTypeController().setVisibility(View.INVISIBLE);
				this.loginController.getSelectSubuserTypeController().setVisibility(View.INVISIBLE);
			}
		}
	}
	public AddVehicleControll getAddVehicleController() {
		return addVehicleController;
	}
	/**
	 * Setting this switches clicks to add-vehicle mode, even when a login controller is also set.
	 */
	public void setAddVehicleController(AddVehicleControll addVehicleController) {
		this.addVehicleController = addVehicleController;
	}
	
	public Button getAgreeButton() {
		return agreeButton;
	}
	public void setAgreeButton(Button agreeButton) {
		this.agreeButton = agreeButton;
	}
	public Button getDisagreeButton() {
		return disagreeButton;
	}
	public void setDisagreeButton(Button disagreeButton) {
		this.disagreeButton = disagreeButton;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public LoginController getLoginController() {
		return loginController;
	}
	public void setLoginController(LoginController loginController) {
		this.loginController = loginController;
	}
	
}
