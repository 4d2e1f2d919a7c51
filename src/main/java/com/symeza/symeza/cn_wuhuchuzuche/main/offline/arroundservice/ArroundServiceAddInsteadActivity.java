/*
 * Lets the signed-in user load, edit, submit and delete one server-side record holding a company
 * name, a remark, a map location and a phone number. Each resume, except a return from the map
 * picker, fetches the record and fills the form. The map button hands a start point to
 * SelectPlaceByMoveMapActivity through static fields of SelectPlaceByMoveMapUtil and reads the
 * picked place back from the same fields. Submit validates the form into a shared parameter map
 * before posting it. All three network tasks report to requestFinished or requestFail, and the
 * branch is chosen by the event name given to each task.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.symeza.symeza.cn_wuhuchuzuche.main.options.ShareWeiboActivity;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class ArroundServiceAddInsteadActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate {

	private EditText insteadname;
	private EditText insteadposition;
	private EditText insteadphone;
	private EditText insteadnote;
	private Button selectinmap;
	private Button insteadsubbtn;
	private Button backbtn;
	private TextView insteadtitle;
	private Button insteadclearbtn;

	/**
	 * A coordinate of exactly 0.0 means no location has been chosen, and setmapvalue rejects the
	 * form in that case.
	 */
	private double insteadlatitude = 0.0;
	private double insteadlongitude = 0.0;

	/**
	 * Set just before the map picker starts so that the next onResume skips the fetch; otherwise
	 * the fetched record would overwrite the coordinates just copied back in onActivityResult.
	 */
	private boolean isselectbackfrommap = false;

	private String alertMessage;
	/**
	 * Read from the account when the activity is constructed; a non-empty phone tag in the fetched
	 * record replaces it.
	 */
	private String phone = SymeZaUtil.userModel.getPhone();
	private String insteadName;
	private String insteadContent;

	/**
	 * Becomes true once a fetched record with a company name has been shown; it enables the delete
	 * dialog and makes the map picker start from the saved place.
	 */
	private boolean isDatereturn = false;
	/**
	 * Reused across submits, so each successful validation overwrites the same six keys.
	 */
	private Map<String, String> updatemap = new HashMap<String, String>();
	/**
	 * Place text that is not sent to the server; it is kept in SharedPreferences after a
	 * successful update and restored on fetch.
	 */
	private String positionname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.arround_service_add_instead_view);

		insteadtitle = (TextView) this.findViewById(R.id.header_item_title_text);
		insteadtitle.setText(R.string.arround_service_instead_add_button);

		backbtn = (Button) this.findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);

		insteadclearbtn = (Button) this.findViewById(R.id.header_item_right_btn);
		insteadclearbtn
				.setText(R.string.offline_carpool_setting_clear_sub);
		insteadclearbtn.setOnClickListener(this);
		insteadclearbtn.setOnTouchListener(this);
		
		insteadname = (EditText) this
				.findViewById(R.id.arround_service_add_instead_view_name);
		insteadposition = (EditText) this
				.findViewById(R.id.arround_service_add_instead_view_position);
		insteadphone = (EditText) this
				.findViewById(R.id.arround_service_add_instead_view_phone);
		insteadnote = (EditText) this
				.findViewById(R.id.arround_service_add_instead_view_note);

		selectinmap = (Button) this
				.findViewById(R.id.arround_service_add_instead_view_select_im_map);
		selectinmap.setOnClickListener(this);

		insteadsubbtn = (Button) this
				.findViewById(R.id.arround_service_add_instead_view_sub);
		insteadsubbtn.setOnClickListener(this);
		insteadsubbtn.setOnTouchListener(this);
		insteadsubbtn.setText(R.string.submit);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so skipping here keeps the picked place; the flag
		// is cleared so later resumes fetch again.
		if(!isselectbackfrommap)
		{
			sendgetinsteadrequest();
		}
		isselectbackfrommap=false;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {
				finish();
			} else if(insteadclearbtn==b)
			{
				// With no fetched record there is nothing to delete, so the button does nothing.
				if(isDatereturn)
				{
					new AlertDialog.Builder(this)
					.setMessage(
							R.string.offline_carpool_setting_clear_verify)
					.setTitle(R.string.prompt)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									senddeleteinsteadrequest();
								}
							})
					.setNegativeButton(R.string.cancle, null).show();
				}
			}
			else if (insteadsubbtn == b) {
				sendupdateinsteadrequest();
			} else if (selectinmap == b) {
				getposition();
			}
		}
	}

	/**
	 * Posts only the account key; the DeleteInsteadInfoTask branch of requestFinished closes the
	 * screen on success.
	 */
	private void senddeleteinsteadrequest()
	{
		showProgressDialogWithMessage(R.string.prompt,
					R.string.arround_service_instead_delete_mes);
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/deleteServeDrive.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		DeleteInsteadInfoTask task = new DeleteInsteadInfoTask(url,
				map, "DeleteInsteadInfoTask", false);
		task.delegate = this;
    	task.execute("");
	}
	
	/**
	 * The progress dialog is shown only after validation passes; on failure the message chosen by
	 * setmapvalue is shown instead.
	 */
	private void sendupdateinsteadrequest() {
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/addServeDrive.do");
		if (setmapvalue()) {
			showProgressDialogWithMessage(R.string.prompt,
					R.string.arround_service_instead_update_mes);
			UpdateInsteadInfoTask task = new UpdateInsteadInfoTask(url,
					updatemap, "UpdateInsteadInfoTask");
			task.delegate = this;
			task.execute("");
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.prompt)
					.setMessage(alertMessage)
					.setPositiveButton(R.string.confirm, null).show();
		}
	}

	/**
	 * Checks run in a fixed order and the first failure sets alertMessage. For example, name
	 * "Taxi", latitude 0.0 and an empty note gives the position error, because the name is
	 * present. Next come the 20-character name limit, the phone pattern for a non-empty phone and
	 * the 40-character note limit. Only when every check passes are updatemap and positionname
	 * filled and true returned.
	 */
	private boolean setmapvalue() {
		boolean ischecked = false;
		if (insteadname.getText().toString().trim().equals("")
				|| insteadlatitude == 0.0 || insteadlongitude == 0.0
				|| insteadnote.getText().toString().trim().equals("")) {
			if (!insteadname.getText().toString().trim().equals("")) {
				if (insteadlatitude == 0.0 || insteadlongitude == 0.0) {
					alertMessage = getResources().getString(
							R.string.arround_service_instead_position_error);
				} else {
					if (insteadnote.getText().toString().trim().equals("")) {
						alertMessage = getResources().getString(
								R.string.arround_service_instead_note_error);
					}
				}
			} else {
				alertMessage = getResources().getString(
						R.string.arround_service_instead_name_error);
			}
		} else if(insteadname.getText().toString().trim().length()>20)
		{
			alertMessage=getResources().getString(
					R.string.arround_name_limit);
		}
		else {
			Pattern pattern = Pattern
					.compile("^1[0-9]{10}||[0-9]{11}||[0-9]{12}$");
			Matcher matcher = pattern.matcher(insteadphone.getText().toString()
					.trim());
			// An empty phone skips the pattern check here and falls back to the account phone
			// below.
			if (!matcher.matches()
					&& !StringUtil.isEmpty(insteadphone.getText().toString()
							.trim())) {
				alertMessage = getResources().getString(
						R.string.arround_phone_error);
			} else if( insteadnote.getText().toString().trim().length() > 40)
			{
				alertMessage=getResources().getString(
						R.string.arround_word_limit);
			}
			else {
				ischecked = true;
				// Kept so that the share text built after a successful update uses the submitted
				// note.
				insteadContent=insteadnote.getText().toString().trim();
				updatemap.put("key", SymeZaUtil.userModel.getKey());
				updatemap.put("companyName", insteadname.getText().toString()
						.trim());
				updatemap.put("remark", insteadnote.getText().toString().trim());
				updatemap.put("latitude", String.valueOf(insteadlatitude));
				updatemap.put("longitude", String.valueOf(insteadlongitude));
				positionname=insteadposition.getText().toString().trim();
				// An empty phone field falls back to the account's phone number
				if (StringUtil.isEmpty(insteadphone.getText().toString().trim())) {
					updatemap.put("phone", SymeZaUtil.userModel.getPhone());
				} else {
					updatemap
							.put("phone", insteadphone.getText().toString()
									.trim());
				}
			}
		}
		return ischecked;
	}

	/**
	 * The task is constructed with the event name that requestFinished compares against.
	 */
	private void sendgetinsteadrequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.arround_service_instead_get_mes);
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/showServeDriveInfo.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		GetUserInsteadInfoTask task = new GetUserInsteadInfoTask(url,
				map, "GetUserInsteadInfoTask", false);
		task.delegate = this;
    	task.execute("");
	}

	/**
	 * Seeds the picker's static fields: the saved place when a record was fetched, otherwise the
	 * device's own position with an empty name. When userModel is null the fields keep whatever
	 * they last held.
	 */
	private void getposition()
	{
		isselectbackfrommap=true;
		Intent mIntent = new Intent(this.getApplicationContext(),
				SelectPlaceByMoveMapActivity.class);
		mIntent.putExtra("type", this.TAG);
		if (SymeZaUtil.userModel != null) {
			if(isDatereturn)
			{
				SelectPlaceByMoveMapUtil.placeName = positionname;
				SelectPlaceByMoveMapUtil.mLatitude = insteadlatitude;
				SelectPlaceByMoveMapUtil.mLongitude = insteadlongitude;
			}
			else
			{
				SelectPlaceByMoveMapUtil.placeName = "";
				SelectPlaceByMoveMapUtil.mLatitude = SymeZaUtil.userModel
						.getMyLatitude();
				SelectPlaceByMoveMapUtil.mLongitude = SymeZaUtil.userModel
						.getMyLongitude();
			}
		}
		SelectPlaceByMoveMapUtil.title=this.getResources().getString(R.string.select_map_title_for_instead);
		// The same request code is checked in onActivityResult.
		this.startActivityForResult(mIntent, 120507);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any return under this code copies the picker's static
		// fields back into the form.
		if (requestCode == 120507) {

			insteadposition
					.setText(SelectPlaceByMoveMapUtil.placeName);
			insteadlatitude = SelectPlaceByMoveMapUtil.mLatitude;
			insteadlongitude = SelectPlaceByMoveMapUtil.mLongitude;
		}
	}
	
	/**
	 * Called for every task; the progress dialog is hidden first whichever request finished.
	 */
	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if (requestEvent.equals("GetUserInsteadInfoTask")) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "my instead info :" + result);
			}
			XmlPullParser parser = Xml.newPullParser();
			boolean isInPush = false;
			boolean error = false;
			// Parse failures are caught and logged below, and the fields set before the failure
			// are kept.
			try {
				parser.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8");

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT && !error) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						// After the root tag, each start tag's text is read with nextText and
						// matched by tag name; unknown tags are read and ignored.
						if (isInPush) {
							String value = parser.nextText();
							if ("companyName".equals(tagName)) {
								if (!StringUtil.isEmpty(value)) {
									insteadName = value;
								}
								else
								{
									// An empty companyName hides the clear button right away, and
									// the check after parsing hides it as well.
									insteadclearbtn.setVisibility(Button.INVISIBLE);
								}
							}  else if ("remark".equals(tagName)) {
								if (!StringUtil.isEmpty(value)) {
									insteadContent = value;
								}

							} else if ("latitude".equals(tagName)) {
								if (!StringUtil.isEmpty(value)) {
									try {
										insteadlatitude = Double
												.valueOf(value);
									} catch (Exception e) {
										insteadlatitude = SymeZaUtil.userModel
												.getMyLatitude();
									}
								}
							} else if ("longitude".equals(tagName)) {
								if (!StringUtil.isEmpty(value)) {
									try {
										insteadlongitude = Double
												.valueOf(value);
									} catch (Exception e) {
										insteadlongitude = SymeZaUtil.userModel
												.getMyLongitude();
									}
								}
							} else if ("phone".equals(tagName)) {
								if (!StringUtil.isEmpty(value)) {
									phone = value;
								}
							}
						} else {
							// The first tag must be the ServeDrive root
							if ("ServeDrive".equals(parser.getName())) {
								isInPush = true;
							} else {
								// Setting error ends the while loop, so a response whose first tag
								// is not ServeDrive changes nothing.
								error = true;
							}
						}
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception ex) {
				Log.e(TAG, "info error", ex);
			}
			// A missing company name is treated as there being no record: the form stays as it is
			// and deletion stays disabled.
			if(StringUtil.isEmpty(insteadName))
			{
				insteadclearbtn.setVisibility(Button.INVISIBLE);
			}
			else
			{
				insteadclearbtn.setVisibility(Button.VISIBLE);
				isDatereturn=true;
				insteadname.setText(insteadName);
				insteadnote.setText(insteadContent);
				insteadphone.setText(phone);
				try {
					// The parsed tags carry no place name, so the position text comes from the
					// value saved after the last successful update on this device.
					SharedPreferences shareddata = this.getSharedPreferences(
							"arroundserviceparkinginsteadnamefile",
							MODE_PRIVATE);
					positionname=shareddata.getString("arroundserviceinsteadname",
							"");
					insteadposition.setText(positionname);
				} catch (Exception e) {
					Log.e(TAG, "sp getstring");
				}
			}
		} else if (requestEvent.equals("UpdateInsteadInfoTask")) {
			// Success is judged by finding the text global.success in the raw response, not by
			// parsing it.
			if (result.indexOf("global.success") > 0) {

				insteadclearbtn.setVisibility(Button.VISIBLE);
				try {
					SharedPreferences shareddata = this.getSharedPreferences(
							"arroundserviceparkinginsteadnamefile",
							MODE_PRIVATE);
					SharedPreferences.Editor ed = shareddata.edit();
					// Stores the place text so a later fetch can show it next to the server's
					// coordinates.
					ed.putString("arroundserviceinsteadname",
							positionname);
					ed.commit();
				} catch (Exception e) {
					Log.e(TAG, "sp edit putstring");
				}
				// Decides whether to offer sharing; every path through it finishes this activity.
				showSendWeiboDialog();
			}
			 else {
			 showTimeoutOrSystemError();
			 }
		} else if (requestEvent.equals("DeleteInsteadInfoTask")) {
			// A successful delete closes the screen, so the form is not cleared in place.
			if (result.indexOf("global.success") > 0) {
				finish();
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	/**
	 * With an empty sync status, a counter in SharedPreferences limits the share prompt. The
	 * counter is read before it is changed: the first success reads "" and stores "1", the second
	 * reads "1" and stores "2", and both show the dialog. From the third success on it reads "2"
	 * and simply finishes. A sync status of "0" finishes without asking, and any other value opens
	 * the share screen directly.
	 */
	private void showSendWeiboDialog() {
		if (StringUtil.isEmpty(SymeZaUtil.userModel.getSyncStatus())) {
			String times = "";
			try {
				SharedPreferences shareddata = this.getSharedPreferences(
						"weibotipalertfile", MODE_PRIVATE);
				times = shareddata.getString(
						"weibotipalerttimes", "");
				SharedPreferences.Editor ed = shareddata.edit();
				// The counter stops at "2"; a stored "2" is left unchanged.
				if (StringUtil.isEmpty(times)) {
					ed.putString("weibotipalerttimes", "1");
				} else {
					if ("1".equals(times)) {
						ed.putString("weibotipalerttimes", "2");
					}
				}
				ed.commit();
			} catch (Exception e) {

			}

			if ("2".equals(times)) {
				finish();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.weibo_if_send_mes)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												getApplicationContext(),
												ShareWeiboActivity.class);
										// The share text is the format resource filled with
										// insteadContent, the note saved by setmapvalue or loaded
										// by the fetch.
										intent.putExtra(
												"WEIBO_TEXT",
												String.format(
														ArroundServiceAddInsteadActivity.this
																.getResources()
																.getString(
																		R.string.weibo_share_for_arround_parking),
														insteadContent));
										// Finishing before startActivity drops this form from the
										// back stack, so going back from the share screen does not
										// return here.
										finish();
										startActivity(intent);
									}
								})
						.setNegativeButton(R.string.cancle,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();
			}
		} else {
			if ("0".equals(SymeZaUtil.userModel.getSyncStatus())) {
				finish();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						ShareWeiboActivity.class);
				intent.putExtra("WEIBO_TEXT",
						String.format(getResources().getString(
								R.string.weibo_share_for_arround_parking),
								insteadContent));
				finish();
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

	/**
	 * These accessors expose the view fields and coordinates directly; a replaced view is not
	 * wired to this activity's click listener.
	 */
	public EditText getInsteadname() {
		return insteadname;
	}

	public void setInsteadname(EditText insteadname) {
		this.insteadname = insteadname;
	}

	public EditText getInsteadposition() {
		return insteadposition;
	}

	public void setInsteadposition(EditText insteadposition) {
		this.insteadposition = insteadposition;
	}

	public double getInsteadlatitude() {
		return insteadlatitude;
	}

	public void setInsteadlatitude(double insteadlatitude) {
		this.insteadlatitude = insteadlatitude;
	}

	public double getInsteadlongitude() {
		return insteadlongitude;
	}

	public void setInsteadlongitude(double insteadlongitude) {
		this.insteadlongitude = insteadlongitude;
	}

	public EditText getInsteadphone() {
		return insteadphone;
	}

	public void setInsteadphone(EditText insteadphone) {
		this.insteadphone = insteadphone;
	}

	public EditText getInsteadnote() {
		return insteadnote;
	}

	public void setInsteadnote(EditText insteadnote) {
		this.insteadnote = insteadnote;
	}

	public Button getSelectinmap() {
		return selectinmap;
	}

	public void setSelectinmap(Button selectinmap) {
		this.selectinmap = selectinmap;
	}

	public Button getInsteadsubbtn() {
		return insteadsubbtn;
	}

	public void setInsteadsubbtn(Button insteadsubbtn) {
		this.insteadsubbtn = insteadsubbtn;
	}

	public Button getBackbtn() {
		return backbtn;
	}

	public void setBackbtn(Button backbtn) {
		this.backbtn = backbtn;
	}

	public TextView getInsteadtitle() {
		return insteadtitle;
	}

	public void setInsteadtitle(TextView insteadtitle) {
		this.insteadtitle = insteadtitle;
	}

	public Button getInsteadclearbtn() {
		return insteadclearbtn;
	}

	public void setInsteadclearbtn(Button insteadclearbtn) {
		this.insteadclearbtn = insteadclearbtn;
	}

}
