/*
 * Loads the user's saved home and office carpool settings, lets the user edit one of the two at a
 * time, and sends the edited one to the server. On each resume the screen either starts
 * GetHomeAndOfficeSettingTask, when neither model exists yet, or fills its working fields straight
 * from SymeZaUtil.userModel. Edits arrive through the time picker, the rest-day dialog, the detail
 * panel and the GPS selection activity. The GPS screen exchanges coordinates through static
 * SymeZaUtil fields rather than the intent. Saving checks the current type's fields and then
 * starts UpdateHomeTask or UpdateOfficeTask. One rest-day set is shared by both types: saving
 * either one writes it into both models.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.HomeModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.OfficeModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for editing the home and office carpool settings of SymeZaUtil.userModel. Edits live in
 * the temp* and per-type value fields, and reach the user's HomeModel and OfficeModel only through
 * updateHomeModel or updateOfficeModel. currentType is 0 for home and 1 for office.
 */
public class OfflineCarpoolSettingHomeAndOfficeController extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TimePickerDialog.OnTimeSetListener {
	private static final String TAG = "OfflineCarpoolSettingHomeAndOfficeController";
	private Button homeTypeBtn;
	private Button officeTypeBtn;
	private ProgressBar progressBar;
	private TextView messageLabel;
	private TextView gpsLabel;
	private TextView addressLabel;
	private TextView leaveLabel;
	private Button gpsBtn;
	private Button leaveTimeBtn;
	private Button restBtn;
	private Button infoBtn;
	private EditText addressEditText;
	private Button backBtn;
	private Button saveBtn;
	private ImageButton maskButton;
	
	private Bitmap leftYellowBm;
	private Bitmap leftGreenBm;
	private Bitmap rightYellowBm;
	private Bitmap rightGreenBm;
	
	/**
	 * Committed rest days, one flag per entry of R.array.offline_carpool_rest_days; only a
	 * successful updateHomeModel or updateOfficeModel, or a reload from the models, replaces it,
	 * and the rest button shows it whenever a type is shown.
	 */
	boolean[] restDays = new boolean[]{true,true,false,false,false,false,false};
	/**
	 * Rest days chosen in the dialog but not yet saved; showHomeCase and showOfficeCase reset it
	 * to restDays, and the update methods copy it into both models.
	 */
	boolean[] restDaysTemp = new boolean[]{true,true,false,false,false,false,false};

	/**
	 * 0 shows and saves the home fields and 1 the office fields; checkValue, the save branch,
	 * showTimeDialog, onTimeSet and showGPSDiv all branch on it.
	 */
	private int currentType = 0;
	private OfflineCarpoolSettingDetailController detailController;
	private TimePickerDialog timePickerDialog;
	
	private double selectedLong;
	private double selectedLati;
	
	private HomeModel homeModel;
	private OfficeModel officeModel;
	
	private double tempHomeLati;
	private double tempHomeLong;
	private double tempOfficeLati;
	private double tempOfficeLong;
	
	private String tempHomeAddress;
	private String tempOfficeAddress;
	private String tempLeaveHomeDate;
	private String tempBackHomeDate;
	
	/**
	 * Working copy that the rest-day dialog edits in place, so pressing back in the dialog leaves
	 * restDaysTemp untouched.
	 */
	boolean[] tempRestDays = new boolean[]{true,true,false,false,false,false,false};
	
	/**
	 * Per-type detail values that feed the info button text and the update methods;
	 * setValueForDefault starts them at price 0, 2 empty seats and 1 passenger.
	 */
	private int homeMoneyValue;
	private int homeEmptySeatValue;
	private int homePassengers;
	
	private int officeMoneyValue;
	private int officeEmptySeatValue;
	private int officePassengers;
	
	/**
	 * Set false when a query task starts, which makes later getSettingFromServer calls return
	 * early; only setQueryDataReturned can set it true again.
	 */
	private boolean queryDataReturned;
	/**
	 * Same guard for the save button: while false, further saves are ignored so that one update
	 * task runs at a time.
	 */
	private boolean updateDataReturned;
	
	/**
	 * Set in onActivityResult for the GPS screen so that the onResume which follows skips the
	 * reload; otherwise setValueFromModel would overwrite the newly chosen coordinates with the
	 * stored ones.
	 */
	private boolean backFromSelectPoint;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.offline_setting_home_and_office_view);
		homeTypeBtn = (Button)findViewById(R.id.offline_setting_home_and_office_home_type_btn);
		officeTypeBtn = (Button)findViewById(R.id.offline_setting_home_and_office_office_type_btn);
		progressBar = (ProgressBar)findViewById(R.id.offline_setting_home_and_office_progress_bar);
		messageLabel = (TextView)findViewById(R.id.offline_setting_home_and_office_message_label);
		gpsLabel = (TextView)findViewById(R.id.offline_setting_home_and_office_gps_label);
		addressLabel = (TextView)findViewById(R.id.offline_setting_home_and_office_address_label);
		leaveLabel = (TextView)findViewById(R.id.offline_setting_home_and_office_leave_label);
		gpsBtn = (Button)findViewById(R.id.offline_setting_home_and_office_gps_btn);
		leaveTimeBtn = (Button)findViewById(R.id.offline_setting_home_and_office_leave_time_btn);
		restBtn = (Button)findViewById(R.id.offline_setting_home_and_office_rest_btn);
		infoBtn = (Button)findViewById(R.id.offline_setting_home_and_office_info_btn);
		addressEditText = (EditText)findViewById(R.id.offline_setting_home_and_office_address_edit_text);
		backBtn = (Button)findViewById(R.id.header_item_left_btn);
		saveBtn = (Button)findViewById(R.id.offline_setting_home_and_office_save_btn);
		maskButton = (ImageButton)findViewById(R.id.offline_setting_home_and_office_mask_btn);
		// The detail panel gets a reference back to this screen; copyValueFromParent, called from
		// the info button, depends on it.
		detailController = (OfflineCarpoolSettingDetailController)findViewById(R.id.offline_setting_home_and_office_detail_controller);
		detailController.setOfflineCarpoolSettingHomeAndOfficeController(this);
		homeTypeBtn.setOnClickListener(this);
		officeTypeBtn.setOnClickListener(this);
		gpsBtn.setOnClickListener(this);
		leaveTimeBtn.setOnClickListener(this);
		restBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		// Both guards start open, so the first onResume may query and the first save may run.
		queryDataReturned = true;
		updateDataReturned = true;
		currentType = 0;
		// Opens at 08:30 in 24-hour mode, but showTimeDialog builds a new dialog on each click, so
		// this initial one is only a placeholder.
		timePickerDialog = new TimePickerDialog(this,this,8,30,true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, including the return from the GPS screen, where
		// backFromSelectPoint stops the reload.
		getSettingFromServer();
	}
	
	/**
	 * The order of checks matters: the GPS-return flag is cleared first so that the next resume
	 * reloads normally, and a pending query blocks a second one. If neither model exists the
	 * server is asked; otherwise setValueFromModel shows local data. For example, a home model
	 * with no office model goes to setValueFromModel, which then falls through to
	 * setValueForDefault because it needs both.
	 */
	public void getSettingFromServer(){
		if(backFromSelectPoint){
			backFromSelectPoint = false;
			return;
		}
		
		if(!queryDataReturned){
			return;
		}
		
		// Without a valid user and key nothing is loaded, and the fields keep their Java defaults.
		if(SymeZaUtil.isUserModelAndKeyValid()){
			if(SymeZaUtil.userModel.getHomeModel() == null && SymeZaUtil.userModel.getOfficeModel() == null ){
				GetHomeAndOfficeSettingTask homeTask = new GetHomeAndOfficeSettingTask();
				homeTask.setOfflineCarpoolSettingHomeAndOfficeController(this);
				homeTask.execute("");
				// Cleared only after the task is started; a failure inside execute would leave the
				// guard open.
				queryDataReturned = false;
			}else{
				setValueFromModel();
			}
		}
	}

	/**
	 * Any type other than 0 or 1 is ignored and leaves the display unchanged.
	 */
	public void changeType(int type){
		if(type == 0){
			showHomeCase();
		}else if( type == 1){
			showOfficeCase();
		}
	}
	
	private void selectHomeButton(){
		if(leftYellowBm != null){
			leftYellowBm.recycle();
		}
		homeTypeBtn.setBackgroundDrawable(this.getLeftYellowBitmap());
		
		
		if(rightGreenBm != null){
			rightGreenBm.recycle();
		}
		officeTypeBtn.setBackgroundDrawable(this.getRightGreenBitmap());
	}
	
	private void selectOfficeButton(){
		if(leftGreenBm != null){
			leftGreenBm.recycle();
		}
		homeTypeBtn.setBackgroundDrawable(this.getLeftGreenBitmap());
		
		if(rightYellowBm != null){
			rightYellowBm.recycle();
		}
		officeTypeBtn.setBackgroundDrawable(this.getRightYellowBitmap());
	}
	
	public void showHomeCase(){
		// When both models exist, this reloads every temp value from them, so switching between
		// home and office discards unsaved edits on the other type.
		if(SymeZaUtil.userModel.getHomeModel() != null && SymeZaUtil.userModel.getOfficeModel() != null){
			copyValueFromModelToTemp();
		}
		saveBtn.setText(R.string.offline_carpool_setting_save_my_home_title);
		currentType = 0;
		SymeZaUtil.currentHomeAndOfficeSettingType = 0;
		gpsLabel.setText(R.string.offline_carpool_setting_home_gps);
		addressLabel.setText(R.string.offline_carpool_setting_home_adress);
		leaveLabel.setText(R.string.offline_carpool_setting_home_time);
		// A position of exactly (0.0, 0.0) counts as not set and shows a blank button; checkValue
		// treats it the same way.
		if(tempHomeLati == 0.0 && tempHomeLong == 0.0){
			gpsBtn.setText("");
		}else{
			// Shows six decimals per value, for example 31.5 and 118.25 become "31.500000,
			// 118.250000".
			gpsBtn.setText(String.format("%f, %f", tempHomeLati,tempHomeLong));
		}
		
		if(StringUtil.isEmpty(tempLeaveHomeDate)){
			leaveTimeBtn.setText("");
		}else{
			leaveTimeBtn.setText(tempLeaveHomeDate);
		}
		
		if(StringUtil.isEmpty(tempHomeAddress)){
			addressEditText.setText("");
		}else{
			addressEditText.setText(tempHomeAddress);
		}
		
		// Any rest days picked but not saved are dropped when the type is switched, and the button
		// shows the committed set.
		restDaysTemp = (boolean[])restDays.clone();
		changeRestBtnTitle();
		
		// getVehicleType is parsed as an int, so a non-numeric value throws NumberFormatException
		// here.
		int type = Integer.valueOf(SymeZaUtil.userModel.getVehicleType());
		// vehicle types 1..11 are driver types
        if(type >= 1 && 
				type <= 11){
        	String formaterString = this.getResources().getString(R.string.offline_carpool_setting_format_detail_title_for_driver);
        	infoBtn.setText(String.format(formaterString,homeEmptySeatValue));
        }else{
        	String formaterString = this.getResources().getString(R.string.offline_carpool_setting_format_detail_title_for_rider);
        	// getDefaultCurrency indexes R.array.currency_array directly, so it must be within
        	// that array's bounds.
        	infoBtn.setText(String.format(formaterString,homePassengers,homeMoneyValue,
        			this.getResources().getStringArray(R.array.currency_array)[SymeZaUtil.userModel.getDefaultCurrency()]));
        }
	}
	
	/**
	 * Mirrors showHomeCase with the office fields; the leave time shown for office is
	 * tempBackHomeDate.
	 */
	public void showOfficeCase(){
		if(SymeZaUtil.userModel.getHomeModel() != null && SymeZaUtil.userModel.getOfficeModel() != null){
			copyValueFromModelToTemp();
		}
		saveBtn.setText(R.string.offline_carpool_setting_save_my_office_title);
		currentType = 1;
		SymeZaUtil.currentHomeAndOfficeSettingType = 1;
		gpsLabel.setText(R.string.offline_carpool_setting_office_gps);
		addressLabel.setText(R.string.offline_carpool_setting_office_adress);
		leaveLabel.setText(R.string.offline_carpool_setting_office_time);
		if(tempOfficeLati == 0.0 && tempOfficeLong == 0.0){
			gpsBtn.setText("");
		}else{
			gpsBtn.setText(String.format("%f, %f", tempOfficeLati,tempOfficeLong));
		}
		
		if(StringUtil.isEmpty(tempBackHomeDate)){
			leaveTimeBtn.setText("");
		}else{
			leaveTimeBtn.setText(tempBackHomeDate);
		}
		
		if(StringUtil.isEmpty(tempOfficeAddress)){
			addressEditText.setText("");
		}else{
			addressEditText.setText(tempOfficeAddress);
		}
		
		restDaysTemp = (boolean[])restDays.clone();
		changeRestBtnTitle();
		
		int type = Integer.valueOf(SymeZaUtil.userModel.getVehicleType());
        if(type >= 1 && 
				type <= 11){
        	String formaterString = this.getResources().getString(R.string.offline_carpool_setting_format_detail_title_for_driver);
        	infoBtn.setText(String.format(formaterString,officeEmptySeatValue));
        }else{
        	String formaterString = this.getResources().getString(R.string.offline_carpool_setting_format_detail_title_for_rider);
        	infoBtn.setText(String.format(formaterString,officePassengers,officeMoneyValue,
        			this.getResources().getStringArray(R.array.currency_array)[SymeZaUtil.userModel.getDefaultCurrency()]));
        }
	}
	
	/**
	 * Joins the names of the flagged days with commas. For example, with indices 0 and 3 set, s
	 * becomes name0 and then "name0,name3"; with none set the button text is empty.
	 */
	private void changeRestBtnTitle(){
		String s = "";
		int cnt = 0;
		for(int i =0;i<restDays.length;i++){
			if(restDays[i]){
				if(cnt<1){
					s += this.getResources().getStringArray(R.array.offline_carpool_rest_days)[i];
				}else{
					s = String.format("%s,%s", s,this.getResources().getStringArray(R.array.offline_carpool_rest_days)[i]);
				}
				cnt++;
			}
		}
		
		restBtn.setText(s);
	}
	
	/**
	 * Same join as changeRestBtnTitle but over restDaysTemp, used right after the dialog is
	 * confirmed so that unsaved choices are visible.
	 */
	private void changeRestBtnTitleForTemp(){
		String s = "";
		int cnt = 0;
		for(int i =0;i<restDaysTemp.length;i++){
			if(restDaysTemp[i]){
				if(cnt<1){
					s += this.getResources().getStringArray(R.array.offline_carpool_rest_days)[i];
				}else{
					s = String.format("%s,%s", s,this.getResources().getStringArray(R.array.offline_carpool_rest_days)[i]);
				}
				cnt++;
			}
		}
		
		restBtn.setText(s);
	}
	
	/**
	 * Hides the loading mask and spinner, then opens the first type whose model has not been saved
	 * yet, checking home before office. Home unsaved gives home; home saved but office unsaved
	 * gives office; both saved or both unsaved gives home.
	 */
	public void setValueFromModel(){
		maskButton.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		// If either model is missing, everything is reset to defaults rather than showing
		// half-loaded data.
		if(SymeZaUtil.userModel.getHomeModel() != null && SymeZaUtil.userModel.getOfficeModel() != null){
			copyValueFromModelToTemp();
			
			if(!SymeZaUtil.userModel.getHomeModel().isSetting() && !SymeZaUtil.userModel.getOfficeModel().isSetting()){
				selectHomeButton();
				showHomeCase();
			}else if(!SymeZaUtil.userModel.getHomeModel().isSetting()){
				selectHomeButton();
				showHomeCase();
			}else if(!SymeZaUtil.userModel.getOfficeModel().isSetting()){
				selectOfficeButton();
				showOfficeCase();
			}else{
				selectHomeButton();
				showHomeCase();
			}
		}else{
			setValueForDefault();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if(SymeZaUtil.isDebug)Log.e(TAG,"onActivityResult : "+requestCode);
        
        // returning from the GPS point selection screen
        if(requestCode == 11702){
            // This is the request code that showGPSDiv passes to startActivityForResult.
            // resultCode is not checked, so the values in the SymeZaUtil temp fields are applied
            // whenever that screen returns.
            backFromSelectPoint = true;
            // Uses the static type that showGPSDiv stored, not currentType, to decide which pair
            // of coordinates the result belongs to.
            if(SymeZaUtil.currentHomeAndOfficeSettingType ==0){
            	this.setTempHomeLati(SymeZaUtil.tempHomeOrOfficeLati);
            	this.setTempHomeLong(SymeZaUtil.tempHomeOrOfficeLong);
            	// Written without a space after the comma, unlike the "%f, %f" format used by
            	// showHomeCase and showOfficeCase.
            	String s = String.format("%f,%f", 
    					SymeZaUtil.tempHomeOrOfficeLati,SymeZaUtil.tempHomeOrOfficeLong);
    			this.getGpsBtn().setText(s);
            }else{
            	this.setTempOfficeLati(SymeZaUtil.tempHomeOrOfficeLati);
            	this.setTempOfficeLong(SymeZaUtil.tempHomeOrOfficeLong);
            	String s = String.format("%f,%f", 
            			SymeZaUtil.tempHomeOrOfficeLati,SymeZaUtil.tempHomeOrOfficeLong);
    			this.getGpsBtn().setText(s);
            }
        }
    }
	
	/**
	 * Missing models are replaced by new empty ones first, so every getter below runs on a
	 * non-null object. This fills the working fields of both types at once.
	 */
	private void copyValueFromModelToTemp(){
		if(SymeZaUtil.userModel.getHomeModel() == null){
			SymeZaUtil.userModel.setHomeModel(new HomeModel());
		}
		if(SymeZaUtil.userModel.getOfficeModel() == null){
			SymeZaUtil.userModel.setOfficeModel(new OfficeModel());
		}
		tempHomeLati = SymeZaUtil.userModel.getHomeModel().getHomeLatitude();
		tempHomeLong = SymeZaUtil.userModel.getHomeModel().getHomeLongitude();

		tempOfficeLati = SymeZaUtil.userModel.getOfficeModel().getOfficeLatitude();
		tempOfficeLong = SymeZaUtil.userModel.getOfficeModel().getOfficeLongitude();
		
		tempHomeAddress = SymeZaUtil.userModel.getHomeModel().getHomeAddress();
		tempOfficeAddress = SymeZaUtil.userModel.getOfficeModel().getOfficeAddress();
		
		tempLeaveHomeDate = SymeZaUtil.userModel.getHomeModel().getLeaveTime();
		// The office model's leave time is stored in tempBackHomeDate, the field the office view
		// and save use.
		tempBackHomeDate = SymeZaUtil.userModel.getOfficeModel().getLeaveTime();
		
		homeMoneyValue = SymeZaUtil.userModel.getHomeModel().getIntentionPrice();
		homeEmptySeatValue = SymeZaUtil.userModel.getHomeModel().getEmptySeats();
		homePassengers = SymeZaUtil.userModel.getHomeModel().getPassengers();
		
		officeMoneyValue = SymeZaUtil.userModel.getOfficeModel().getIntentionPrice();
		officeEmptySeatValue = SymeZaUtil.userModel.getOfficeModel().getEmptySeats();
		officePassengers = SymeZaUtil.userModel.getOfficeModel().getPassengers();
		
	
		// Rest days are taken from the home model if home was saved, otherwise from office if
		// office was saved, otherwise from the default set with only the first two entries true.
		// Both arrays are cloned so that later edits never change the models' arrays.
		if(SymeZaUtil.userModel.getHomeModel().isSetting()){
			restDays = (boolean[])SymeZaUtil.userModel.getHomeModel().getRestDays().clone();
			restDaysTemp = (boolean[])SymeZaUtil.userModel.getHomeModel().getRestDays().clone();
		}else if(SymeZaUtil.userModel.getOfficeModel().isSetting()){
			restDays = (boolean[])SymeZaUtil.userModel.getOfficeModel().getRestDays().clone();
			restDaysTemp = (boolean[])SymeZaUtil.userModel.getOfficeModel().getRestDays().clone();
		}else{
			restDays = new boolean[]{true,true,false,false,false,false,false};
			restDaysTemp = new boolean[]{true,true,false,false,false,false,false};
		}
	}
	
	/**
	 * Used when no saved pair exists: both locations start at the user's current position and both
	 * leave times are blank, so checkValue blocks a save until a time is chosen.
	 */
	public void setValueForDefault(){
		maskButton.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		tempHomeLati = SymeZaUtil.userModel.getMyLatitude();
		tempHomeLong = SymeZaUtil.userModel.getMyLongitude();
		
		tempOfficeLati = SymeZaUtil.userModel.getMyLatitude();
		tempOfficeLong = SymeZaUtil.userModel.getMyLongitude();
		
		tempHomeAddress = "";
		tempOfficeAddress = "";
		
		tempLeaveHomeDate = "";
		tempBackHomeDate = "";
		
		homeMoneyValue = 0;
		homeEmptySeatValue = 2;
		homePassengers = 1;
		
		officeMoneyValue = 0;
		officeEmptySeatValue = 2;
		officePassengers = 1;
		
		// Resets only the dialog copy; restDays and restDaysTemp keep their current values until
		// showHomeCase copies restDays into restDaysTemp.
		tempRestDays = new boolean[]{true,true,false,false,false,false,false};
		showHomeCase();
	}
	
	/**
	 * Copies the home working values into the home model and marks it as set. Missing models are
	 * created first because both are written below.
	 */
	public void updateHomeModel(){
		if(SymeZaUtil.userModel.getHomeModel() == null){
			SymeZaUtil.userModel.setHomeModel(new HomeModel());
		}
		if(SymeZaUtil.userModel.getOfficeModel() == null){
			SymeZaUtil.userModel.setOfficeModel(new OfficeModel());
		}
		
		SymeZaUtil.userModel.getHomeModel().setSetting(true);
		
		SymeZaUtil.userModel.getHomeModel().setHomeAddress(tempHomeAddress);
		SymeZaUtil.userModel.getHomeModel().setHomeLatitude(tempHomeLati);
		SymeZaUtil.userModel.getHomeModel().setHomeLongitude(tempHomeLong);
		
		SymeZaUtil.userModel.getHomeModel().setEmptySeats(homeEmptySeatValue);
		SymeZaUtil.userModel.getHomeModel().setPassengers(homePassengers);
		SymeZaUtil.userModel.getHomeModel().setIntentionPrice(homeMoneyValue);
		SymeZaUtil.userModel.getHomeModel().setLeaveTime(tempLeaveHomeDate);
		
		// The rest days are written to both models, so saving home also changes office's rest
		// days.
		SymeZaUtil.userModel.getHomeModel().setRestDays((boolean[])restDaysTemp.clone());
		SymeZaUtil.userModel.getOfficeModel().setRestDays((boolean[])restDaysTemp.clone());
		
		// Committing here makes the next type switch, which resets restDaysTemp from restDays,
		// keep the saved set.
		restDays = (boolean[])restDaysTemp.clone();
		
		checkAllSetting();
	}
	
	/**
	 * Office counterpart of updateHomeModel; tempBackHomeDate becomes the office model's leave
	 * time.
	 */
	public void updateOfficeModel(){
		if(SymeZaUtil.userModel.getHomeModel() == null){
			SymeZaUtil.userModel.setHomeModel(new HomeModel());
		}
		if(SymeZaUtil.userModel.getOfficeModel() == null){
			SymeZaUtil.userModel.setOfficeModel(new OfficeModel());
		}
		SymeZaUtil.userModel.getOfficeModel().setSetting(true);
		
		SymeZaUtil.userModel.getOfficeModel().setOfficeAddress(tempOfficeAddress);
		SymeZaUtil.userModel.getOfficeModel().setOfficeLatitude(tempOfficeLati);
		SymeZaUtil.userModel.getOfficeModel().setOfficeLongitude(tempOfficeLong);
		
		SymeZaUtil.userModel.getOfficeModel().setEmptySeats(officeEmptySeatValue);
		SymeZaUtil.userModel.getOfficeModel().setPassengers(officePassengers);
		SymeZaUtil.userModel.getOfficeModel().setIntentionPrice(officeMoneyValue);
		SymeZaUtil.userModel.getOfficeModel().setLeaveTime(tempBackHomeDate);
		
		SymeZaUtil.userModel.getOfficeModel().setRestDays((boolean[])restDaysTemp.clone());
		SymeZaUtil.userModel.getHomeModel().setRestDays((boolean[])restDaysTemp.clone());
		
		restDays = (boolean[])restDaysTemp.clone();
		
		checkAllSetting();
	}
	
	/**
	 * Sets the user's combined flag only when both models are marked set; nothing here ever clears
	 * it.
	 */
	private void checkAllSetting(){
		if(SymeZaUtil.userModel.getOfficeModel().isSetting() &&
		SymeZaUtil.userModel.getHomeModel().isSetting()){
			SymeZaUtil.userModel.setSettingHomeOffice(true);
		}
	}
	
	private BitmapDrawable getLeftYellowBitmap(){
		return new BitmapDrawable(leftYellowBm);
	}
	
	private BitmapDrawable getLeftGreenBitmap(){
		return new BitmapDrawable(leftGreenBm);
	}
	
	private BitmapDrawable getRightYellowBitmap(){
		return new BitmapDrawable(rightYellowBm);
	}
	
	private BitmapDrawable getRightGreenBitmap(){
		return new BitmapDrawable(rightGreenBm);
	}
	
	@Override
	public void onClick(View v) {
		// The first chain opens editors for rest days, details, time and GPS; the second handles
		// type switching, save and back.
		if(v instanceof Button){
			Button b = (Button)v;
			if(b == restBtn){
				showRestDialog();
			}else if(b == infoBtn){
				detailController.setVisibility(View.VISIBLE);
				detailController.copyValueFromParent();
			}else if(b == leaveTimeBtn){
				showTimeDialog();
			}else if(b == gpsBtn){
				showGPSDiv();
			}
			
			if(b == homeTypeBtn){
				// While the loading mask is visible, type switching is blocked so that no view is
				// built from half-loaded data.
				if(maskButton.getVisibility() == View.VISIBLE ){
					return;
				}
				selectHomeButton();
				changeType(0);
			}else if(b == officeTypeBtn){
				if(maskButton.getVisibility() == View.VISIBLE ){
					return;
				}
				selectOfficeButton();
				changeType(1);
			}else if(b == saveBtn){
				//check value
				if(!checkValue()){
					return;
				}
				// Validation runs before this guard, so a second save press while an update is
				// pending still refreshes the error label.
				if(!updateDataReturned){
					return;
				}
				// The address is read from the field only at save time, trimmed, and stored in the
				// working field of the current type before the task starts.
				progressBar.setVisibility(View.VISIBLE);
				if(currentType == 0){
					this.tempHomeAddress = this.addressEditText.getText().toString().trim();
					UpdateHomeTask updateTask = new UpdateHomeTask();
					updateTask.setOfflineCarpoolSettingHomeAndOfficeController(this);
					updateTask.execute("");
					updateDataReturned = false;
				}else{
					this.tempOfficeAddress = this.addressEditText.getText().toString().trim();
					UpdateOfficeTask updateTask = new UpdateOfficeTask();
					updateTask.setOfflineCarpoolSettingHomeAndOfficeController(this);
					updateTask.execute("");
					updateDataReturned = false;
				}
				
			}else if(b == backBtn){
				this.finish();
			}
		}
	}
	
	/**
	 * Checks position, then address, then leave time, and stops at the first gap; the label is
	 * cleared first so an old error does not stay after a valid save.
	 */
	private boolean checkValue(){
		messageLabel.setText("");
		if(currentType == 0){
			if (tempHomeLati == 0.0 && tempHomeLong == 0.0) {
				messageLabel.setText(R.string.offline_carpool_setting_no_home_gps_error);
				return false;
			} else if (StringUtil.isEmpty(this.addressEditText.getText().toString())) {
				messageLabel.setText(R.string.offline_carpool_setting_no_home_address_error);
				return false;
			} else if (StringUtil.isEmpty(tempLeaveHomeDate)) {
				messageLabel.setText(R.string.offline_carpool_setting_no_home_leavetime_error);
				return false;
			}
		}else{
			if (tempOfficeLati == 0.0 && tempOfficeLong == 0.0) {
				messageLabel.setText(R.string.offline_carpool_setting_no_office_gps_error);
				return false;
			} else if (StringUtil.isEmpty(this.addressEditText.getText().toString())) {
				messageLabel.setText(R.string.offline_carpool_setting_no_office_address_error);
				return false;
			} else if (StringUtil.isEmpty(tempBackHomeDate)) {
				messageLabel.setText(R.string.offline_carpool_setting_no_office_leavetime_error);
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v instanceof Button){
			Button b = (Button)v;
			//click button effect
			if(b == homeTypeBtn || b == officeTypeBtn){
				return false;
			}else{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					b.getBackground().setAlpha(150);
				}else{
					b.getBackground().setAlpha(255);
				}
				b.invalidate();
			}
		}else if(v instanceof ImageButton){
			ImageButton ib = (ImageButton)v;
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				ib.getBackground().setAlpha(150);
			}else{
				ib.getBackground().setAlpha(255);
			}
			ib.invalidate();
		}
		return false;
	}
	
	private void showGPSDiv(){
		// The current type and coordinates travel through static SymeZaUtil fields;
		// onActivityResult reads them back from the same fields.
		SymeZaUtil.currentHomeAndOfficeSettingType = this.currentType;
		
		if(currentType == 0){
			SymeZaUtil.tempHomeOrOfficeLati = tempHomeLati;
			SymeZaUtil.tempHomeOrOfficeLong = tempHomeLong;
		}else{
			SymeZaUtil.tempHomeOrOfficeLati = tempOfficeLati;
			SymeZaUtil.tempHomeOrOfficeLong = tempOfficeLong;
		}
		Intent intent = new Intent(this,OfflineCarpoolSettingGPSActivity.class);
		startActivityForResult(intent,11702);
	}
	
	/**
	 * Starts the picker at the stored time for the current type, or at the current clock time when
	 * none is set or the stored text cannot be parsed as HH:mm.
	 */
	private void showTimeDialog(){
		switch(this.currentType){
			case 0:{
				if(StringUtil.isEmpty(tempLeaveHomeDate)){
					Calendar calendar = Calendar.getInstance();
					timePickerDialog = new TimePickerDialog(this, this,
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE), true);
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					try{
						Date date = sdf.parse(tempLeaveHomeDate);
						// Parsing "08:30" gives a Date with hour 8 and minute 30; the date part
						// does not matter because only hours and minutes are read.
						timePickerDialog = new TimePickerDialog(this, this, date.getHours(), date.getMinutes(), true);
					}catch(Exception e){
						Log.e(TAG,"showTimeDialog",e);
						Calendar calendar = Calendar.getInstance();
						timePickerDialog = new TimePickerDialog(this, this,
								calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE), true);
					}
				}
				timePickerDialog.setTitle(R.string.offline_carpool_setting_time_home_title);
				break;
			}
			case 1:{
				if(StringUtil.isEmpty(tempBackHomeDate)){
					Calendar calendar = Calendar.getInstance();
					timePickerDialog = new TimePickerDialog(this, this,
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE), true);
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					try{
						Date date = sdf.parse(tempBackHomeDate);
						timePickerDialog = new TimePickerDialog(this, this, date.getHours(), date.getMinutes(), true);
					}catch(Exception e){
						Log.e(TAG,"showTimeDialog",e);
						Calendar calendar = Calendar.getInstance();
						timePickerDialog = new TimePickerDialog(this, this,
								calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE), true);
					}
				}
				timePickerDialog.setTitle(R.string.offline_carpool_setting_time_office_title);
				break;
			}
		}
		
		timePickerDialog.show();
	}
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only hours and minutes of today's date are changed; the HH:mm pattern drops the rest, so
		// 7 and 5 become "07:05".
		Date date = new Date();
		date.setHours(hourOfDay);
		date.setMinutes(minute);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = sdf.format(date);
		if(this.currentType == 0){
			tempLeaveHomeDate = time;
		}else{
			tempBackHomeDate = time;
		}
		leaveTimeBtn.setText(time);
	}
	
	private void showRestDialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 // The dialog edits a clone, so unchecking days and then pressing back leaves restDaysTemp
		 // as it was.
		 tempRestDays = (boolean[])restDaysTemp.clone();
	     builder.setTitle(R.string.offline_carpool_setting_rest_days_title);
	     DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() { 
	          @Override
	          public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
	        	  // which is the index into R.array.offline_carpool_rest_days, the same index
	        	  // order that restDays uses.
	        	  tempRestDays[which] = isChecked;
	          } 
	     };
	     
	     // The checked states shown come from tempRestDays, so the dialog reopens with the last
	     // confirmed but unsaved choice.
	     builder.setMultiChoiceItems(R.array.offline_carpool_rest_days, tempRestDays, mutiListener);
	     
	     DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Any button other than the negative one confirms; the pending set changes, but
	        	// nothing reaches the models until a save succeeds.
	        	if(which != DialogInterface.BUTTON_NEGATIVE){
	        		restDaysTemp = (boolean[])tempRestDays.clone(); 
	        		changeRestBtnTitleForTemp();
	        	}
	        }
	     };
	     builder.setPositiveButton(R.string.confirm, btnListener);
	     builder.setNegativeButton(R.string.back_string, btnListener);
	     
	     builder.create().show();
	}

	public Button getBackBtn() {
		return backBtn;
	}


	public void setBackBtn(Button backBtn) {
		this.backBtn = backBtn;
	}


	public Button getHomeTypeBtn() {
		return homeTypeBtn;
	}


	public void setHomeTypeBtn(Button homeTypeBtn) {
		this.homeTypeBtn = homeTypeBtn;
	}


	public Button getOfficeTypeBtn() {
		return officeTypeBtn;
	}


	public void setOfficeTypeBtn(Button officeTypeBtn) {
		this.officeTypeBtn = officeTypeBtn;
	}


	public ProgressBar getProgressBar() {
		return progressBar;
	}


	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}


	public TextView getMessageLabel() {
		return messageLabel;
	}


	public void setMessageLabel(TextView messageLabel) {
		this.messageLabel = messageLabel;
	}


	public TextView getGpsLabel() {
		return gpsLabel;
	}


	public void setGpsLabel(TextView gpsLabel) {
		this.gpsLabel = gpsLabel;
	}


	public TextView getAddressLabel() {
		return addressLabel;
	}


	public void setAddressLabel(TextView addressLabel) {
		this.addressLabel = addressLabel;
	}


	public TextView getLeaveLabel() {
		return leaveLabel;
	}


	public void setLeaveLabel(TextView leaveLabel) {
		this.leaveLabel = leaveLabel;
	}


	public Button getGpsBtn() {
		return gpsBtn;
	}


	public void setGpsBtn(Button gpsBtn) {
		this.gpsBtn = gpsBtn;
	}


	public Button getLeaveTimeBtn() {
		return leaveTimeBtn;
	}


	public void setLeaveTimeBtn(Button leaveTimeBtn) {
		this.leaveTimeBtn = leaveTimeBtn;
	}


	public Button getRestBtn() {
		return restBtn;
	}


	public void setRestBtn(Button restBtn) {
		this.restBtn = restBtn;
	}


	public Button getInfoBtn() {
		return infoBtn;
	}


	public void setInfoBtn(Button infoBtn) {
		this.infoBtn = infoBtn;
	}


	public EditText getAddressEditText() {
		return addressEditText;
	}


	public void setAddressEditText(EditText addressEditText) {
		this.addressEditText = addressEditText;
	}


	public Button getSaveBtn() {
		return saveBtn;
	}


	public void setSaveBtn(Button saveBtn) {
		this.saveBtn = saveBtn;
	}


	/**
	 * Returns the live array, not a copy, so changes by the caller also change what the rest
	 * button shows.
	 */
	public boolean[] getRestDays() {
		return restDays;
	}


	/**
	 * Stores the given array by reference; later changes made by the caller show through.
	 */
	public void setRestDays(boolean[] restDays) {
		this.restDays = restDays;
	}


	public boolean[] getRestDaysTemp() {
		return restDaysTemp;
	}


	public void setRestDaysTemp(boolean[] restDaysTemp) {
		this.restDaysTemp = restDaysTemp;
	}


	public OfflineCarpoolSettingDetailController getDetailController() {
		return detailController;
	}


	public void setDetailController(
			OfflineCarpoolSettingDetailController detailController) {
		this.detailController = detailController;
	}


	public TimePickerDialog getTimePickerDialog() {
		return timePickerDialog;
	}


	public void setTimePickerDialog(TimePickerDialog timePickerDialog) {
		this.timePickerDialog = timePickerDialog;
	}


	public int getCurrentType() {
		return currentType;
	}


	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}


	public double getSelectedLong() {
		return selectedLong;
	}


	public void setSelectedLong(double selectedLong) {
		this.selectedLong = selectedLong;
	}


	public double getSelectedLati() {
		return selectedLati;
	}


	public void setSelectedLati(double selectedLati) {
		this.selectedLati = selectedLati;
	}


	public HomeModel getHomeModel() {
		return homeModel;
	}


	public void setHomeModel(HomeModel homeModel) {
		this.homeModel = homeModel;
	}


	public OfficeModel getOfficeModel() {
		return officeModel;
	}


	public void setOfficeModel(OfficeModel officeModel) {
		this.officeModel = officeModel;
	}


	public double getTempHomeLati() {
		return tempHomeLati;
	}


	public void setTempHomeLati(double tempHomeLati) {
		this.tempHomeLati = tempHomeLati;
	}


	public double getTempHomeLong() {
		return tempHomeLong;
	}


	public void setTempHomeLong(double tempHomeLong) {
		this.tempHomeLong = tempHomeLong;
	}


	public double getTempOfficeLati() {
		return tempOfficeLati;
	}


	public void setTempOfficeLati(double tempOfficeLati) {
		this.tempOfficeLati = tempOfficeLati;
	}


	public double getTempOfficeLong() {
		return tempOfficeLong;
	}


	public void setTempOfficeLong(double tempOfficeLong) {
		this.tempOfficeLong = tempOfficeLong;
	}


	public String getTempHomeAddress() {
		return tempHomeAddress;
	}


	public void setTempHomeAddress(String tempHomeAddress) {
		this.tempHomeAddress = tempHomeAddress;
	}


	public String getTempOfficeAddress() {
		return tempOfficeAddress;
	}


	public void setTempOfficeAddress(String tempOfficeAddress) {
		this.tempOfficeAddress = tempOfficeAddress;
	}


	public String getTempLeaveHomeDate() {
		return tempLeaveHomeDate;
	}


	public void setTempLeaveHomeDate(String tempLeaveHomeDate) {
		this.tempLeaveHomeDate = tempLeaveHomeDate;
	}


	public String getTempBackHomeDate() {
		return tempBackHomeDate;
	}


	public void setTempBackHomeDate(String tempBackHomeDate) {
		this.tempBackHomeDate = tempBackHomeDate;
	}


	public int getHomeMoneyValue() {
		return homeMoneyValue;
	}


	public void setHomeMoneyValue(int homeMoneyValue) {
		this.homeMoneyValue = homeMoneyValue;
	}


	public int getHomeEmptySeatValue() {
		return homeEmptySeatValue;
	}


	public void setHomeEmptySeatValue(int homeEmptySeatValue) {
		this.homeEmptySeatValue = homeEmptySeatValue;
	}


	public int getHomePassengers() {
		return homePassengers;
	}


	public void setHomePassengers(int homePassengers) {
		this.homePassengers = homePassengers;
	}


	public int getOfficeMoneyValue() {
		return officeMoneyValue;
	}


	public void setOfficeMoneyValue(int officeMoneyValue) {
		this.officeMoneyValue = officeMoneyValue;
	}


	public int getOfficeEmptySeatValue() {
		return officeEmptySeatValue;
	}


	public void setOfficeEmptySeatValue(int officeEmptySeatValue) {
		this.officeEmptySeatValue = officeEmptySeatValue;
	}


	public int getOfficePassengers() {
		return officePassengers;
	}


	public void setOfficePassengers(int officePassengers) {
		this.officePassengers = officePassengers;
	}


	public boolean isQueryDataReturned() {
		return queryDataReturned;
	}


	/**
	 * The only way to open the query guard again once getSettingFromServer has closed it.
	 */
	public void setQueryDataReturned(boolean queryDataReturned) {
		this.queryDataReturned = queryDataReturned;
	}


	public boolean isUpdateDataReturned() {
		return updateDataReturned;
	}


	/**
	 * The only way to open the save guard again once a save has started an update task.
	 */
	public void setUpdateDataReturned(boolean updateDataReturned) {
		this.updateDataReturned = updateDataReturned;
	}
	
	
	

}
