/*
 * Overlay panel where the user picks passenger or cargo. The choice is stored as the global
 * sub-user type, and the panel then hands over to the sub-type panel that the LoginController
 * exposes. The constructor inflates the layout, routes all three buttons to this click handler,
 * and gives each a touch listener that dims it while pressed. setLoginController must be called
 * before passenger or cargo is clicked, because onClick dereferences loginController for those two
 * buttons.
 */
package com.symeza.symeza.cn_wuhuchuzuche.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

public class SelectUserTypeController extends LinearLayout implements View.OnClickListener {
	private LoginController loginController ;
	private Button backButton;
	private Button passengerButton;
	private Button cargoButton;
	
	
	
	public SelectUserTypeController(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.select_user_type_controller, this, true);
		backButton = (Button) findViewById(R.id.select_user_type_controller_back_button);
		passengerButton = (Button) findViewById(R.id.select_user_type_controller_passenger_button);
		cargoButton = (Button) findViewById(R.id.select_user_type_controller_cargo_button);
   
		backButton.setOnClickListener(this);
		
		passengerButton.setOnClickListener(this);
		cargoButton.setOnClickListener(this);
		
		// Alpha 150 on ACTION_DOWN, 250 on any other action; returning false lets onClick still
		// run. The two listeners below behave the same.
		backButton.setOnTouchListener(new OnTouchListener() {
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
		});
		
		passengerButton.setOnTouchListener(new OnTouchListener() {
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
		});
		
		cargoButton.setOnTouchListener(new OnTouchListener() {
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
		});
	}

	// add getters and setters
	public LoginController getLoginController() {
		return loginController;
	}

	/**
	 * Required before any passenger or cargo click; the back button works without it.
	 */
	public void setLoginController(LoginController loginController) {
		this.loginController = loginController;
	}

	public Button getBackButton() {
		return backButton;
	}

	/**
	 * onClick matches buttons by identity against these fields, so a replacement must be the view
	 * that carries this listener, or its clicks are ignored.
	 */
	public void setBackButton(Button backButton) {
		this.backButton = backButton;
	}

	public Button getPassengerButton() {
		return passengerButton;
	}

	public void setPassengerButton(Button passengerButton) {
		this.passengerButton = passengerButton;
	}

	public Button getCargoButton() {
		return cargoButton;
	}

	public void setCargoButton(Button cargoButton) {
		this.cargoButton = cargoButton;
	}

	public void onClick(View v) {
		// The cast assumes only the three Buttons registered in the constructor call this method.
		Button b = (Button) v;
		if (backButton == b) {
			this.setVisibility(View.INVISIBLE);
		}
		else if(b == cargoButton)
		{
			// Cargo is stored as 2 and passenger as 1. Both branches first show the sub-type
			// panel, then hide this one, and only then call changeUserType with the same value.
			SymeZaUtil.userModel.setSubUserType(2);
			this.loginController.getSelectSubuserTypeController().setVisibility(View.VISIBLE);
			this.setVisibility(View.INVISIBLE);
			this.loginController.getSelectSubuserTypeController().changeUserType(2);
			
		}
		else if(b == passengerButton)
		{
			SymeZaUtil.userModel.setSubUserType(1);
			this.loginController.getSelectSubuserTypeController().setVisibility(View.VISIBLE);
			this.setVisibility(View.INVISIBLE);
			this.loginController.getSelectSubuserTypeController().changeUserType(1);
		}
	}
}
