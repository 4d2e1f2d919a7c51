/*
 * Runs the third step of signing up, where the user enters a vehicle (type from a spinner, make,
 * plate number and an "operating vehicle" flag) or chooses to skip it, and posts it to the server.
 * Both submissions run as form-post tasks whose results come back to requestFinished or
 * requestFail, told apart by each task's REQUEST_EVENT. A saved vehicle returns XML whose
 * registerStep value decides whether the login-type chooser appears or the phone step opens again.
 * A successful skip stores login status and auto-login preferences and returns to SymeZa. The
 * database helper exists only between onResume and onPause, so each use of it is null-checked.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class JoinInThirdStepVehicleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,HttpRequestDelegate{

	
	private Button mBackBtn;
	private Button mDoneBtn;
	private Button mHasCrediteBtn;
	private EditText mVehicleStyle;
	private EditText mVehicleNumber;
	private Spinner typeSpinner;
	private ImageView mCheckBoxView;
	/**
	 * Kept in step with the checkbox image by changeCredit, and sent as isOperatingVehicle "1" or
	 * "0" by sendVehicle.
	 */
	private boolean hasCredit;

	/**
	 * Opens the skip confirmation rather than skipping at once.
	 */
	private Button mNoneVehicleBtn;
	
	private Button mNeedCarBtn;
	private Button mProvideCarBtn;
	
	private Button mRiderBtn;//乘客注册登录按钮
	private Button mDriverBtn;//司机注册登录按钮
	
	private RelativeLayout mLoginTypeLayout;//选择类型(乘客，司机)容器
	
	/**
	 * just for taxi
	 */
	private int mWorkType = 1;
	
	/**
	 * Created in onResume and closed and nulled in onPause, so it is null whenever the activity is
	 * not resumed.
	 */
	private SymeZaDaoHelper dao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//固定为竖屏
		setContentView(R.layout.joinin_third_step_vehicle_info);
		
		TextView title = (TextView)findViewById(R.id.header_item_title_text);
		title.setText(R.string.joinin_third_step_title);
		
		
		mBackBtn = (Button)findViewById(R.id.header_item_left_btn);
		mBackBtn.setText(R.string.pre_step);
		mBackBtn.setOnTouchListener(this);
		mBackBtn.setOnClickListener(this);
		mBackBtn.setVisibility(Button.VISIBLE);
		
		/**
		 * 该按钮隐藏
		 */
		mBackBtn.setVisibility(Button.INVISIBLE);
		
		mDoneBtn = (Button)findViewById(R.id.header_item_right_btn);
		mDoneBtn.setText(R.string.submit);
		mDoneBtn.setOnTouchListener(this);
		mDoneBtn.setOnClickListener(this);
		mDoneBtn.setVisibility(Button.VISIBLE);
		
		mNoneVehicleBtn = (Button)findViewById(R.id.joinin_third_step_no_vehicle_btn);
		mNoneVehicleBtn.setOnTouchListener(this);
		mNoneVehicleBtn.setOnClickListener(this);
		
		mCheckBoxView = (ImageView)findViewById(R.id.joinin_third_step_checkbox_image);
		
		mHasCrediteBtn = (Button)findViewById(R.id.joinin_third_step_have_credit_btn);
		mHasCrediteBtn.setOnClickListener(this);
		
		mVehicleNumber = (EditText)findViewById(R.id.joinin_third_step_vehicle_number_value);
		mVehicleStyle = (EditText)findViewById(R.id.joinin_third_step_vehicle_style_value);
		
		// Position 0 counts as "no type chosen", since sendVehicle rejects positions below 1, and
		// position 1 is handled as the taxi type throughout.
		String[] types = getResources().getStringArray(R.array.v2vehicle_chose_type_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.single_spinner,types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		typeSpinner = (Spinner)findViewById(R.id.joinin_third_step_vehicle_type_spinner);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setOnItemSelectedListener(this);
		
		mLoginTypeLayout = (RelativeLayout)findViewById(R.id.joinin_third_step_select_signtype_layout);
		mRiderBtn = (Button)findViewById(R.id.joinin_third_step_select_signtype_rider);
		mDriverBtn = (Button)findViewById(R.id.joinin_third_step_select_signtype_driver);
		mRiderBtn.setOnTouchListener(this);
		mRiderBtn.setOnClickListener(this);
		mDriverBtn.setOnTouchListener(this);
		mDriverBtn.setOnClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
		if(SymeZaUtil.isDebug){
			Log.i(TAG,"select vehicle type index : " + position);
		}
		
		// Choosing position 1 asks for confirmation: yes ticks the operating-vehicle box, no
		// clears it and moves the spinner back to position 0.
		if(typeSpinner.getSelectedItemPosition() == 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.remind);
			builder.setMessage(R.string.joinin_3_step_confirm_taxi);
			builder.setPositiveButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					changeCredit(true);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.no_button_label, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					changeCredit(false);
					// Moving to position 0 calls onItemSelected again, which takes the else branch
					// and clears the flag once more.
					typeSpinner.setSelection(0);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
			changeCredit(false);
		}
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreated on each resume because onPause closes and discards it.
		if(dao == null){
			dao = new SymeZaDaoHelper(this.getApplicationContext());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try{
			// A failure while closing is only logged, so pausing always completes.
			if(dao != null){
				dao.close();
				dao = null;
			}
		}catch(Exception e){
			Log.e(TAG, "close db error : ", e);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v instanceof Button){
			Button b = (Button)v;
			if(b == mBackBtn){
				finish();
			}else if(b == mDoneBtn){
				// Position 1 asks for a work type before sending; every other position goes
				// straight to sendVehicle, which does its own validation.
				int type = typeSpinner.getSelectedItemPosition();
				if(type == 1){
					if(typeSpinner.getSelectedItemPosition() < 1){
						showAlertWithMessage(R.string.joinin_3_step_no_vehicle_type_error);
					}else if(StringUtil.isEmpty(mVehicleNumber.getText().toString())){
						showAlertWithMessage(R.string.joinin_3_step_no_vehicle_number_error);
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
        				builder.setTitle(R.string.joinin_third_step_taxi_work_type_title);
        				builder.setIcon(android.R.drawable.ic_dialog_info);
        				
                        String[] workArray = this.getResources().getStringArray(R.array.joinin_third_step_taxi_work_type_array);
                        builder.setItems(workArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	// The list index is 0-based, so picking the third entry (which =
                            	// 2) stores work type 3.
                            	mWorkType = which+1;
                            	dialog.dismiss();
                            	// The request is sent only after a work type is chosen; cancelling
                            	// sends nothing and keeps the previous mWorkType.
                            	sendVehicle();
                            }
                        });

                        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
                        builder.create().show();
					}
					
				}else{
					sendVehicle();
				}
			}else if(b == mHasCrediteBtn){
				// With no type chosen the box can only be cleared, with the taxi type it can only
				// be ticked, and any other type toggles it.
				int type = typeSpinner.getSelectedItemPosition();
				if(type < 1){
					if(hasCredit){
						this.changeCredit(false);
					}
				}else if(type == 1){
					this.changeCredit(true);
				}else{
					if(hasCredit){
						this.changeCredit(false);
					}else{
						this.changeCredit(true);
					}
				}		
			}else if(b == mNoneVehicleBtn){
				this.showSkipAlertView();
			}else if(b == mNeedCarBtn){
				// User type 1 here matches saveAutoLogin(1) below, so the database record and the
				// preferences agree.
				if(dao != null){
					dao.saveLoginStatusWithUserId(SymeZaUtil.joininModelV2.mUserId, SymeZaUtil.joininModelV2.mEmailAddress, 
							"aaaa", String.valueOf(1), String.valueOf(1));
				}
				saveAutoLogin(1);
				startSymeZa();
				
			}else if(b == mProvideCarBtn){
				if(dao != null){
					dao.saveLoginStatusWithUserId(SymeZaUtil.joininModelV2.mUserId, SymeZaUtil.joininModelV2.mEmailAddress, 
							"aaaa", String.valueOf(2), String.valueOf(1));
				}
				this.saveAutoLogin(2);
				startSymeZa();
			}else if(b == mDriverBtn){
				// The driver button stores user type 2 and the rider button user type 1, in the
				// database and in the preferences alike.
				if(dao != null){
					dao.saveLoginStatusWithUserId(SymeZaUtil.joininModelV2.mUserId, SymeZaUtil.joininModelV2.mEmailAddress, 
							"aaaa", String.valueOf(2), String.valueOf(1));
				}
				this.saveAutoLogin(2);
				startSymeZa();
			}else if(b == mRiderBtn){
				if(dao != null){
					dao.saveLoginStatusWithUserId(SymeZaUtil.joininModelV2.mUserId, SymeZaUtil.joininModelV2.mEmailAddress, 
							"aaaa", String.valueOf(1), String.valueOf(1));
				}
				this.saveAutoLogin(1);
				startSymeZa();
			}
		}
	}
	
	/**
	 * Marks auto-login as on and records the user type; commit writes synchronously, and any
	 * failure is only logged.
	 */
	private void saveAutoLogin(int type){
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("autologin_shared_pre", 
				Context.MODE_PRIVATE);
		try{
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("isAutologin", "y");
			editor.putString("usertype", String.valueOf(type));
			// The subtype is always stored as "1", whatever the user type.
			editor.putString("subusertype", String.valueOf(1));
			editor.commit();
		}catch(Exception e){
			Log.e(TAG, "save autologin shared preferences error : ", e);
		}
	}
	
	/**
	 * 显示跳过无车辆信息填写
	 */
	public void showSkipAlertView(){
        // "Still skip" posts the skip request, while the other button only closes the dialog and
        // leaves the form as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.skip_vehicle_confirm_title);
		
		builder.setMessage(this.getResources().getString(R.string.skip_tip));
		
		builder.setNegativeButton(R.string.still_skip, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendNoVehicle();
			}
		});
		builder.setPositiveButton(R.string.add_vehicle_not_skip_title, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Sends only the sign-up key; the reply arrives in requestFinished under
	 * JoininThirdNoVehicleTask.REQUEST_EVENT.
	 */
	private void sendNoVehicle(){
		showProgressDialogWithMessage(R.string.remind, R.string.joinin_3_step_updating_no_vehicle_info);
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.joininModelV2.mKey);
		
		JoininThirdNoVehicleTask task = new JoininThirdNoVehicleTask(SymeZaUtil.getFullUrl("/skipVehicleInfo.do"), map,JoininThirdNoVehicleTask.REQUEST_EVENT);
		// The delegate must be set before execute so the result reaches this activity.
		task.delegate = this;
		task.execute("");
	}
	private void sendVehicle(){
		// Checks run in order (type, make, plate), and the first failure shows an alert and sends
		// nothing.
		if(typeSpinner.getSelectedItemPosition() < 1){
			this.showAlertWithMessage(R.string.joinin_3_step_no_vehicle_type_error);
		}else if(StringUtil.isEmpty(mVehicleStyle.getText().toString())){
			this.showAlertWithMessage(R.string.joinin_3_step_no_vehicle_style_error);
		}else if(StringUtil.isEmpty(mVehicleNumber.getText().toString())){
			this.showAlertWithMessage(R.string.joinin_3_step_no_vehicle_number_error);
		}else{
			SymeZaUtil.hiddenKeyBoard(this);
			// Colour is always sent as "1"; the form has no colour field.
			String color =  String.valueOf(1);
			String make = mVehicleStyle.getText().toString().trim();
			String vehicleNumber = mVehicleNumber.getText().toString().trim();
			int type = typeSpinner.getSelectedItemPosition();
			
			// spinner position 1 is sent as type 7, the following positions shift down by one
			if (type == 1) {
				type = 7;
			} else if (type <= 7) {
				// For example position 3 is sent as 2. Positions above 7 skip both branches and
				// are sent unchanged, so they never clash with the mapped values 1 to 7.
				type = type - 1;
			}
			
			String isOperatingVehicle = "0";
			if(hasCredit){
				isOperatingVehicle = "1";
			}
						
			Map<String, String> map = new HashMap<String, String>();
			// mWorkType is sent for every type, so non-taxi submissions carry its default of 1 or
			// the last value picked.
			map.put("key", SymeZaUtil.joininModelV2.mKey);
			map.put("vehicleColor", color);
			map.put("vehicleMake", make);
			map.put("vehicleType", String.valueOf(type));
			map.put("plateNumber", vehicleNumber);
			map.put("isOperatingVehicle", isOperatingVehicle);
			/**
			 * just for taxi
			 */
			map.put("workType", String.valueOf(mWorkType));
			if(SymeZaUtil.isDebug){
				Log.i(TAG, map.toString());
			}
			// The progress dialog stays up until requestFinished or requestFail hides it.
			showProgressDialogWithMessage(R.string.waitting, R.string.joinin_3_step_updating_vehicle_info);
			JoininThirdUpdateVehicleTask task = new JoininThirdUpdateVehicleTask(SymeZaUtil.getFullUrl("/saveUserVehicleInfo.do"), map,JoininThirdUpdateVehicleTask.REQUEST_EVENT);
			task.delegate = this;
			task.execute("");
		}
	}
	
	/**
	 * Updates the image and the flag together, so the two always match.
	 */
	private void changeCredit(boolean selected){
		if(selected){
			mCheckBoxView.setImageDrawable(new BitmapDrawable(ImageUtil.getBitmapById(this, R.drawable.v2checkbox_select)));
			hasCredit = true;
		}else{
			mCheckBoxView.setImageDrawable(new BitmapDrawable(ImageUtil.getBitmapById(this,R.drawable.v2checkbox_noselect)));
			hasCredit = false;
		}
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// Hidden first so the dialog closes on every outcome, including errors.
		hiddenProgressDialog();
		if(JoininThirdUpdateVehicleTask.REQUEST_EVENT.equals(requestEvent)){
			if(StringUtil.isEmpty(result)){
				showTimeoutOrSystemError();
			}else if(result.indexOf("registerStep") > 0){
				parseStepResult(result);
			}else{
				showTimeoutOrSystemError();
			}
		}else if(JoininThirdNoVehicleTask.REQUEST_EVENT.equals(requestEvent)){
			if(StringUtil.isEmpty(result)){
				showTimeoutOrSystemError();
			}else if(result.indexOf("global.success")> 0){
				// A successful skip stores login type 1 and returns to SymeZa. CLEAR_TOP
				// finishes the activities above an existing SymeZa.
				if(dao != null){
					// Stores user type 1, the same as the preference written next.
					dao.saveLoginStatusWithUserId(SymeZaUtil.joininModelV2.mUserId, SymeZaUtil.joininModelV2.mEmailAddress, 
							"aaaa", String.valueOf(1), String.valueOf(1));
				}
				this.saveAutoLogin(1);
				
				
				Intent intent = new Intent();
        		intent.setClass(getApplicationContext(), SymeZa.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
				 
			}else{
				showTimeoutOrSystemError();
			}
		}
	}
	
	/**
	 * Walks the XML and keeps the text of the last registerStep tag, treating empty text as "0".
	 * Step "0" shows the login-type chooser, step "5" reopens the phone step with CLEAR_TOP, and
	 * any other value changes nothing. Parse errors are only logged, so the screen stays as it
	 * was.
	 */
	private void parseStepResult(String result){
		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(result.getBytes());
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String step = "0";
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_TAG:
					String tagName = xmlPullParser.getName();
					if("registerStep".equals(tagName)){
						// nextText reads the tag's text and leaves the parser on its end tag, so
						// next() continues after it.
						String v = xmlPullParser.nextText();
						if(StringUtil.isEmpty(v)){
							v = "0";
						}
						step = v;
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
			if("0".equals(step)){
				// 显示登录界面
				mLoginTypeLayout.setVisibility(View.VISIBLE);
			}else if("5".equals(step)){
				Intent i = new Intent(this.getApplicationContext(),JoinInSecondStepPhoneActivity.class);
        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(i);
			}
		} catch (Exception e) {
			Log.e(TAG,"parse step result : " + e.getMessage());
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		// Any failed request, saved vehicle or skip, ends with the same error message.
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

}
