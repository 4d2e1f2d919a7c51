/*
 * Runs the screen where a user edits a commuting profile: home and office addresses with
 * coordinates, a departure time from each, rest days of the week and a note, all kept in sync with
 * a server. onResume loads the saved profile with a get task unless a child screen was just
 * closed. List row taps open a map picker, a notes editor, a time picker or a rest-day dialog, and
 * each writes its result into the instance fields before refreshing the adapter. Submitting
 * validates and packs the fields in setmapvalue and posts them with a save task. requestFinished
 * handles the replies of the get, save and clear tasks by event name and copies values into the
 * shared StaticUtil.HAOmodel. Child screens return their results through static fields, and
 * isSelectFromMap must be set before one is started, because onPause finishes this activity
 * otherwise.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.HomeAndOfficeModel;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.ShareWeiboActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 设置家和公司controller
 */
public class OfflineCarpoolSettingController extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,TimePickerDialog.OnTimeSetListener,HttpRequestDelegate{
	/**
	 * Request code for the notes editor. onActivityResult reads OfflineCarpoolSettingNotes.notes
	 * whenever this code comes back, without looking at the result code.
	 */
	public static final int EDITNOTESRESULT = 2000;
	private Button backbtn;
	private Button subsettingbtn;
	private Button clearbtn;
	private Button agreebtn;
	private ListView settinglist;
	private TextView settingtip;
	private TextView settingnum;
	private OfflineCarpoolSettingAdapter adapter;
	private TextView carpooltitle;
	private TimePickerDialog timePicker;
	/**
	 * True while a child screen opened from here is showing. While it is set, onPause does not
	 * finish the activity and onResume does not reload from the server; onResume then resets it to
	 * false.
	 */
	private boolean isSelectFromMap = false;
	private double homeLatitude;
	private double homeLongitude;
	private double officeLatitude;
	private double officeLongitude;
	private String isAgree;
	private ImageView agreeimg;
	/**
	 * Parameters for the save request. setmapvalue fills this one instance in place on every
	 * submit and never removes entries.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**0:HOME ; 1:OFFICE**/
	public int currentType = 0;
	/**
	 * Rest-day flags indexed like the offline_carpool_rest_days string array, with index 0 treated
	 * as Sunday and sent as 7. By default indices 0 and 1 are ticked, matching the default text
	 * built from the first two array entries.
	 */
	private boolean[] restDays = new boolean[]{true,true,false,false,false,false,false};
	/**
	 * Working copy edited by the rest-day dialog. It is copied into restDays only when a button
	 * other than the negative one is pressed.
	 */
	private boolean[] tempRestDays = new boolean[]{true,true,false,false,false,false,false};
	private String alertMessage;
	/**
	 * Set in onResume when the profile lacks a photo or a usable email. While it is true, list
	 * taps and every button except back show the update prompt again.
	 */
	private boolean needupdate = false;
	//保存结果
	private String homeaddress;//家地址
	private String officeaddress;//公司地址
	private String leavehometime;//离家时间 HH:mm
	private String leaveofficetime;//离开公司时间HH:mm
	private String notes;
	private String restdaymes;
	/**
	 * Static, so the values outlive this instance and can be seen from other screens. onResume
	 * reads hasphoto, and fromcarpool is set just before the notes editor opens.
	 */
	public static boolean hasphoto = false;
	public static boolean fromcarpool = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_carpool_setting_home_and_office_detail);
		carpooltitle = (TextView)findViewById(R.id.header_item_title_text);
		carpooltitle.setText(R.string.offline_carpool_setting);
		settingtip = (TextView)findViewById(R.id.setting_home_and_office_prompt);
		settingtip.setText(R.string.offline_carpool_setting_tip);
		settingnum = (TextView)findViewById(R.id.setting_home_and_office_prompt_num);
		backbtn = (Button)findViewById(R.id.header_item_left_btn);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		backbtn.setText(R.string.back);
		backbtn.setVisibility(View.VISIBLE);
		clearbtn = (Button)findViewById(R.id.header_item_right_btn);
		clearbtn.setVisibility(View.VISIBLE);
		clearbtn.setText(R.string.offline_carpool_setting_clear_sub);
		clearbtn.setOnClickListener(this);
		clearbtn.setOnTouchListener(this);
		subsettingbtn = (Button)findViewById(R.id.setting_home_and_office_subbtn);
		subsettingbtn.setOnClickListener(this);
		subsettingbtn.setOnTouchListener(this);
		subsettingbtn.setText(R.string.submit);
		settinglist = (ListView)findViewById(R.id.setting_home_and_office_detail_listview);
		settinglist.setOnItemClickListener(this);
		adapter = new OfflineCarpoolSettingAdapter(OfflineCarpoolSettingController.this);
		adapter.setCarpoolSettingController(this);
		settinglist.setAdapter(adapter);
		// Placeholder picker. showtimedialog builds a fresh one, preset from the stored time,
		// before each display.
		timePicker = new TimePickerDialog(OfflineCarpoolSettingController.this, this, 8, 30, true);
		agreebtn = (Button)findViewById(R.id.setting_home_and_office_agree_btn);
		agreebtn.setOnClickListener(this);
		agreeimg = (ImageView)findViewById(R.id.setting_home_and_office_checkbox_image);
		// The agreement flag is read from the "syn_contacts_file" preferences. When it is "n", the
		// agreement row is shown and the flag is preset to "y", so a save without touching the
		// checkbox stores "y".
		SharedPreferences sp = getApplicationContext().getSharedPreferences("syn_contacts_file", Context.MODE_PRIVATE);
		isAgree = sp.getString("is_agree", "n");
		if("n".equals(isAgree)){
			findViewById(R.id.setting_home_and_office_isagree_layout).setVisibility(View.VISIBLE);
			isAgree = "y";
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		boolean setphoto = false;
		// A photo counts if the static hasphoto flag is set or the user model already has one.
		if(hasphoto||!StringUtil.isEmpty(SymeZaUtil.userModel.getPhoto())){
			setphoto = true;
		}
		// The update prompt appears when there is no photo, no encoded email, or the decrypted
		// email contains the given host text after position 0.
		if((!setphoto)||StringUtil.isEmpty(SymeZaUtil.userModel.getEmailEncoded())||SymeZaUtil.decrypt(SymeZaUtil.userModel.getEmailEncoded()).indexOf("temp.mailhost.example")>0){
			needupdate = true;
			updateAlert();
		}
		// Skipping the reload after a child screen keeps freshly picked values from being
		// overwritten by the server copy.
		if(!isSelectFromMap){
			showProgressDialogWithMessage(R.string.prompt, R.string.offline_carpool_setting_get_mes);
			sendGetHomeAndOfficeRequest();
		}
		isSelectFromMap = false;
	}
	
	/**
	 * The positive button opens the profile update screen. The negative button finishes this
	 * activity, so declining to update leaves the settings screen.
	 */
	private void updateAlert(){
		new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.offline_carpool_setting_update_info).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(),OfflineUpdateUserActivity.class);
				startActivity(intent);
			}
		}).setNegativeButton(R.string.cancle,  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).create().show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(needupdate){
			updateAlert();
		}
		if(position==0){//home address
			currentType = 0;
			getaddress();
		}else if(position==1){
			currentType = 1;
			getaddress();
		}else if(position==2){//离开home时间
			currentType = 0;
			showtimedialog();
		}else if(position==3){//离开office时间
			currentType = 1;
			showtimedialog();
		}else if(position==4){//星期选择
			showrestdialog();
		}else if(position==5){//备注
			getnotesintent();
		}
	}
	
	/**
	 * Leaving for anything other than a child screen ends this activity, which drops unsaved
	 * edits; the next visit reloads from the server.
	 */
	protected void onPause() {
		super.onPause();
		if(!isSelectFromMap){
			finish();
		}
	}
	
	/**
	 * isSelectFromMap is set before starting the editor so onPause keeps this activity alive.
	 */
	public void getnotesintent(){
		isSelectFromMap = true;
		Intent intent = new Intent(getApplicationContext(),OfflineCarpoolSettingNotes.class);
		intent.putExtra("notes", notes);
		fromcarpool = true;
		startActivityForResult(intent, EDITNOTESRESULT);
	}
	/**
	 * Seeds the picker through SelectPlaceByMoveMapUtil static fields. If a saved model exists,
	 * the current home or office values are used; otherwise the user's own position with an empty
	 * name. The picked place comes back to onActivityResult under request code 120507.
	 */
	public void getaddress(){
		isSelectFromMap = true;
		Intent intent = new Intent(getApplicationContext(),SelectPlaceByMoveMapActivity.class);
		if(StaticUtil.HAOmodel!=null){
			if(currentType==0){
				SelectPlaceByMoveMapUtil.placeName = homeaddress;
				SelectPlaceByMoveMapUtil.mLatitude = homeLatitude;
				SelectPlaceByMoveMapUtil.mLongitude = homeLongitude;
			}else if(currentType== 1){
				SelectPlaceByMoveMapUtil.placeName = officeaddress;
				SelectPlaceByMoveMapUtil.mLatitude = officeLatitude;
				SelectPlaceByMoveMapUtil.mLongitude = officeLongitude;
			}
		}else{
			SelectPlaceByMoveMapUtil.placeName = "";
			SelectPlaceByMoveMapUtil.mLatitude = SymeZaUtil.userModel.getMyLatitude();
			SelectPlaceByMoveMapUtil.mLongitude = SymeZaUtil.userModel.getMyLongitude();
		}
		
		if(currentType==0){
			SelectPlaceByMoveMapUtil.title = getResources().getString(R.string.select_map_title_for_carpool_home);
		}else if(currentType==1){
			SelectPlaceByMoveMapUtil.title = getResources().getString(R.string.select_map_title_for_carpool_office);
		}
		startActivityForResult(intent, 120507);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode== EDITNOTESRESULT){
			notes = OfflineCarpoolSettingNotes.notes;
		}else if(requestCode == 120507){
			if(currentType==0){
				homeaddress = SelectPlaceByMoveMapUtil.placeName;
				homeLatitude = SelectPlaceByMoveMapUtil.mLatitude;
				homeLongitude = SelectPlaceByMoveMapUtil.mLongitude;
			}else if(currentType== 1){
				officeaddress = SelectPlaceByMoveMapUtil.placeName;
				officeLatitude = SelectPlaceByMoveMapUtil.mLatitude;
				officeLongitude = SelectPlaceByMoveMapUtil.mLongitude;
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		// Back always finishes. Every other button is stopped while needupdate is true and shows
		// the update prompt instead.
		if ((v instanceof Button)) {
			Button b = (Button) v;
			
			if(backbtn == b){
				finish();
			}else{
				if(needupdate){
					updateAlert();
					return;
				}
			}
			
			if(subsettingbtn == b){
				sendSaveHomeAndOfficeRequest();
			}else if(clearbtn == b){
				// A confirmation is asked for only if a saved model exists; otherwise tapping
				// clear does nothing.
				if(StaticUtil.HAOmodel!=null){
					new AlertDialog.Builder(this).setMessage(R.string.offline_carpool_setting_clear_verify).setTitle(R.string.prompt).setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancleverify();
						}
					}).setNegativeButton(R.string.cancle, null).show();
				}
			}else if(agreebtn == b){
				// Toggles the in-memory flag and checkbox image. The flag is written to
				// preferences only after a successful save, in updateSynContracts.
				if("n".equals(isAgree)){
					isAgree = "y";
					agreeimg.setImageResource(R.drawable.v2checkbox_select);
				}else{
					isAgree = "n";
					agreeimg.setImageResource(R.drawable.v2checkbox_noselect);
				}
			}
		}
	}
	private void cancleverify(){
		showProgressDialogWithMessage(R.string.prompt, R.string.offline_carpool_setting_clear_mes);
		sendClearHomeAndOfficeRequest();
		
		
	}
	/**
	 * Sends only the user key. The reply is routed back through requestFinished under the
	 * "OfflineCarpoolClearSettingTask" event name.
	 */
	private void sendClearHomeAndOfficeRequest(){
		String url = SymeZaUtil.getFullUrl("/mobileapp/deleteUserHomeOfficeGPS.do");
		Map<String, String> map = new HashMap<String, String>();
		String key = SymeZaUtil.userModel.getKey();
		map.put("key", key);
		OfflineCarpoolClearSettingTask task = new OfflineCarpoolClearSettingTask(url,map,"OfflineCarpoolClearSettingTask");
		task.delegate = OfflineCarpoolSettingController.this;
		task.execute("");
	}
	/**
	 * Fetches the saved profile for the user key. The event name string given to the task is what
	 * requestFinished matches on.
	 */
	private void sendGetHomeAndOfficeRequest(){
		String url = SymeZaUtil.getFullUrl("/mobileapp/showUserHomeOfficeGPSInfo.do");
		Map<String, String> map = new HashMap<String, String>();
		String key = SymeZaUtil.userModel.getKey();
		map.put("key", key);
		OfflineCarpoolGetSettingTask task = new OfflineCarpoolGetSettingTask(url,map,"OfflineCarpoolGetSettingTask",false);
		task.delegate = OfflineCarpoolSettingController.this;
		task.execute("");
	}
	/**
	 * The progress dialog and request happen only when validation passes. Otherwise the
	 * alertMessage set by setmapvalue is shown.
	 */
	private void sendSaveHomeAndOfficeRequest() {
		String url = SymeZaUtil.getFullUrl("/mobileapp/saveUserHomeOfficeGPS.do");
		if(setmapvalue()){
			showProgressDialogWithMessage(R.string.prompt, R.string.offline_carpool_setting_submit_mes);
			OfflineCarpoolSettingTask task = new OfflineCarpoolSettingTask(url,map,"OfflineCarpoolSettingTask");
			task.delegate = OfflineCarpoolSettingController.this;
			task.execute("");
		}else{
			new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(alertMessage).setPositiveButton(R.string.confirm, null).show();
		}
	}
	/**
	 * Returns true after filling map with the full profile. Returns false when home address,
	 * office address, home time or office time is empty, setting alertMessage for the first
	 * missing one in that order, or when the two times are less than 4 apart.
	 */
	private boolean setmapvalue(){
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("currency", String.valueOf(SymeZaUtil.userModel.getDefaultCurrency()));
		if(!StringUtil.isEmpty(homeaddress)&&!StringUtil.isEmpty(officeaddress)&&!StringUtil.isEmpty(leavehometime)&&!StringUtil.isEmpty(leaveofficetime)){
			if(!StringUtil.isEmpty(leavehometime)&&!StringUtil.isEmpty(leaveofficetime)){
				// "HH:mm" becomes a decimal by swapping the colon for a point, so minutes count as
				// hundredths of an hour. Home 08:30 and office 17:30 give 17.3 - 8.3 = 9.0 and
				// pass.
				double hometime = SymeZaUtil.stringToDouble(leavehometime.replace(":", "."));
				double officetime = SymeZaUtil.stringToDouble(leaveofficetime.replace(":", "."));
				double hours = 0.0;
				// When the home time is later, the gap wraps past midnight. Home 22:00 and office
				// 01:30 give 1.3 - 22.0 + 24.0 = 3.3, which is under 4 and rejected.
				if(hometime>officetime){
					hours = officetime-hometime+24.0;
				}else{
					hours = officetime-hometime;
				}
				if(hours<4.0){
					alertMessage = getResources().getString(R.string.offline_carpool_setting_home_office_time_error);
					return false;
				}
			}
			// Builds a comma list of ticked indices, sending index 0 as 7. Flags set at indices 0,
			// 1 and 6 give "7,1,6"; with none ticked the string is empty.
			String s = "";
			int index = 0;
			for (int i = 0; i < restDays.length; i++) {
				if (!restDays[i])
					continue;
				if (index < 1) {
					if (i < 1) {// 星期日特殊
						s = "7";
					} else {
						s += String.valueOf(i);
					}
				} else {
					if (i < 1) {// 星期日特殊
						s += ",7";
					} else {
						s += String.format(",%d", i);
					}
				}
				index++;
			}
			map.put("homeAddress", homeaddress);
			map.put("officeAddress", officeaddress);
			map.put("localLeaveHomeTime", leavehometime);
			map.put("localLeaveOfficeTime", leaveofficetime);
			map.put("restDays", s);
			// Empty notes are replaced by a single space. The field keeps that space after the
			// save.
			if(StringUtil.isEmpty(notes)){
				notes = " ";
			}
			map.put("notes", notes);
			map.put("homeLatitude", String.valueOf(homeLatitude));
			map.put("homeLongitude", String.valueOf(homeLongitude));
			map.put("officeLatitude", String.valueOf(officeLatitude));
			map.put("officeLongitude", String.valueOf(officeLongitude));
			return true;
		}else{
			if(StringUtil.isEmpty(homeaddress)){
				alertMessage = getResources().getString(R.string.offline_carpool_setting_no_home_gps_error);
			}else if(StringUtil.isEmpty(officeaddress)){
				alertMessage = getResources().getString(R.string.offline_carpool_setting_no_office_gps_error);
			}else if(StringUtil.isEmpty(leavehometime)){
				alertMessage = getResources().getString(R.string.offline_carpool_setting_no_home_leavetime_error);
			}else if(StringUtil.isEmpty(leaveofficetime)){
				alertMessage = getResources().getString(R.string.offline_carpool_setting_no_office_leavetime_error);
			}
			return false;
		}
	}
	
	@Override
	public void requestFinished(String requestEvent, String obj) {
		hiddenProgressDialog();
		if (requestEvent.equals("OfflineCarpoolSettingTask")) {
			// After a successful save, the shared model is updated and the agreement flag is
			// stored. Pressing OK finishes this screen and reopens OfflineCarpoolController with
			// FLAG_ACTIVITY_CLEAR_TOP.
			if (obj.indexOf("global.success") > 0) {
				updateHOAmodel();
				updateSynContracts();
				new AlertDialog.Builder(this).setMessage(R.string.offline_carpool_setting_save_success_dialog).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent (getApplicationContext(),OfflineCarpoolController.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						finish();
						startActivity(intent);
					}
				}).create().show();
			} else {
				showTimeoutOrSystemError();
			}
		} else if (requestEvent.equals("OfflineCarpoolClearSettingTask")) {
			// Failure markers are tested before the success marker, so a reply containing both is
			// treated as a failure.
			if (obj.indexOf("global.failed") > 0 || obj.indexOf("global.system.error") > 0) {
				showTimeoutOrSystemError();
				return;
			} else if (obj.indexOf("global.success") > 0) {
				// After clearing, the shared model is dropped and the fields return to their
				// defaults. The rest days and their text return to the same first two entries used
				// by the field initializer.
				if(StaticUtil.HAOmodel!=null){
					StaticUtil.HAOmodel = null;
				}
				homeaddress = "";
				officeaddress = "";
				leavehometime = "";
				leaveofficetime = "";
				notes = "";
				restDays = new boolean[]{true,true,false,false,false,false,false};
				restdaymes = getResources().getStringArray(R.array.offline_carpool_rest_days)[0]+","+getResources().getStringArray(R.array.offline_carpool_rest_days)[1];
				adapter.notifyDataSetChanged();
				SymeZaUtil.userModel.setSettingHomeOffice(false);
			} else {
				showTimeoutOrSystemError();
			}
		}else if (requestEvent.equals("OfflineCarpoolGetSettingTask")) {
			if (obj.indexOf("global.failed") > 0 || obj.indexOf("global.system.error") > 0) {
				showTimeoutOrSystemError();
			} else if (obj.indexOf("HomeOfficeGPS") > 0) { // 家和公司的地址
				/*
				 * <HomeOfficeGPS> <totalLines>0</totalLines> </HomeOfficeGPS>
				 * OR <HomeOfficeGPS> <homeLatitude>...</homeLatitude>
				 * <homeLongitude>...</homeLongitude>
				 * <homeAddress>...</homeAddress> ... </HomeOfficeGPS>
				 */
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "HOME OFFICE RESULT : " + obj);
				}
				// Tags are ignored until the HomeOfficeGPS element starts, then each known tag
				// overwrites its field. Any parse exception stops the loop, keeping whatever was
				// read up to that point.
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(obj.getBytes()),
							"UTF-8");
					int eventType = parser.getEventType();
					boolean startread = false;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagName = parser.getName();
							if ("HomeOfficeGPS".equals(tagName)) {
								startread = true;
							}
							if (!startread) {
								break;
							}
							if ("homeLatitude".equals(tagName)) {
								// A coordinate that fails to parse is logged and stored as 0.0,
								// replacing the previous value.
								double homeLati = 0.0;
								String value = parser.nextText();
								try {
									homeLati = Double.valueOf(value);
								} catch (Exception ee) {
									Log.e(TAG, "homeLatitude", ee);
								}
								homeLatitude = homeLati;
							} else if ("homeLongitude".equals(tagName)) {
								double homeLong = 0.0;
								String value = parser.nextText();
								try {
									homeLong = Double.valueOf(value);
								} catch (Exception ee) {
									Log.e(TAG, "homeLongitude", ee);
								}
								homeLongitude = homeLong;
							} else if ("homeAddress".equals(tagName)) {
								// Empty addresses, times and notes leave the previous value in
								// place.
								String addr = parser.nextText();
								if(!StringUtil.isEmpty(addr)){
									homeaddress = addr;
								}
							} else if ("officeLatitude".equals(tagName)) {
								double officeLati = 0.0;
								String value = parser.nextText();
								try {
									officeLati = Double.valueOf(value);
								} catch (Exception ee) {
									Log.e(TAG, "officeLatitude", ee);
								}
								officeLatitude = officeLati;
							} else if ("officeLongitude".equals(tagName)) {
								double officeLong = 0.0;
								String value = parser.nextText();
								try {
									officeLong = Double.valueOf(value);
								} catch (Exception ee) {
									Log.e(TAG, "officeLongitude", ee);
								}
								officeLongitude = officeLong;
							} else if ("officeAddress".equals(tagName)) {
								String addr = parser.nextText();
								if(!StringUtil.isEmpty(addr)){
									officeaddress = addr;
								}
							} else if ("localLeaveHomeTime".equals(tagName)) {
								String addr = parser.nextText();
								if(!StringUtil.isEmpty(addr)){
									leavehometime = addr;
								}
							} else if ("localLeaveOfficeTime".equals(tagName)) {
								String addr = parser.nextText();
								if(!StringUtil.isEmpty(addr)){
									leaveofficetime = addr;
								}
							} else if ("restDays".equals(tagName)) {
								String reststring = parser.nextText();
								if (!StringUtil.isEmpty(reststring)) {
									try {
										// A trailing comma is stripped before splitting. For
										// example, "7,1," becomes "7,1", which ticks indices 0 and
										// 1.
										if (reststring.endsWith(",")) {
											reststring = reststring.substring(0, reststring.length() - 1);
										}
										restDays = new boolean[7];
										String[] array = reststring.split(",");
										for (int i = 0; i < array.length; i++) {
											try {
												int weekindex = Integer.valueOf(array[i]);
												// This is the inverse of the encoding in
												// setmapvalue(): any value above 6 marks Sunday
												// (index 0), 1 to 6 mark their own index, and 0 or
												// negatives are ignored. The array is cleared
												// first, so only the listed days are ticked.
												if (weekindex > 6) {
													restDays[0] = true;
												} else if (weekindex >= 1) {
													restDays[weekindex] = true;
												}
											} catch (Exception ee) {
												Log.e(TAG, "index restDays", ee);
											}
										}
									} catch (Exception ee) {
										Log.e(TAG, "restDays", ee);
									}
								}
								// Runs even when the tag is empty, rebuilding the text from the
								// current flags.
								changeresttext();
							} else if ("notes".equals(tagName)) {
								String addr = parser.nextText();
								if(!StringUtil.isEmpty(addr)){
									notes = addr;
								}
							} else if ("totalLines".equals(tagName)) {
								// totalLines, which the empty-profile reply carries, fills the
								// count prompt with its raw text.
								settingnum.setText(String.format(getResources().getString(R.string.offline_carpool_setting_num_prompt), parser.nextText()));
							}
							break;
						}
						eventType = parser.next();
					}
				} catch (Exception ex) {
					Log.e(TAG, "parse home and office error : ", ex);
				}
			}
			// The shared model is refreshed only when the reply names both addresses. A reply
			// without homeAddress shows the count prompt and hides the clear button.
			if(obj.indexOf("homeAddress")>0&&obj.indexOf("officeAddress")>0){
				updateHOAmodel();
				adapter.notifyDataSetChanged();
			}
			if(obj.indexOf("homeAddress")<0){
				settingnum.setVisibility(View.VISIBLE);
				clearbtn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void settingsuccessintent(){
		if(StringUtil.isEmpty(SymeZaUtil.userModel.getSyncStatus())){
			String times="";
			try{
				SharedPreferences prefs = getSharedPreferences("weibotipalertfile", Context.MODE_PRIVATE);
				times = prefs.getString("weibotipalerttimes", "");
				SharedPreferences.Editor editor = prefs.edit();
				if(StringUtil.isEmpty(times)){
					editor.putString("weibotipalerttimes", "1");
				}else if("1".equals(times)){
					editor.putString("weibotipalerttimes", "2");
				}
				editor.commit();
			}catch(Exception ex){
			}
			if(!"2".equals(times)){
				new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.weibo_if_send_mes).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getApplicationContext(), ShareWeiboActivity.class);
							if(!StringUtil.isEmpty(notes)){
								notes=notes+"。";
							}
							String sendstring = String.format(getResources().getString(R.string.weibo_share_for_offline_carpool), leavehometime,homeaddress,officeaddress,notes);
							intent.putExtra("WEIBO_TEXT", sendstring);
							finish();
							startActivity(intent);
					}}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent (getApplicationContext(),OfflineCarpoolController.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							finish();
							startActivity(intent);

						}
					}).create().show();
			}else{
				Intent intent = new Intent (getApplicationContext(),OfflineCarpoolController.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
			}
			
		}else if("0".equals(SymeZaUtil.userModel.getSyncStatus())){
			Intent intent = new Intent (getApplicationContext(),OfflineCarpoolController.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		}else{
			Intent intent = new Intent(getApplicationContext(), ShareWeiboActivity.class);
			if(!StringUtil.isEmpty(notes)){
				notes=notes+"。";
			}
			String sendstring = String.format(getResources().getString(R.string.weibo_share_for_offline_carpool), leavehometime,homeaddress,officeaddress,notes);
			intent.putExtra("WEIBO_TEXT", sendstring);
			finish();
			startActivity(intent);
		}
	}
	
	
	/**
	 * Stores the agreement flag and the current time in milliseconds as "last_alert_time".
	 * Exceptions are only logged.
	 */
	private void updateSynContracts(){
		SharedPreferences sp = getApplicationContext().getSharedPreferences("syn_contacts_file", Context.MODE_PRIVATE);
		try{
			SharedPreferences.Editor editor = sp.edit();
			if("y".equals(isAgree)){
				editor.putString("is_agree", "y");
			}else{
				editor.putString("is_agree", "n");
			}
			editor.putLong("last_alert_time", new Date().getTime());
			editor.commit();
		}catch(Exception ee){
			Log.e(TAG, ee.getMessage());
		}
	}
	
	/**
	 * Creates the shared model if it is absent and copies every field into it. restDays is cloned,
	 * so later dialog edits do not change the model until the next save or load. The user is then
	 * marked as having a home and office set.
	 */
	private void updateHOAmodel(){
		if(StaticUtil.HAOmodel==null){
			StaticUtil.HAOmodel = new HomeAndOfficeModel();
		}
		StaticUtil.HAOmodel.setHomeAddress(homeaddress);
		StaticUtil.HAOmodel.setHomeLatitude(homeLatitude);
		StaticUtil.HAOmodel.setHomeLongitude(homeLongitude);
		StaticUtil.HAOmodel.setOfficeAddress(officeaddress);
		StaticUtil.HAOmodel.setOfficeLatitude(officeLatitude);
		StaticUtil.HAOmodel.setOfficeLongitude(officeLongitude);
		StaticUtil.HAOmodel.setLeaveHomeTime(leavehometime);
		StaticUtil.HAOmodel.setLeaveOfficeTime(leaveofficetime);
		StaticUtil.HAOmodel.setRestDays(restDays.clone());
		StaticUtil.HAOmodel.setNotes(notes);
		SymeZaUtil.userModel.setSettingHomeOffice(true);
		
	}
	
	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
	/**
	 * Builds a new picker on each call. It is preset from the stored time, or from 8:00 for home
	 * and 17:30 for office when the time is empty or cannot be parsed as "HH:mm".
	 */
	public void showtimedialog(){
		switch(currentType){
		case 0:
			if(StringUtil.isEmpty(leavehometime)){
				timePicker = new TimePickerDialog(OfflineCarpoolSettingController.this, this, 8, 0, true);
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				try{
					Date date = sdf.parse(leavehometime);
					timePicker = new TimePickerDialog(OfflineCarpoolSettingController.this, this, date.getHours(), date.getMinutes(), true);
				}catch(Exception e){
					Log.e(TAG, "showtimedialog", e);
					timePicker = new TimePickerDialog(OfflineCarpoolSettingController.this, this, 8, 0, true);
				}
			}
			timePicker.setTitle(R.string.offline_carpool_setting_time_home_title);
			break;
		case 1:
			if(StringUtil.isEmpty(leaveofficetime)){
				timePicker = new TimePickerDialog(OfflineCarpoolSettingController.this, this, 17, 30, true);
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				try{
					Date date = sdf.parse(leaveofficetime);
					timePicker = new TimePickerDialog(OfflineCarpoolSettingController.this, this, date.getHours(), date.getMinutes(), true);
				}catch(Exception e){
					Log.e(TAG, "showtimedialog", e);
					timePicker = new TimePickerDialog(OfflineCarpoolSettingController.this, this, 17, 30, true);
				}
			}
			timePicker.setTitle(R.string.offline_carpool_setting_time_office_title);
			break;
		}
		timePicker.show();
	}
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Date date = new Date();
		date.setHours(hourOfDay);
		date.setMinutes(minute);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = sdf.format(date);
		if(currentType==0){
			leavehometime = time;
		}else if(currentType==1){
			leaveofficetime = time;
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * When a saved model has rest days, both arrays are reloaded from it each time the dialog
	 * opens. This replaces any earlier dialog choice not yet saved.
	 */
	public void showrestdialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(StaticUtil.HAOmodel!=null&&StaticUtil.HAOmodel.getRestDays()!=null){
			restDays = StaticUtil.HAOmodel.getRestDays().clone();
			tempRestDays = StaticUtil.HAOmodel.getRestDays().clone();
		}
	    builder.setTitle(R.string.offline_carpool_setting_rest_days_title);
	    DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
	    	public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
	    		tempRestDays[which] = isChecked;
	    	   }
	    };
	    // The listener reads the tempRestDays field at click time, so it writes into this fresh
	    // copy. The dialog itself gets a separate clone for its checked state.
	    tempRestDays = restDays.clone();
	    builder.setMultiChoiceItems(R.array.offline_carpool_rest_days,tempRestDays.clone(), mutiListener);
	    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
				// -2 is DialogInterface.BUTTON_NEGATIVE, which discards the edits. Any other
				// button commits them and rebuilds the text.
				case -2://Dialog.BUTTON_NEGATIVE:
					break;
				default:
					restDays = tempRestDays.clone();
					changeresttext();
					break;
				}
			}
		};
		builder.setPositiveButton(R.string.confirm, btnListener);
		builder.setNegativeButton(R.string.back_string, btnListener);
		builder.create().show();
	}
	/**
	 * Joins the names of the ticked days with commas, in array order. With none ticked the text is
	 * empty, and getRestdaymes then falls back to the first two names.
	 */
	private void changeresttext(){
		String s = "";
		int index = 0;
		for (int i = 0; i < restDays.length; i++) {
			if (!restDays[i]) {
				continue;
			}
			if (index < 1) {
				s+=getResources().getStringArray(R.array.offline_carpool_rest_days)[i];
			} else {
				s = String.format("%s,%s", s, getResources().getStringArray(R.array.offline_carpool_rest_days)[i]);
			}
			index++;
		}
		restdaymes = s;
		adapter.notifyDataSetChanged();
	}
	/**
	 * These accessors return the live fields, not copies. For example, writing into the array from
	 * getRestDays changes this screen's state directly.
	 */
	public Button getBackbtn() {
		return backbtn;
	}
	public void setBackbtn(Button backbtn) {
		this.backbtn = backbtn;
	}
	public Button getSubsettingbtn() {
		return subsettingbtn;
	}
	public void setSubsettingbtn(Button subsettingbtn) {
		this.subsettingbtn = subsettingbtn;
	}
	public Button getClearbtn() {
		return clearbtn;
	}
	public void setClearbtn(Button clearbtn) {
		this.clearbtn = clearbtn;
	}
	public ListView getSettinglist() {
		return settinglist;
	}
	public void setSettinglist(ListView settinglist) {
		this.settinglist = settinglist;
	}
	public TextView getSettingtip() {
		return settingtip;
	}
	public void setSettingtip(TextView settingtip) {
		this.settingtip = settingtip;
	}
	public OfflineCarpoolSettingAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(OfflineCarpoolSettingAdapter adapter) {
		this.adapter = adapter;
	}
	public int getCurrentType() {
		return currentType;
	}
	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}
	public TextView getCarpooltitle() {
		return carpooltitle;
	}
	public void setCarpooltitle(TextView carpooltitle) {
		this.carpooltitle = carpooltitle;
	}
	public TimePickerDialog getTimePicker() {
		return timePicker;
	}
	public void setTimePicker(TimePickerDialog timePicker) {
		this.timePicker = timePicker;
	}
	public double getHomeLatitude() {
		return homeLatitude;
	}
	public void setHomeLatitude(double homeLatitude) {
		this.homeLatitude = homeLatitude;
	}
	public double getHomeLongitude() {
		return homeLongitude;
	}
	public void setHomeLongitude(double homeLongitude) {
		this.homeLongitude = homeLongitude;
	}
	public double getOfficeLatitude() {
		return officeLatitude;
	}
	public void setOfficeLatitude(double officeLatitude) {
		this.officeLatitude = officeLatitude;
	}
	public double getOfficeLongitude() {
		return officeLongitude;
	}
	public void setOfficeLongitude(double officeLongitude) {
		this.officeLongitude = officeLongitude;
	}
	public Map<String, String> getMap() {
		return map;
	}
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	public boolean[] getRestDays() {
		return restDays;
	}
	public void setRestDays(boolean[] restDays) {
		this.restDays = restDays;
	}



	public boolean[] getTempRestDays() {
		return tempRestDays;
	}



	public void setTempRestDays(boolean[] tempRestDays) {
		this.tempRestDays = tempRestDays;
	}



	public String getAlertMessage() {
		return alertMessage;
	}
	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}
	public String getHomeaddress() {
		return homeaddress;
	}
	public void setHomeaddress(String homeaddress) {
		this.homeaddress = homeaddress;
	}
	public String getOfficeaddress() {
		return officeaddress;
	}
	public void setOfficeaddress(String officeaddress) {
		this.officeaddress = officeaddress;
	}
	public String getLeavehometime() {
		return leavehometime;
	}
	public void setLeavehometime(String leavehometime) {
		this.leavehometime = leavehometime;
	}
	public String getLeaveofficetime() {
		return leaveofficetime;
	}
	public void setLeaveofficetime(String leaveofficetime) {
		this.leaveofficetime = leaveofficetime;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public static int getEditnotesresult() {
		return EDITNOTESRESULT;
	}
	/**
	 * An empty or null rest-day text falls back to the first two names of
	 * offline_carpool_rest_days, joined by a comma.
	 */
	public String getRestdaymes() {
		if(StringUtil.isEmpty(restdaymes)){
			return getResources().getStringArray(R.array.offline_carpool_rest_days)[0]+
					","+
					getResources().getStringArray(R.array.offline_carpool_rest_days)[1];
		}
		return restdaymes;
	}
	public void setRestdaymes(String restdaymes) {
		this.restdaymes = restdaymes;
	}
	
	
}
