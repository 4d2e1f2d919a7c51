/*
 * Shows one screen where the user loads, edits, saves or deletes their single parking space on the
 * server. Each time the screen resumes it fetches the saved space, unless it is returning from the
 * map picker. A map picker supplies the coordinates, and the two screens swap the place name and
 * coordinates through static fields of SelectPlaceByMoveMapUtil. Submitting checks the form and
 * posts it. On success the place name is kept only in local SharedPreferences, and the user may be
 * sent on to a Weibo share screen. All three server calls report back to requestFinished or
 * requestFail, which pick the branch by the event name given to each task.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.xmlpull.v1.XmlPullParser;

public class ArroundServiceAddParkingActivity extends BaseActivity
		implements OnClickListener, HttpRequestDelegate {
	private EditText parkingname;
	private EditText parkingposition;
	private EditText parkingnote;
	private Button parkingclearbtn, parkingsubbtn;
	private Button backbtn;
	private Button selectinmap;
	private TextView parkingtitle;

	/**
	 * Zero means no location chosen yet, and setmapvalue rejects a zero value, so a coordinate of
	 * exactly 0 also counts as missing.
	 */
	private double parkinglatitude = 0;
	private double parkinglongitude = 0;

	private String parkingName;
	private String parkingContent;
	/**
	 * Set on every path where setmapvalue returns false, so the alert in sendupdateparkingrequest
	 * always has a message.
	 */
	private String alertMessage;
	/**
	 * The typed place name is never put in updatemap. It is kept in the
	 * "arroundserviceparkinginsteadnamefile" preferences after a successful save and read back
	 * after a fetch.
	 */
	private String positionname;

	/**
	 * isselectbackfrommap is set just before the map picker opens, so the next onResume skips the
	 * refetch. isDatereturn becomes true once a saved space has been loaded, and it turns on the
	 * delete flow and the saved-place prefill for the picker.
	 */
	private boolean isselectbackfrommap = false;
	private boolean isDatereturn = false;

	/**
	 * The map is kept between submits; each successful check overwrites the same five keys.
	 */
	private Map<String, String> updatemap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arround_service_add_parking_view);
		parkingtitle = (TextView) findViewById(R.id.header_item_title_text);
		parkingtitle.setText(R.string.arround_service_parking_add_button);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		parkingclearbtn = (Button) findViewById(R.id.header_item_right_btn);
		parkingclearbtn.setText(R.string.offline_carpool_setting_clear_sub);
		parkingclearbtn.setOnClickListener(this);
		parkingclearbtn.setOnTouchListener(this);
		parkingname = (EditText) findViewById(R.id.arround_service_add_parking_view_name);
		parkingposition = (EditText) findViewById(R.id.arround_service_add_parking_view_position);
		parkingnote = (EditText) findViewById(R.id.arround_service_add_parking_view_note);
		selectinmap = (Button) findViewById(R.id.arround_service_add_parking_view_select_im_map);
		selectinmap.setOnClickListener(this);
		parkingsubbtn = (Button) findViewById(R.id.arround_service_add_parking_view_sub);
		parkingsubbtn.setOnClickListener(this);
		parkingsubbtn.setOnTouchListener(this);
		parkingsubbtn.setText(R.string.submit);
	}

	/**
	 * Android delivers onActivityResult before onResume, so the picked coordinates are already
	 * stored here. A refetch would replace them with the server's values. The flag is cleared so
	 * that later resumes fetch again.
	 */
	protected void onResume() {
		super.onResume();
		if (!isselectbackfrommap) {
			sendgetparkingrequest();
		}
		isselectbackfrommap = false;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {
				finish();
			} else if (parkingclearbtn == b) {
				// Clearing only makes sense for a space that came back from the server; otherwise
				// the button does nothing.
				if (isDatereturn) {
					new AlertDialog.Builder(this)
							.setMessage(
									R.string.offline_carpool_setting_clear_verify)
							.setTitle(R.string.prompt)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Deletion runs only after the user confirms; the
											// cancel button just dismisses the dialog.
											senddeleteparkingrequest();
										}
									}).setNegativeButton(R.string.cancle, null)
							.show();
				}
			} else if (parkingsubbtn == b) {
				sendupdateparkingrequest();
			} else if (selectinmap == b) {
				getposition();
			}
		}
	}

	/**
	 * Only the user key is sent, since each user has at most this one space. A success reply
	 * closes the screen in requestFinished.
	 */
	private void senddeleteparkingrequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.arround_service_parking_delete_mes);
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/deleteParkingSpace.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		DeleteParkingInfoTask task = new DeleteParkingInfoTask(url, map,
				"DeleteParkingInfoTask", false);
		task.delegate = this;
		task.execute("");
	}

	private void sendupdateparkingrequest() {
		String url = SymeZaUtil.getFullUrl("/mobileapp/addParkingSpace.do");
		// On success setmapvalue has filled updatemap; on failure it has set alertMessage, which
		// is shown instead of sending.
		if (setmapvalue()) {
			showProgressDialogWithMessage(R.string.prompt,
					R.string.arround_service_parking_update_mes);
			UpdateParkingInfoTask task = new UpdateParkingInfoTask(url,
					updatemap, "UpdateParkingInfoTask");
			task.delegate = this;
			task.execute("");
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.prompt)
					.setMessage(alertMessage)
					.setPositiveButton(R.string.confirm, null).show();
		}
	}

	/**
	 * Checks the trimmed name, the note and both coordinates. The name must be non-empty and at
	 * most 20 characters, the note non-empty and at most 40, and both coordinates non-zero.
	 * Example: name "Lot A", note "near gate", latitude 31.3, longitude 0 fails the outer test.
	 * The name is non-empty, so it takes the second branch, and longitude 0 picks the position
	 * error.
	 */
	private boolean setmapvalue() {
		boolean isright = false;
		if (!parkingname.getText().toString().trim().equals("")
				&& parkinglatitude != 0 && parkinglongitude != 0
				&& !parkingnote.getText().toString().trim().equals("")) {
			// The length limits are tested only once every field is present, so a missing field is
			// reported before an over-long one.
			if (parkingname.getText().toString().trim().length() > 20) {
				alertMessage = this.getResources().getString(
						R.string.arround_name_limit);
			} else if (parkingnote.getText().toString().trim().length() > 40) {
				alertMessage = this.getResources().getString(
						R.string.arround_word_limit);
			} else {
				// Kept for the Weibo share text that is built after a successful save.
				parkingContent = parkingnote.getText().toString().trim();
				updatemap.put("key",
						SymeZaUtil.userModel.getKey());
				updatemap.put("parkingSpaceName", parkingname
						.getText().toString().trim());
				updatemap.put("remark", parkingnote.getText()
						.toString().trim());
				updatemap.put("latitude",
						String.valueOf(parkinglatitude));
				updatemap.put("longitude",
						String.valueOf(parkinglongitude));
				isright = true;
				positionname = parkingposition.getText().toString().trim();
			}
		} else if (!parkingname.getText().toString().trim().equals("")) {
			if (parkinglatitude == 0 || parkinglongitude == 0) {
				alertMessage = this.getResources().getString(
						R.string.arround_service_parking_position_error);
			} else if (parkingnote.getText().toString().trim().equals("")) {
				alertMessage = this.getResources().getString(
						R.string.arround_service_parking_note_error);
			}
		} else {
			alertMessage = this.getResources().getString(
					R.string.arround_service_parking_name_error);
		}
		return isright;
	}

	private void sendgetparkingrequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.arround_service_parking_get_mes);
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/showParkingSpaceInfo.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		GetUserParkingInfoTask task = new GetUserParkingInfoTask(url, map,
				"GetUserParkingInfoTask", false);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * Prefills the picker's shared fields. A loaded space starts the picker at its saved place;
	 * otherwise it starts at the user's current position with an empty name. If userModel is null
	 * the fields keep whatever they held before.
	 */
	private void getposition() {
		isselectbackfrommap = true;
		Intent intent = new Intent(getApplicationContext(),
				SelectPlaceByMoveMapActivity.class);
		intent.putExtra("type", TAG);
		if (SymeZaUtil.userModel != null) {
			if (isDatereturn) {
				SelectPlaceByMoveMapUtil.placeName = positionname;
				SelectPlaceByMoveMapUtil.mLatitude = parkinglatitude;
				SelectPlaceByMoveMapUtil.mLongitude = parkinglongitude;
			} else {
				SelectPlaceByMoveMapUtil.placeName = "";
				SelectPlaceByMoveMapUtil.mLatitude = SymeZaUtil.userModel
						.getMyLatitude();
				SelectPlaceByMoveMapUtil.mLongitude = SymeZaUtil.userModel
						.getMyLongitude();
			}
		}
		SelectPlaceByMoveMapUtil.title = this.getResources().getString(
				R.string.select_map_title_for_parking);
		// The request code must match the one tested in onActivityResult.
		startActivityForResult(intent, 120507);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result comes from the shared static fields, not from the Intent, and resultCode is
		// not looked at.
		if (requestCode == 120507) {
			parkingposition.setText(SelectPlaceByMoveMapUtil.placeName);
			parkinglatitude = SelectPlaceByMoveMapUtil.mLatitude;
			parkinglongitude = SelectPlaceByMoveMapUtil.mLongitude;
		}
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		// Parses a response whose first element must be ParkingSpace. Any other first element
		// stops the loop with nothing read. Each later start tag's text is read with nextText and
		// mapped to a field by its tag name.
		if (requestEvent.equals("GetUserParkingInfoTask")) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "my parking info :" + result);
			}
			XmlPullParser xmlP = Xml.newPullParser();
			try {
				boolean isError = false;
				boolean isStart = false;
				xmlP.setInput(new ByteArrayInputStream(result.getBytes()),
						"UTF-8");
				int eventType = xmlP.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT && !isError) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String startTag = xmlP.getName();
						String text = null;
						if (!isStart) {
							if ("ParkingSpace"
									.equals(xmlP.getName())) {
								isStart = true;
							} else {
								isError = true;
							}
							break;
						}
						// Only reached for tags after the root element.
						text = xmlP.nextText();
						if ("parkingSpaceName".equals(startTag)) {
							if (!StringUtil.isEmpty(text)) {
								parkingName = text;
							} else {
								// An empty name hides the clear button at once; the check after
								// the loop decides the final state again.
								parkingclearbtn.setVisibility(View.INVISIBLE);
							}
						} else if ("remark".equals(startTag)) {
							if (!StringUtil.isEmpty(text)) {
								parkingContent = text;
							}
						} else if ("latitude".equals(startTag)) {
							if (!StringUtil.isEmpty(text)) {
								try {
									// If the text can't be parsed, the user's current latitude is
									// used instead; the longitude below works the same way.
									parkinglatitude = Double.valueOf(text);
								} catch (Exception e) {
									parkinglatitude = SymeZaUtil.userModel
											.getMyLatitude();
								}
							}
						} else if ("longitude".equals(startTag)) {
							if (!StringUtil.isEmpty(text)) {
								try {
									parkinglongitude = Double.valueOf(text);
								} catch (Exception e) {
									parkinglongitude = SymeZaUtil.userModel
											.getMyLongitude();
								}
							}
						} else if ("serveDriveID".equals(startTag)) {
							if (!StringUtil.isEmpty(text)) {
							}
						} else if ("phone"
								.equals(startTag)) {
							if (!StringUtil.isEmpty(text)) {
							}
						}
						break;
					}
					eventType = xmlP.next();
				}
			} catch (Exception e) {
				Log.e(TAG, "info error", e);
			}
			// parkingName is never reset before a fetch, so a name loaded by an earlier fetch
			// still counts here.
			if (StringUtil.isEmpty(parkingName)) {
				parkingclearbtn.setVisibility(View.INVISIBLE);
			} else {
				parkingclearbtn.setVisibility(View.VISIBLE);
				isDatereturn = true;
				parkingname.setText(parkingName);
				parkingnote.setText(parkingContent);
				try {
					// The server reply carries no place name, so the name saved locally after the
					// last successful submit is shown.
					SharedPreferences sp = this.getSharedPreferences(
							"arroundserviceparkinginsteadnamefile",
							Activity.MODE_PRIVATE);
					positionname = sp.getString("arroundserviceparkingname", "");
					parkingposition.setText(positionname);
				} catch (Exception e) {
					Log.e(TAG, "sp getstring");
				}
			}
		} else if (requestEvent.equals("UpdateParkingInfoTask")) {
			// The reply counts as success only when the marker is found after its first character.
			if (result
					.indexOf("global.success") > 0) {
				parkingclearbtn.setVisibility(View.VISIBLE);
				try {
					SharedPreferences sp = this.getSharedPreferences(
							"arroundserviceparkinginsteadnamefile",
							Activity.MODE_PRIVATE);
					Editor edit = sp.edit();
					// Stores the place name captured by setmapvalue for this submit, so the next
					// fetch can show it.
					edit.putString("arroundserviceparkingname", positionname);
					edit.commit();
				} catch (Exception e) {
					Log.e(TAG, "sp edit putstring");
				}
				showSendWeiboDialog();
			} else {
				showTimeoutOrSystemError();
			}
		} else if (requestEvent.equals("DeleteParkingInfoTask")) {
			if (result
					.indexOf("global.success") > 0) {
				finish();
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	/**
	 * Chooses what happens after a save from the user's sync status. An empty status may ask about
	 * sharing, "0" just closes, and any other value opens the share screen directly. Every path
	 * finishes this activity.
	 */
	private void showSendWeiboDialog() {
		if (StringUtil.isEmpty(SymeZaUtil.userModel.getSyncStatus())) {
			String times = "";
			try {
				SharedPreferences sp = this.getSharedPreferences(
						"weibotipalertfile", Activity.MODE_PRIVATE);
				times = sp.getString("weibotipalerttimes", "");
				Editor ed = sp.edit();
				// A counter in preferences limits the prompt to the first two successful saves.
				// With "" it stores "1" and shows the prompt; with "1" it stores "2" and shows it;
				// with "2" nothing changes and the screen closes. times holds the value read
				// before the write.
				if (StringUtil.isEmpty(times)) {
					ed.putString("weibotipalerttimes", "1");
				} else if ("1".equals(times)) {
					ed.putString("weibotipalerttimes", "2");
				}
				ed.commit();
			} catch (Exception e) {

			}
			// If reading the preferences fails, times stays empty and the prompt is still shown.
			if (!"2".equals(times)) {
				Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.prompt);
				dialog.setMessage(R.string.weibo_if_send_mes);
				dialog.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										getApplicationContext(),
										ShareWeiboActivity.class);
								// The share text fills the format string with parkingContent,
								// which comes from the submitted note.
								intent.putExtra(
										"WEIBO_TEXT",
										String.format(
												getResources()
														.getString(
																R.string.weibo_share_for_arround_parking),
												parkingContent));
								finish();
								startActivity(intent);
							}
						});
				dialog.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				dialog.create().show();
			} else {
				finish();
			}
		} else if ("0".equals(SymeZaUtil.userModel.getSyncStatus())) {
			finish();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					ShareWeiboActivity.class);
			intent.putExtra("WEIBO_TEXT", String.format(
					getResources().getString(
							R.string.weibo_share_for_arround_parking),
					parkingContent));
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Any failed request, whether get, update or delete, gets the same handling.
	 */
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

	/**
	 * These accessors only read or replace the field references. A view set here has none of the
	 * listeners added in onCreate.
	 */
	public EditText getparkingname() {
		return parkingname;
	}

	public void setparkingname(EditText parkingname) {
		this.parkingname = parkingname;
	}

	public EditText getparkingposition() {
		return parkingposition;
	}

	public void setparkingposition(EditText parkingposition) {
		this.parkingposition = parkingposition;
	}

	public double getparkinglatitude() {
		return parkinglatitude;
	}

	/**
	 * A value of 0 set here is treated as no location by setmapvalue.
	 */
	public void setparkinglatitude(double parkinglatitude) {
		this.parkinglatitude = parkinglatitude;
	}

	public double getparkinglongitude() {
		return parkinglongitude;
	}

	public void setparkinglongitude(double parkinglongitude) {
		this.parkinglongitude = parkinglongitude;
	}

	public EditText getparkingnote() {
		return parkingnote;
	}

	public void setparkingnote(EditText parkingnote) {
		this.parkingnote = parkingnote;
	}

	public Button getSelectinmap() {
		return selectinmap;
	}

	public void setSelectinmap(Button selectinmap) {
		this.selectinmap = selectinmap;
	}

	public Button getparkingsubbtn() {
		return parkingsubbtn;
	}

	public void setparkingsubbtn(Button parkingsubbtn) {
		this.parkingsubbtn = parkingsubbtn;
	}

	public Button getBackbtn() {
		return backbtn;
	}

	public void setBackbtn(Button backbtn) {
		this.backbtn = backbtn;
	}

	public TextView getparkingtitle() {
		return parkingtitle;
	}

	public void setparkingtitle(TextView parkingtitle) {
		this.parkingtitle = parkingtitle;
	}

	public Button getparkingclearbtn() {
		return parkingclearbtn;
	}

	public void setparkingclearbtn(Button parkingclearbtn) {
		this.parkingclearbtn = parkingclearbtn;
	}

}
