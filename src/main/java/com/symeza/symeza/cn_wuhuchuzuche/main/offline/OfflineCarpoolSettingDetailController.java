/*
 * Lets the user adjust and save the carpool details for the home or office slot held by a parent
 * OfflineCarpoolSettingHomeAndOfficeController. copyValueFromParent loads that slot's values into
 * three working fields and shows either a driver form (empty seats) or a rider form (passengers
 * and money), based on the user's vehicle type. The plus/minus buttons and the money text watcher
 * change the working fields. Save writes them back to the parent's setters for the current slot,
 * sets the parent's info button text to a summary, and hides this view. The parent controller must
 * be set before copyValueFromParent or any save click, since both call into it.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;

public class OfflineCarpoolSettingDetailController extends LinearLayout implements View.OnClickListener, View.OnTouchListener{
	
	private static final String TAG = "OfflineCarpoolSettingDetailController";
	
	private ImageButton passengerPlusBtn;
	private ImageButton passengerMinusBtn;
	private ImageButton moneyPlusBtn;
	private ImageButton moneyMinusBtn;
	
	private ImageButton emptySeatPlusBtn;
	private ImageButton emptySeatMinusBtn;
	
	private EditText passengerEditText;
	private EditText moneyEditText;
	
	private EditText emptySeatEditText;
	
	private Button backBtn;
	private Button saveBtn;
	
	private TextView currencyTextview;
	
	private TextView emptySeatsLabel;
	private TextView passengerLabel;
	private TextView moneyLabel;
	
	/**
	 * Working values that the plus/minus buttons and the money watcher edit. copyValueFromParent
	 * overwrites them and save copies them to the parent. Defaults are 2 empty seats, 1 passenger
	 * and 0 money.
	 */
	private int emptySeatsTemp = 2;
	private int passengerTemp = 1;
	private int moneyCountTemp = 0;

	private TextView moneyAllTip;
	
	/**
	 * Parent that owns the saved home and office values. It is read by copyValueFromParent and
	 * written on save, so it must be set through its setter before either runs.
	 */
	private OfflineCarpoolSettingHomeAndOfficeController  offlineCarpoolSettingHomeAndOfficeController;
	
	public OfflineCarpoolSettingDetailController(Context context,AttributeSet attr) {
		super(context,attr);
		
		LayoutInflater _LayoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		_LayoutInflater.inflate(R.layout.offline_carpool_setting_detail_controller, this, true);
		passengerPlusBtn = (ImageButton)findViewById(R.id.offline_carpool_setting_detail_passenger_plus_btn);
		passengerMinusBtn = (ImageButton)findViewById(R.id.offline_carpool_setting_detail_passenger_minus_btn);
		moneyPlusBtn = (ImageButton)findViewById(R.id.offline_carpool_setting_detail_money_plus_btn);
		moneyMinusBtn = (ImageButton)findViewById(R.id.offline_carpool_setting_detail_money_minus_btn);
		emptySeatPlusBtn = (ImageButton)findViewById(R.id.offline_carpool_setting_detail_empty_seat_plus_btn);
		emptySeatMinusBtn = (ImageButton)findViewById(R.id.offline_carpool_setting_detail_empty_seat_minus_btn);
		passengerEditText = (EditText)findViewById(R.id.offline_carpool_setting_detail_passenger_edit_text);
		moneyEditText = (EditText)findViewById(R.id.offline_carpool_setting_detail_money_edit_text);
		emptySeatEditText = (EditText)findViewById(R.id.offline_carpool_setting_detail_empty_seat_edit_text);
		backBtn = (Button)findViewById(R.id.offline_carpool_setting_detail_back_btn);
		saveBtn = (Button)findViewById(R.id.offline_carpool_setting_detail_save_btn);
		currencyTextview = (TextView)findViewById(R.id.offline_carpool_setting_detail_currency_text_view);
		emptySeatsLabel = (TextView)findViewById(R.id.offline_carpool_setting_detail_empty_seats_label);
		passengerLabel = (TextView)findViewById(R.id.offline_carpool_setting_detail_passenger_label);
		moneyLabel = (TextView)findViewById(R.id.offline_carpool_setting_detail_money_label);
		moneyAllTip = (TextView)findViewById(R.id.offline_carpool_setting_detail_money_all_tip);
		
		// Only afterTextChanged does work; it keeps moneyCountTemp in step with whatever the money
		// field holds.
		moneyEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				int money = 0;
				
				try{
					String moneyStr = s.toString().trim();
					if (!StringUtil.isEmpty(moneyStr)) {
						
						// The text is parsed as a float and then truncated, so "12.7" gives 12.
						// Text that fails to parse is logged and leaves money at 0.
						money = (int)Float.valueOf(moneyStr).intValue();
					}
				}catch(Exception e){
					Log.e(TAG, "string to int error:", e);
				}
				
				
				// This runs on every change to the text, including the setText calls in addMoney,
				// minusMoney and copyValueFromParent. An empty field stores 0.
				moneyCountTemp = money;
				
				
			}
		});
		
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		passengerPlusBtn.setOnClickListener(this);
		passengerMinusBtn.setOnClickListener(this);
		moneyPlusBtn.setOnClickListener(this);
		moneyMinusBtn.setOnClickListener(this);
		emptySeatPlusBtn.setOnClickListener(this);
		emptySeatMinusBtn.setOnClickListener(this);
		
	}
	
	
	/**
	 * Fills the form from the parent's current slot and picks the driver or rider layout. It must
	 * run each time before the panel is shown, because save decides what to write from the layout
	 * chosen here.
	 */
	public void copyValueFromParent(){
		int vehicleType = Integer.valueOf(SymeZaUtil.userModel.getVehicleType());
				
		boolean isDriver = false;
		
		// Vehicle types 1 through 11 count as driver. Zero, negative numbers and anything above 11
		// get the rider form.
		if (vehicleType > 0 && vehicleType <= 11) {
			
			isDriver = true;	
		}
		
		
		// Type 0 reads the home values and any other type reads the office values. Save uses the
		// same test.
		if (offlineCarpoolSettingHomeAndOfficeController.getCurrentType() == 0) {
			emptySeatsTemp = offlineCarpoolSettingHomeAndOfficeController.getHomeEmptySeatValue();
			passengerTemp = offlineCarpoolSettingHomeAndOfficeController.getHomePassengers();
			moneyCountTemp = offlineCarpoolSettingHomeAndOfficeController.getHomeMoneyValue();
			
		}else{
			emptySeatsTemp = offlineCarpoolSettingHomeAndOfficeController.getOfficeEmptySeatValue();
			passengerTemp = offlineCarpoolSettingHomeAndOfficeController.getOfficePassengers();
			moneyCountTemp = offlineCarpoolSettingHomeAndOfficeController.getOfficeMoneyValue();
			
		}
		
		
		// Out-of-range stored values are replaced: fewer than 1 empty seat becomes 2, and a
		// passenger count outside 1..10 becomes 1 (for example, 12 is shown as 1). Money is used
		// as stored.
		if (emptySeatsTemp < 1) {
			emptySeatsTemp = 2;
		}
		if (passengerTemp < 1 || passengerTemp > 10) {
			passengerTemp = 1;
		}
		
		if(isDriver){
			// Only the empty-seat field is filled for drivers. The passenger and money fields keep
			// whatever text they had, but they are hidden.
			String emptySeat = String.format("%d",emptySeatsTemp);
			
			currencyTextview.setText(getResources().getStringArray(R.array.currency_array)[SymeZaUtil.userModel.getDefaultCurrency()]);
			
			
			emptySeatEditText.setText(emptySeat);
			
			hiddenComponentForDriver();
		}else{
			
			String passenger = String.valueOf(passengerTemp);
			String money = String.valueOf(moneyCountTemp);
			
			passengerEditText.setText(passenger);
			// Setting the money text fires the watcher, which parses it back into moneyCountTemp.
			moneyEditText.setText(money);
			
			hiddenComponentForRider();
			currencyTextview.setText(getResources().getStringArray(R.array.currency_array)[SymeZaUtil.userModel.getDefaultCurrency()]);
		}
	}
	
	
	/**
	 * Shows the passenger and money rows and hides the empty-seat row. INVISIBLE keeps the hidden
	 * widgets' space in the layout, so the visible rows don't move when the form switches.
	 */
	private void hiddenComponentForRider(){
		
		emptySeatEditText.setVisibility(View.INVISIBLE);
		emptySeatMinusBtn.setVisibility(View.INVISIBLE);
		emptySeatPlusBtn.setVisibility(View.INVISIBLE);
		emptySeatsLabel.setVisibility(View.INVISIBLE);
		
		
		currencyTextview.setVisibility(View.VISIBLE);
		moneyAllTip.setVisibility(View.VISIBLE);
		moneyEditText.setVisibility(View.VISIBLE);
		moneyMinusBtn.setVisibility(View.VISIBLE);
		moneyPlusBtn.setVisibility(View.VISIBLE);
		passengerEditText.setVisibility(View.VISIBLE);
		passengerMinusBtn.setVisibility(View.VISIBLE);
		passengerPlusBtn.setVisibility(View.VISIBLE);
		
		passengerLabel.setVisibility(View.VISIBLE);
		moneyLabel.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The driver layout, the mirror of hiddenComponentForRider. Save detects this layout through
	 * emptySeatsLabel being VISIBLE.
	 */
	private void hiddenComponentForDriver(){
		emptySeatEditText.setVisibility(View.VISIBLE);
		emptySeatMinusBtn.setVisibility(View.VISIBLE);
		emptySeatPlusBtn.setVisibility(View.VISIBLE);
		emptySeatsLabel.setVisibility(View.VISIBLE);
		
		currencyTextview.setVisibility(View.INVISIBLE);
		moneyAllTip.setVisibility(View.INVISIBLE);
		moneyEditText.setVisibility(View.INVISIBLE);
		moneyMinusBtn.setVisibility(View.INVISIBLE);
		moneyPlusBtn.setVisibility(View.INVISIBLE);
		passengerEditText.setVisibility(View.INVISIBLE);
		passengerMinusBtn.setVisibility(View.INVISIBLE);
		passengerPlusBtn.setVisibility(View.INVISIBLE);
		
		passengerLabel.setVisibility(View.INVISIBLE);
		moneyLabel.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Routes clicks by comparing the view's identity with the stored button fields. ImageButtons
	 * step the values; Buttons either save or close the panel.
	 */
	public void onClick(View v) {
		if (v instanceof ImageButton) {
			  ImageButton ib = (ImageButton) v;
			  if (ib == emptySeatMinusBtn) {
				  minusEmptySeats();
			  }else if (ib == emptySeatPlusBtn) {
				  addEmptySeats();
			  }else if (ib == passengerMinusBtn) {
				  minusPassenger();
			  }else if (ib == passengerPlusBtn) {
				  addPassenger();
			  }else if (ib == moneyPlusBtn) {
				  addMoney();
			  }else if (ib == moneyMinusBtn) {
				  minusMoney();
			  }
			
		  }else if (v instanceof Button) {
			  Button b = (Button)v;
			  if (b == backBtn) {
				  // Back only hides the panel. The working values are not written anywhere, and
				  // the next copyValueFromParent replaces them.
				  this.setVisibility(View.INVISIBLE);
			  }else if (b == saveBtn) {
				  
				  String btnDesc = "";
				  
				  if (offlineCarpoolSettingHomeAndOfficeController.getCurrentType() == 0) {
					  
					  // The driver or rider choice is read from the layout set by
					  // copyValueFromParent, not worked out again from the vehicle type.
					  if (emptySeatsLabel.getVisibility() == View.VISIBLE) {
						     
						  // A driver save writes only the empty-seat count, so the slot's
						  // passengers and money keep their earlier values.
						  offlineCarpoolSettingHomeAndOfficeController.setHomeEmptySeatValue(emptySeatsTemp);
						  btnDesc = String.format(getResources().getString(R.string.offline_carpool_setting_format_detail_title_for_driver),emptySeatsTemp);
					  }else{
						  
						  
						  // The rider summary is formatted with passengers, money and a currency
						  // name. The name is taken from currency_array at the user's default
						  // currency index.
						  btnDesc =  String.format(getResources().getString(R.string.offline_carpool_setting_format_detail_title_for_rider),passengerTemp,moneyCountTemp,getResources().getStringArray(R.array.currency_array)[SymeZaUtil.userModel.getDefaultCurrency()]);
						  
						  offlineCarpoolSettingHomeAndOfficeController.setHomePassengers(passengerTemp);
						  offlineCarpoolSettingHomeAndOfficeController.setHomeMoneyValue(moneyCountTemp);
					}
					  
					  
				  }else{
					  
					  
					  if (emptySeatsLabel.getVisibility() == View.VISIBLE) {
						 
						  offlineCarpoolSettingHomeAndOfficeController.setOfficeEmptySeatValue(emptySeatsTemp);
						  btnDesc = String.format(getResources().getString(R.string.offline_carpool_setting_format_detail_title_for_driver),emptySeatsTemp);
					  }else{
						  btnDesc =  String.format(getResources().getString(R.string.offline_carpool_setting_format_detail_title_for_rider),passengerTemp,moneyCountTemp,getResources().getStringArray(R.array.currency_array)[SymeZaUtil.userModel.getDefaultCurrency()]);
						 
						  offlineCarpoolSettingHomeAndOfficeController.setOfficePassengers(passengerTemp);
						  offlineCarpoolSettingHomeAndOfficeController.setOfficeMoneyValue(moneyCountTemp);
					}
					  
					  
				  }
				  
				  
				  // The parent's info button shows the new summary before this panel hides itself.
				  offlineCarpoolSettingHomeAndOfficeController.getInfoBtn().setText(btnDesc);
				  
				  this.setVisibility(View.INVISIBLE);
			  }
			  
		  }
		  
	}
	
	
	/**
	 * There is no upper bound. Each click adds 1, and the setText call makes the watcher store the
	 * same number again.
	 */
	private void addMoney(){
		
		
		moneyCountTemp ++;
		
		
		moneyEditText.setText(String.valueOf(moneyCountTemp));
	}
	
	
	private void minusMoney(){
		 moneyCountTemp --;
		  
		  if (moneyCountTemp < 0) {
			moneyCountTemp = 0;
		}
		  
		  
		  // Zero is shown as an empty field instead of "0", and the watcher reads the empty text
		  // as 0. For example, 1 steps to 0 and the field is cleared.
		  if (moneyCountTemp < 1) {
			  moneyEditText.setText("");
			  
		  }else{
		  
			  moneyEditText.setText(String.valueOf(moneyCountTemp));
		  }
		  
		
	}
	
	
	private void addPassenger(){
		passengerTemp ++;
		
		// Passengers stay at 10 or below: pressing plus at 10 gives 11, which is clamped back to
		// 10.
		if (passengerTemp > 10) {
			passengerTemp = 10;
		}
		
		// The passenger field has no text watcher, so passengerTemp changes only through these
		// buttons and copyValueFromParent.
		passengerEditText.setText(String.valueOf(passengerTemp));
		
	}
	
	
	private void minusPassenger(){
		
		passengerTemp --;
		
		// Lower bound is 1, so pressing minus at 1 leaves 1.
		if (passengerTemp < 1) {
			passengerTemp = 1;
		}
		passengerEditText.setText(String.valueOf(passengerTemp));
	}
	
	
	
	
	private void addEmptySeats(){
		
		// A count below 1 jumps straight to 1. Otherwise it goes up by one with a ceiling of 15,
		// so 15 stays 15.
		if (emptySeatsTemp < 1) {
			emptySeatsTemp = 1;
			
		}else{
			
			emptySeatsTemp ++;
			
			if (emptySeatsTemp > 15) {
				emptySeatsTemp = 15;
			}
			
		}
		emptySeatEditText.setText(String.valueOf(emptySeatsTemp));
	}
	
	
	private void minusEmptySeats(){
		
		emptySeatsTemp --;
		// Lower bound is 1, so pressing minus at 1 leaves 1. As with passengers, only the buttons
		// and copyValueFromParent change emptySeatsTemp.
		if (emptySeatsTemp < 1) {
			emptySeatsTemp = 1;
		}
		
		emptySeatEditText.setText(String.valueOf(emptySeatsTemp));
	}
	
	
	
	
	/**
	 * Dims an ImageButton's drawable to alpha 150 on press. Any other action, including moves,
	 * restores it to 255. Returning false lets the click still be delivered.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof ImageButton) {
			  ImageButton ib = (ImageButton) v;
			  if (event.getAction() == MotionEvent.ACTION_DOWN) {
				  ib.getDrawable().setAlpha(150);
			  }else{
				  ib.getDrawable().setAlpha(255);
			  }
			  ib.invalidate();
			  
			  
			  
		}
		
		return false;
	}
	
	
	
	/**
	 * These accessors only swap field references. A view passed to a setter is not given this
	 * class as its click listener, yet onClick compares against whatever the field holds.
	 */
	public ImageButton getPassengerPlusBtn() {
		return passengerPlusBtn;
	}
	public void setPassengerPlusBtn(ImageButton passengerPlusBtn) {
		this.passengerPlusBtn = passengerPlusBtn;
	}
	public ImageButton getPassengerMinusBtn() {
		return passengerMinusBtn;
	}
	public void setPassengerMinusBtn(ImageButton passengerMinusBtn) {
		this.passengerMinusBtn = passengerMinusBtn;
	}
	public ImageButton getMoneyPlusBtn() {
		return moneyPlusBtn;
	}
	public void setMoneyPlusBtn(ImageButton moneyPlusBtn) {
		this.moneyPlusBtn = moneyPlusBtn;
	}
	public ImageButton getMoneyMinusBtn() {
		return moneyMinusBtn;
	}
	public void setMoneyMinusBtn(ImageButton moneyMinusBtn) {
		this.moneyMinusBtn = moneyMinusBtn;
	}
	public ImageButton getEmptySeatPlusBtn() {
		return emptySeatPlusBtn;
	}
	public void setEmptySeatPlusBtn(ImageButton emptySeatPlusBtn) {
		this.emptySeatPlusBtn = emptySeatPlusBtn;
	}
	public ImageButton getEmptySeatMinusBtn() {
		return emptySeatMinusBtn;
	}
	public void setEmptySeatMinusBtn(ImageButton emptySeatMinusBtn) {
		this.emptySeatMinusBtn = emptySeatMinusBtn;
	}
	public EditText getPassengerEditText() {
		return passengerEditText;
	}
	public void setPassengerEditText(EditText passengerEditText) {
		this.passengerEditText = passengerEditText;
	}
	public EditText getMoneyEditText() {
		return moneyEditText;
	}
	public void setMoneyEditText(EditText moneyEditText) {
		this.moneyEditText = moneyEditText;
	}
	public EditText getEmptySeatEditText() {
		return emptySeatEditText;
	}
	public void setEmptySeatEditText(EditText emptySeatEditText) {
		this.emptySeatEditText = emptySeatEditText;
	}
	public Button getBackBtn() {
		return backBtn;
	}
	public void setBackBtn(Button backBtn) {
		this.backBtn = backBtn;
	}
	public Button getSaveBtn() {
		return saveBtn;
	}
	public void setSaveBtn(Button saveBtn) {
		this.saveBtn = saveBtn;
	}
	public TextView getCurrencyTextview() {
		return currencyTextview;
	}
	public void setCurrencyTextview(TextView currencyTextview) {
		this.currencyTextview = currencyTextview;
	}
	public int getEmptySeatsTemp() {
		return emptySeatsTemp;
	}
	/**
	 * This assigns the value directly, without the bounds the buttons keep, and does not update
	 * the edit text.
	 */
	public void setEmptySeatsTemp(int emptySeatsTemp) {
		this.emptySeatsTemp = emptySeatsTemp;
	}
	public int getPassengerTemp() {
		return passengerTemp;
	}
	public void setPassengerTemp(int passengerTemp) {
		this.passengerTemp = passengerTemp;
	}
	public int getMoneyCountTemp() {
		return moneyCountTemp;
	}
	public void setMoneyCountTemp(int moneyCountTemp) {
		this.moneyCountTemp = moneyCountTemp;
	}


	public TextView getMoneyAllTip() {
		return moneyAllTip;
	}


	public void setMoneyAllTip(TextView moneyAllTip) {
		this.moneyAllTip = moneyAllTip;
	}


	public OfflineCarpoolSettingHomeAndOfficeController getOfflineCarpoolSettingHomeAndOfficeController() {
		return offlineCarpoolSettingHomeAndOfficeController;
	}


	public void setOfflineCarpoolSettingHomeAndOfficeController(
			OfflineCarpoolSettingHomeAndOfficeController offlineCarpoolSettingHomeAndOfficeController) {
		this.offlineCarpoolSettingHomeAndOfficeController = offlineCarpoolSettingHomeAndOfficeController;
	}

	
}
