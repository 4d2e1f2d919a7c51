/*
 * Lets the signed-in user view, create, replace or delete their single rent-car listing. On each
 * resume, except just after the map picker returns, it posts the user key to the show endpoint,
 * and requestFinished parses the XML reply into the fields that fill the form. Submitting reads
 * the form, validates it in setmapvalue and posts updatemap to the add endpoint. Clearing is
 * allowed only after a load succeeded and posts to the delete endpoint. The picker's start point
 * and the point picked travel through static fields of SelectPlaceByMoveMapUtil.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ArroundServiceAddRentcarActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate{

	private TextView titletext;
	private Button backBtn;
	private Button rentcarclearbtn;
	private Button rentcarsubbtn;
	private EditText rentcarnameedit;
	private EditText rentcarpossitionedit;
	private EditText rentcarphoneedit;
	private EditText rentcarnoteedit;
	private Button selectinmap;
	private String rentcarname;
	/**
	 * An empty name and zero coordinates mean no location has been set yet; setmapvalue rejects a
	 * submit while any of these three still holds that value.
	 */
	private String rentcarpositionname="";
	private double rentcarlatitude=0;
	private double rentcarlongitude=0;
	private String rentcarnote;
	/**
	 * Set by getposition so that the next onResume skips the server reload, which would overwrite
	 * the location just picked; onResume clears it again.
	 */
	private boolean isselectbackfrommap=false;
	/**
	 * Starts as the account phone. It is replaced by a phone from the server reply or by a
	 * non-empty typed phone, and reset to the account phone when validation fails.
	 */
	private String phone=SymeZaUtil.userModel.getPhone();
	/**
	 * True once a get reply was parsed with a RentCar root; it gates the clear confirmation and
	 * makes the map picker start at the saved location.
	 */
	private boolean isDatereturn=false;
	private String alertMessage;
	/**
	 * Reused across submits; all seven keys are rewritten on each successful validation, so no
	 * value from an earlier submit survives.
	 */
	private Map<String,String> updatemap =new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.arround_service_add_rentcar_view);
        titletext=(TextView)findViewById(R.id.header_item_title_text);
        titletext.setText(R.string.arround_service_rentcar_add_button);
        backBtn = (Button)findViewById(R.id.header_item_left_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
		backBtn.setOnTouchListener(this);	
		// The header's right button doubles as the clear button and stays invisible until
		// requestFinished loads a listing that has a name.
		rentcarclearbtn=(Button)findViewById(R.id.header_item_right_btn);
		rentcarclearbtn.setText(R.string.offline_carpool_setting_clear_sub);
		rentcarclearbtn.setOnClickListener(this);
		rentcarclearbtn.setOnTouchListener(this);
		rentcarclearbtn.setVisibility(View.INVISIBLE);
		rentcarnameedit=(EditText)findViewById(R.id.arround_service_add_rentcar_view_name);
		rentcarpossitionedit=(EditText)findViewById(R.id.arround_service_add_rentcar_view_position);
		rentcarphoneedit=(EditText)findViewById(R.id.arround_service_add_rentcar_view_phone);
		rentcarnoteedit=(EditText)findViewById(R.id.arround_service_add_rentcar_view_note);
		selectinmap=(Button)findViewById(R.id.arround_service_add_rentcar_view_select_im_map);
		selectinmap.setOnClickListener(this);
		rentcarsubbtn=(Button)findViewById(R.id.arround_service_add_rentcar_view_sub);
		rentcarsubbtn.setOnClickListener(this);
		rentcarsubbtn.setOnTouchListener(this);
		rentcarsubbtn.setText(R.string.submit);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android delivers onActivityResult before onResume, so the picked location is already in
		// the fields; skipping the reload keeps it from being replaced by the saved listing.
		if(!isselectbackfrommap){
		sendgetrentcarrequest();}
		isselectbackfrommap=false;
		
	}

	public void onClick(View v) {
		if (v instanceof Button) {
			Button b=(Button) v;
			if (this.backBtn==b) {
				this.finish();
			}else if(this.rentcarclearbtn==b){
				// Before any listing has loaded there is nothing to delete, so the tap is ignored.
				if (isDatereturn) {
					new AlertDialog.Builder(this)
					.setMessage(R.string.offline_carpool_setting_clear_verify)
					.setTitle(R.string.prompt)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {				
								senddeleterentcarrequest();
								}
							})
					.setNegativeButton(R.string.cancle, null).show();
				}
			}else if (this.rentcarsubbtn==b) {
				this.rentcarname=this.rentcarnameedit.getText().toString().trim();
				this.rentcarnote=this.rentcarnoteedit.getText().toString().trim();
				// An empty phone box keeps the current phone, either the server's or the
				// account's; requestFinished leaves the box blank when the phone equals the
				// account phone.
				String phonetext=this.rentcarphoneedit.getText().toString().trim();
				if (!StringUtil.isEmpty(phonetext)) {
				  this.phone=phonetext;
				}
				sendupdaterentcarrequest();
			} else if (this.selectinmap==b) {
				getposition();	
			}
		}
		

		

	}

	/**
	 * The reply is handled by requestFinished under the GetUserRentcarInfoTask event; the progress
	 * dialog opened here is hidden there or in requestFail.
	 */
	private void sendgetrentcarrequest() {
		showProgressDialogWithMessage(R.string.prompt, R.string.arround_service_rentcar_get_mes);
		String url = SymeZaUtil.getFullUrl("/mobileapp/showMyRentCarInfo.do");
		Map<String,String> map =new HashMap<String,String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		GetUserRentcarInfoTask task=new GetUserRentcarInfoTask(url,map,"GetUserRentcarInfoTask",false);
		task.delegate=this;
		task.execute("");
		
	}

	private void senddeleterentcarrequest() {
		showProgressDialogWithMessage(R.string.prompt, R.string.arround_service_rentcar_delete_mes);
		String url = SymeZaUtil.getFullUrl("/mobileapp/deleteRentCar.do");
		Map<String,String> map =new HashMap<String,String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		// requestFinished dispatches on this exact event string.
		DeleteRentcarInfoTask task =new DeleteRentcarInfoTask(url,map,"DeleteRantcarInfoTask");
		task.delegate=this;
		task.execute("");
	}

	private void sendupdaterentcarrequest() {
		 String url = SymeZaUtil.getFullUrl("/mobileapp/addRentCar.do");
		  // The progress dialog and request happen only when validation passes. Otherwise the
		  // phone is reset so a rejected typed number is not kept, and the message chosen by
		  // setmapvalue is shown.
		  if (setmapvalue()) {
			showProgressDialogWithMessage(R.string.prompt, R.string.arround_service_rentcar_update_mes);
			UpdateRentcarInfoTask task=new UpdateRentcarInfoTask(url,updatemap,"UpdateRentcarInfoTask");
			task.delegate=this;
			task.execute("");
		} else {
			this.phone=SymeZaUtil.userModel.getPhone();
			new AlertDialog.Builder(this)
			.setTitle(R.string.prompt)
			.setMessage(this.alertMessage)
			.setPositiveButton(R.string.confirm, null)
			.show();
		}
		 
	}

	/**
	 * Checks run in order and the first failure sets alertMessage: missing name, missing position,
	 * missing note, name over 20 characters, phone pattern, note over 40 characters. For example,
	 * a 25-character name with a picked place and a note fails only with arround_name_limit. Only
	 * when every check passes is updatemap filled and true returned.
	 */
	private boolean setmapvalue() {
		boolean temp =false;
		if (this.rentcarname.equals("")||this.rentcarlatitude==0||this.rentcarlongitude==0||this.rentcarpositionname.equals("")||this.rentcarnote.equals("")) {
		if (!this.rentcarname.equals("")) {
			if (this.rentcarlatitude==0||this.rentcarlongitude==0||this.rentcarpositionname.equals("")) {
				this.alertMessage=getResources().getString(R.string.arround_service_rentcar_position_error);
			}else if(this.rentcarnote.equals("")){
				this.alertMessage=getResources().getString(R.string.arround_service_rentcar_note_error);
			}
		}else {
			this.alertMessage=getResources().getString(R.string.arround_service_rentcar_name_error);
		}
				
		}else{
			if (this.rentcarname.length()>20) {
				this.alertMessage=getResources().getString(R.string.arround_name_limit);
			}else {
				// The phone passes if it matches this pattern or is empty.
				Pattern pattern=Pattern.compile("^1[0-9]{10}||[0-9]{11}||[0-9]{12}$");
				Matcher matcher=pattern.matcher(this.phone);
				if (matcher.matches()||StringUtil.isEmpty(this.phone)) {
					if (this.rentcarnote.length()>40) {
						this.alertMessage=getResources().getString(R.string.arround_word_limit);
					}else{
						updatemap.put("key", SymeZaUtil.userModel.getKey());
						updatemap.put("rentCarName", this.rentcarname);
						updatemap.put("remark", this.rentcarnote);
						updatemap.put("address", this.rentcarpositionname);
						// Coordinates are sent as Double strings, so 31.3 is sent as "31.3".
						updatemap.put("latitude", String.valueOf(this.rentcarlatitude));
						updatemap.put("longitude", String.valueOf(this.rentcarlongitude));
						updatemap.put("phone", this.phone);
						temp =true;
					}
				} else {
					this.alertMessage=getResources().getString(R.string.arround_phone_error);
				}
	
			}
 
		}
		return temp;
	}

	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if (requestEvent.equals("GetUserRentcarInfoTask")) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "my rentcar info :"+result);
			}
			// Parses the reply as a pull stream; the first element decides whether there is a
			// listing at all.
			XmlPullParser parser=Xml.newPullParser();
			boolean istimeout=false;
			try {
				boolean inrentcar=false;
				parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
				int pullerevent=parser.getEventType();
				String tagname;
				while (pullerevent!=XmlPullParser.END_DOCUMENT&&!istimeout) {
					switch (pullerevent) {
					case XmlPullParser.START_DOCUMENT:				
						break;
					case XmlPullParser.START_TAG:
						tagname=parser.getName();
						// Inside the root, the text of each start tag is read with nextText, which
						// moves the parser to the matching end tag; an empty text leaves the
						// current field value alone.
						if (inrentcar) {
							String text =parser.nextText();
							if ("rentCarName".equals(tagname)) {
								if (!StringUtil.isEmpty(text)) {
										this.rentcarname=text;	
								}
							}else if("remark".equals(tagname)){
								if (!StringUtil.isEmpty(text)) {
									this.rentcarnote=text;		
								}
							}else if ("latitude".equals(tagname)) {
								if (!StringUtil.isEmpty(text)) {
									// An unparseable coordinate falls back to the user's current
									// position instead of aborting the parse.
									try {
										this.rentcarlatitude=Double.valueOf(text);
									} catch (Exception e) {
										this.rentcarlatitude=SymeZaUtil.userModel.getMyLatitude();
									}			
								}
							}else if ("longitude".equals(tagname)) {
								if (!StringUtil.isEmpty(text)) {
									try {
										this.rentcarlongitude=Double.valueOf(text);
									} catch (Exception e) {
										this.rentcarlongitude=SymeZaUtil.userModel.getMyLongitude();
									}
								}
							}else if ("ownerID".equals(tagname)) {
								if (!StringUtil.isEmpty(text)) {						
							
								}				
							}else if("phone".equals(tagname)){
								if (!StringUtil.isEmpty(text)) {
									this.phone=text;
								}
							}else if ("address".equals(tagname)) {
								if (!StringUtil.isEmpty(text)) {
									this.rentcarpositionname=text;		
								}
							}					
						}
						else {
							// the first element must be the RentCar root, anything else means no data
							if ("RentCar".equals(parser.getName())) {
								inrentcar=true;
							}else {
								istimeout=true;	
							}
						}
						
						break;

					default:
						break;
					}
					pullerevent=parser.next();
				}
			} catch (Exception e) {
				Log.e(TAG, "info error",e);
			}
			// When the root was not RentCar the form is left untouched and isDatereturn stays
			// false, so clearing stays disabled.
			if (!istimeout) {
				if (!StringUtil.isEmpty(rentcarname)) {
					this.rentcarclearbtn.setVisibility(View.VISIBLE);
				}
				this.isDatereturn=true;
				this.rentcarnameedit.setText(this.rentcarname);
				this.rentcarpossitionedit.setText(this.rentcarpositionname);
				// The phone box is filled only when the saved phone differs from the account
				// phone, so it stays blank for the default.
				if (!this.phone.equals(SymeZaUtil.userModel.getPhone())) {
				this.rentcarphoneedit.setText(this.phone);
				}
				this.rentcarnoteedit.setText(this.rentcarnote);
			}	
		}else if(requestEvent.equals("DeleteRantcarInfoTask")){
			// Success is detected by the global.success marker appearing in the reply text at an
			// index above zero. Success closes the screen; anything else shows the shared error.
			if (result.indexOf("global.success")>0) {
				finish();
			} else {
				showTimeoutOrSystemError();
			}
		}else if (requestEvent.equals("UpdateRentcarInfoTask")) {
			if (result.indexOf("global.success")>0) {
				finish();
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	/**
	 * A failed request of any event ends the progress dialog and shows the same error.
	 */
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
	/**
	 * Passes the start point to the picker through static fields. Once a listing has loaded it is
	 * the saved location; before that it is the user's current coordinates with an empty name.
	 * With no user model the statics keep whatever they held.
	 */
	private void getposition() {
		isselectbackfrommap = true;
		Intent newIntent = new Intent(getApplicationContext(),
				SelectPlaceByMoveMapActivity.class);
		newIntent.putExtra("type", TAG);
		if (SymeZaUtil.userModel != null) {
			if (isDatereturn) {
				SelectPlaceByMoveMapUtil.placeName = this.rentcarpositionname;
				SelectPlaceByMoveMapUtil.mLatitude = this.rentcarlatitude;
				SelectPlaceByMoveMapUtil.mLongitude = this.rentcarlongitude;
			} else {
				SelectPlaceByMoveMapUtil.placeName = "";
				SelectPlaceByMoveMapUtil.mLatitude = SymeZaUtil.userModel
						.getMyLatitude();
				SelectPlaceByMoveMapUtil.mLongitude = SymeZaUtil.userModel
						.getMyLongitude();
			}
		}
		SelectPlaceByMoveMapUtil.title = getResources().getString(
				R.string.select_map_title_for_rentcar);
		// The request code must match the one onActivityResult checks.
		startActivityForResult(newIntent, 120507);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is taken from the static fields whatever the resultCode, so backing out of
		// the picker applies whatever point those fields hold.
		if (requestCode == 120507) {
			this.rentcarpositionname=SelectPlaceByMoveMapUtil.placeName;
			this.rentcarpossitionedit.setText(rentcarpositionname);
			this.rentcarlatitude=SelectPlaceByMoveMapUtil.mLatitude;
			this.rentcarlongitude=SelectPlaceByMoveMapUtil.mLongitude;	
		}
	}

}
