/*
 * Runs the first sign-up step: it collects a name, phone number, password, gender and country dial
 * code, checks them, asks the user to confirm the number, then posts a form and routes on the XML
 * reply. checkParams must succeed before joinInAction runs, because it builds the static
 * SymeZaUtil.joininModelV2 that joinInAction reads and requestFinished fills from the server
 * reply. The DAO and GPSService live only between onResume and onPause. Depending on the reply's
 * registerStep, the user moves on to the phone or vehicle step.
 */
package com.symeza.symeza.cn_wuhuchuzuche.joinin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectConturyActivity;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.about.OwnTextActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class JoinInFirstActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate {
	private Button conturyBtn;
	private Button normalLoginBtn;
	private Button userProtocalBtn;
	public Button mJoinInBtn;
	public Button mBackBtn;
	public EditText mUserNameEditText;
	public EditText mPhoneEditText;
	public EditText mPasswordEditText;
	private RadioGroup mGenderRadio;
	private SymeZaDaoHelper dao;

	/**
	 * Whitespace-stripped plain phone and password, set only when checkParams passes and saved to
	 * the local DB after a reply; the model holds the encrypted copies.
	 */
	private String mPassword = "";
	private String mPhone = "";
	
	/**
	 * Dial code without the plus sign; starts as "86" and is replaced by the country picker's
	 * result, then sent as phoneCountryCode.
	 */
	private String conturyCode = "86";
	private String conturyLetter = "Z";
	
	/**
	 * Request code that onActivityResult matches to know the reply came from
	 * SelectConturyActivity.
	 */
	public static final int GET_CONTURY_CODE_REQUEST = 1000;
	public static final String USER_PROTOCAL="USER_PROTOCAL";//用户协议
	/**
	 * Substring searched for in the raw server reply to detect a phone number that is already
	 * registered.
	 */
	public static final String HAVE_JOINED_ERROR = "register.duplicateexp.phone";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.joinin_first_step_view);

		conturyBtn = (Button)findViewById(R.id.joinin_first_step_contury_code);
		normalLoginBtn = (Button)findViewById(R.id.joinin_first_step_normal_login);
		userProtocalBtn = (Button)findViewById(R.id.joinin_first_step_user_protocal);
		conturyBtn.setOnClickListener(this);
		normalLoginBtn.setOnClickListener(this);
		userProtocalBtn.setOnClickListener(this);
		mJoinInBtn = (Button)findViewById(R.id.joinin_first_step_submit_btn);
		mBackBtn = (Button)findViewById(R.id.header_picitem_left_back_btn);
		mBackBtn.setVisibility(View.VISIBLE);
		findViewById(R.id.header_picitem_left_btn).setVisibility(View.INVISIBLE);
		mJoinInBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		
		TextView titleText = (TextView)findViewById(R.id.header_picitem_title_text);
		titleText.setText(R.string.joinin_first_step_title_text);
		((ImageButton)findViewById(R.id.header_picitem_right_pic_btn)).setVisibility(View.INVISIBLE);
		mUserNameEditText = (EditText)findViewById(R.id.joinin_first_step_name);
		mPhoneEditText = (EditText)findViewById(R.id.joinin_first_step_phone);
		mPasswordEditText = (EditText)findViewById(R.id.joinin_first_step_password);
		
		mGenderRadio = (RadioGroup)findViewById(R.string.join_in_listview_gender_group_id);
		// Keeps the model's gender in step with the radio group, creating the model first if none
		// exists yet; checkParams later builds a fresh model and reads the gender again.
		mGenderRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(SymeZaUtil.joininModelV2 == null){
					SymeZaUtil.joininModelV2 = new JoinInModelV2();
				}								
				// Any other id, including -1 when nothing is checked, maps to "1".
				if(checkedId == R.string.join_in_listview_gender_male_id){
					SymeZaUtil.joininModelV2.mGender = "0";
				}else{
					SymeZaUtil.joininModelV2.mGender = "1";
				}
			}
			
		});
		
		TextView userProtocalTip = (TextView)findViewById(R.id.joinin_first_step_userprotocal_tip);
		// Fills the format placeholder in the agreement tip resource with a fixed Unicode-escaped
		// name.
		userProtocalTip.setText(String.format(getResources().getString(R.string.joinin_first_step_agree_protocal), "\u829c\u6e56\u51fa\u79df\u8f66"));
		
		showAlertWithMessage(R.string.joinin_first_step_tip);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause closes and nulls the DAO, so it has to be rebuilt each time the screen comes
		// back.
		if(dao == null){
			dao = new SymeZaDaoHelper(getBaseContext());
		}
		getMyAddressFromLocalCache();
		startService(new Intent(getApplicationContext(), GPSService.class));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A close failure is only logged, so stopService below still runs.
		try{
			if(dao != null){
				dao.close();
				dao = null;
			}
		}catch(Exception e){
			Log.e("JOIN IN first activity", "close db error : ", e);
		}
		stopService(new Intent(getApplicationContext(), GPSService.class));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no extras are ignored, so the previous code stays; resultCode is not
		// checked.
		if(GET_CONTURY_CODE_REQUEST == requestCode && data != null && data.getExtras() != null){
			String code = data.getExtras().getString("contury_code_key");
			// The button shows a plus prefix while the field keeps the bare code, e.g. "86" is
			// shown as "+86".
			conturyBtn.setText("+"+code);
			conturyCode = code;
		}
	}
	@Override
	public void onClick(View v) {
		if(v instanceof Button){
			Button b = (Button)v;
			if(conturyBtn == b){
				startActivityForResult(new Intent(getApplicationContext(), SelectConturyActivity.class).putExtra(SelectConturyActivity.CONTURY_CODE_KEY, conturyCode), GET_CONTURY_CODE_REQUEST);
			}else if(normalLoginBtn == b){
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				intent.putExtra("type_value", "LOGIN_BY_COMMON_ID");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else if(userProtocalBtn == b){
				Intent intent = new Intent(getApplicationContext(),OwnTextActivity.class);
				intent.putExtra("INTENT_TYPE", USER_PROTOCAL);
				startActivity(intent);
			}else if(mJoinInBtn == b){
				// Nothing is sent until the user confirms the raw phone text in this dialog; Sure
				// runs joinInAction, which depends on the model checkParams just stored.
				if(checkParams()){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setMessage(String.format(getResources().getString(R.string.joinin_first_step_phone_verify), mPhoneEditText.getText().toString()))
			    	        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
				   				 public void onClick(DialogInterface dialog, int id) {
				   					joinInAction();
				   					dialog.dismiss();
				   				 }
								 })
						    .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						        	public void onClick(DialogInterface dialog, int id) {
						        		dialog.dismiss();
						            }
						    });
			    	AlertDialog alert = builder.create();
			    	alert.show();
					
				}
			}else if(b == mBackBtn){
				finish();
			}
		}
	}
	
	/**
	 * Builds the register form from the model that checkParams stored, so phone and password go
	 * out in their encrypted form, and starts the POST behind a progress dialog.
	 */
	private void joinInAction(){
		Map<String,String> map = new HashMap<String, String>();
		map.put("phone", SymeZaUtil.joininModelV2.mPhone);
		map.put("password", SymeZaUtil.joininModelV2.mPassword);
		map.put("phoneCountryCode", conturyCode);
		
		map.put("firstName", SymeZaUtil.joininModelV2.mName);
		// lastName is sent as a single space because the whole name goes in firstName.
		map.put("lastName", " ");
		
		map.put("clientOs", "android");
		map.put("gender", SymeZaUtil.joininModelV2.mGender);
		map.put("clientOsVersion", SymeZaUtil.getAndroidOsVersion());
		map.put("clientVersion", SymeZaUtil.getClientAppVersion());
		map.put("appKey", "YOUR_APP_KEY");
		
		// Debug builds send an empty deviceToken; otherwise the telephony device id is used, or an
		// empty string when it is empty.
		if(SymeZaUtil.isDebug){
			map.put("deviceToken", "");
		}else{
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		    String imeistring = telephonyManager.getDeviceId();
		    if(StringUtil.isEmpty(imeistring)){
		    	map.put("deviceToken", "");
		    }else{
		    	map.put("deviceToken", imeistring);
		    }
		}
		
		map.put("language", "zh_CN");
		// With no cached address, country, state and city are sent as empty strings rather than
		// left out.
		if(Content.myAddressModel != null){
			map.put("country", "China");
		    map.put("state", Content.myAddressModel.province);
		    map.put("city", Content.myAddressModel.city);
		}else{
			map.put("country", "");
		    map.put("state", "");
		    map.put("city", "");
		}
		map.put("lastLatitude", String.valueOf(StaticUtil.gpsLatitude));
		map.put("lastLongitude", String.valueOf(StaticUtil.gpsLongitude));
		
		// The progress dialog is hidden again in requestFinished or requestFail.
		showProgressDialogWithMessage(R.string.please_wait, R.string.joinin_first_step_saving);
		
		JoinInFirstStepTask task = new JoinInFirstStepTask(SymeZaUtil.getFullUrl("/register.do"),map,JoinInFirstStepTask.REQUEST_EVENT);
		// The delegate must be set before execute so the result callbacks reach this activity.
		task.delegate = this;
		task.execute("");		
	}
	
	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		boolean isDebug = SymeZaUtil.isDebug;
		if(JoinInFirstStepTask.REQUEST_EVENT.equals(requestEvent) && !StringUtil.isEmpty(result)){
			if(result.indexOf("global.system.error</message>") > 0){
				showTimeoutOrSystemError();
			}else{
				if(result.indexOf(HAVE_JOINED_ERROR) > 0){
					showPhoneHaveJoinedError();
				}else{
					if(result.indexOf("registerStep") > 0){
						// The reply can arrive after onPause has closed the DAO, so it is reopened
						// here.
						if(dao == null){
							dao = new SymeZaDaoHelper(getApplicationContext());
						}
						// The plain phone and password are saved as soon as registerStep appears,
						// before parsing confirms a userID.
						dao.saveUserInfo(mPhone, mPassword);
						boolean joinSuccess = false;
						try {
							// Walks the XML with a pull parser; nextText reads each known tag's
							// text into the shared model, and an empty value clears userID or key
							// but leaves the other fields unchanged.
							XmlPullParser parser = Xml.newPullParser();
							parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
							int eventTypeValue = parser.getEventType();
							String valueStr = "";
							while (eventTypeValue != XmlPullParser.END_DOCUMENT) {
								switch (eventTypeValue) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									String tagNameStart = parser.getName();
									if("userID".equals(tagNameStart)){
										valueStr = parser.nextText();
										if(StringUtil.isEmpty(valueStr)){
											SymeZaUtil.joininModelV2.mUserId = "";
										}else{
											SymeZaUtil.joininModelV2.mUserId = valueStr;
										}
										// Finding a userID tag counts as success even when its
										// text is empty.
										joinSuccess = true;
									}else if("key".equals(tagNameStart)){
										valueStr = parser.nextText();
										if(StringUtil.isEmpty(valueStr)){
											SymeZaUtil.joininModelV2.mKey = "";
										}else{
											SymeZaUtil.joininModelV2.mKey = valueStr; 
										}
									}else if("isWeiboAccount".equals(tagNameStart)){
										valueStr = parser.nextText();
										if(!StringUtil.isEmpty(valueStr)){
											SymeZaUtil.joininModelV2.mIsWeiboAccount = valueStr;
										}
									}else if("emailAddress".equals(tagNameStart)){
										valueStr = parser.nextText();
										if(!StringUtil.isEmpty(valueStr)){
											SymeZaUtil.joininModelV2.mEmailAddress = valueStr;
										}
									}else if("phone".equals(tagNameStart)){
										valueStr = parser.nextText();
										if(!StringUtil.isEmpty(valueStr)){
											SymeZaUtil.joininModelV2.mPhone = valueStr;
										}
									}else if("registerStep".equals(tagNameStart)){
										valueStr = parser.nextText();
										if(!StringUtil.isEmpty(valueStr)){
											SymeZaUtil.joininModelV2.mRegisterStep = valueStr;
										}
									}
									break;
								case XmlPullParser.END_TAG:
									break;
								}
								eventTypeValue = parser.next();
							}
						} catch (Exception e) {
							 Log.e(TAG, "parse joinin first step result error : "+e.getMessage());
						}
						// registerStep "2" opens the phone step and "3" the vehicle step; any
						// other value leaves the user on this screen with no message.
						if(joinSuccess){						
							if("2".equals(SymeZaUtil.joininModelV2.mRegisterStep)){
								Intent intent = new Intent(getApplicationContext(), JoinInSecondStepPhoneActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else if("3".equals(SymeZaUtil.joininModelV2.mRegisterStep)){
								Intent intent = new Intent(getApplicationContext(),JoinInThirdStepVehicleActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}else{
							showTimeoutOrSystemError();
						}
					}else{
						showTimeoutOrSystemError();
					}
				}
			}
		}
	}
	@Override
	public void requestFail(String requestEvent) {
		// Network failure or timeout: the dialog is closed and the generic error is shown.
		hiddenProgressDialog();
		showTimeoutOrSystemError();	
	}
	
	/**
	 * Checks name, then phone, then password, and stops at the first failure with one alert. Only
	 * when all pass does it store the cleaned values and replace the shared model.
	 */
	private boolean checkParams(){
		boolean result = false;
		// The emptiness test uses the untrimmed text, so "  " gets past it, trims to length 0 and
		// gets the format alert instead.
		if(StringUtil.isEmpty(mUserNameEditText.getText().toString())){
			showAlertForUsername(0);
		}else{
			String name = mUserNameEditText.getText().toString().trim();
			if(name.length() < 2){
				showAlertForUsername(1);
			}else{
				if(StringUtil.isEmpty(mPhoneEditText.getText().toString())){
					showAlertForPhone(0);
				}else{
					// All whitespace is removed before matching 11 digits that start with 1: "138
					// 0013 8000" becomes "13800138000" and passes, while "+8613800138000" fails.
					String phone = mPhoneEditText.getText().toString().trim().replaceAll("\\s*", "");
					Pattern pattern = Pattern.compile("^1[0-9]{10}$");
					Matcher matcher = pattern.matcher(phone);
					if(!matcher.matches()){						
						showAlertForPhone(1);						
					}else{
						// The password also loses all whitespace, and at least six characters must
						// remain, so "ab c12" becomes "abc12" and is rejected.
						String password = mPasswordEditText.getText().toString().trim().replaceAll("\\s*", "");
						if(StringUtil.isEmpty(password) || password.length() < 6){
							showAlertForPassword();
						}else{
							result = true;
							this.mPassword = password;
							mPhone = phone;
							
							// A new model replaces any earlier one, discarding values from the
							// gender listener or a previous reply, so gender is read from the
							// radio group again.
							JoinInModelV2 model2 = new JoinInModelV2();
							model2.mName = name;	
							model2.mConturyCode = conturyCode;
							model2.mPassword =    SymeZaUtil.encrypt(password);
							model2.mPhone = SymeZaUtil.encrypt(phone);
							if(mGenderRadio.getCheckedRadioButtonId() == R.string.join_in_listview_gender_male_id){
								model2.mGender = "0";
							}else{
								model2.mGender = "1";
							}
							
							SymeZaUtil.joininModelV2 = model2;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * A status below 1 means the name is missing; any other status means it is too short. Focus
	 * moves to the name field either way.
	 */
	private void showAlertForUsername(int status){
		 mUserNameEditText.requestFocus();
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.remind);
		 if(status < 1){
			 builder.setMessage(R.string.joinin_first_step_please_input_name);
		 }else{
			 builder.setMessage(R.string.joinin_first_step_name_format_wrong);
		 }		 
		 builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
			 public void onClick(DialogInterface dialog, int id) {				
				 dialog.cancel();
			 }
		 });
		 AlertDialog alert = builder.create();
		 alert.show();       	
    }
	
	/**
	 * Same pattern for the phone: a status below 1 means it is empty, anything else means it has
	 * the wrong format.
	 */
	private void showAlertForPhone(int status){
		 mPhoneEditText.requestFocus();
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.remind);
		 if(status < 1){
			 builder.setMessage(R.string.joinin_first_step_please_input_phone);
		 }else{
			 builder.setMessage(R.string.joinin_first_step_phone_format_wrong);
		 }		 
		 builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
			 public void onClick(DialogInterface dialog, int id) {				
				 dialog.cancel();
			 }
		 });
		 AlertDialog alert = builder.create();
		 alert.show();       	
	}
	
	private void showAlertForPassword(){
		 mPasswordEditText.requestFocus();
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.remind);
		 builder.setMessage(R.string.joinin_first_step_password_length);
		 builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
			 public void onClick(DialogInterface dialog, int id) {				
				 dialog.cancel();
			 }
		 });
		 AlertDialog alert = builder.create();
		 alert.show();       	
	}
	
	/**
	 * Shown by requestFinished when the reply contains HAVE_JOINED_ERROR.
	 */
	public void showPhoneHaveJoinedError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.joinin_first_step_fail_phone_has_joined);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
			   				 public void onClick(DialogInterface dialog, int id) {
			   					dialog.cancel();
			   				 }
						 });
		 AlertDialog alert = builder.create();
		 alert.show();
	}
}
