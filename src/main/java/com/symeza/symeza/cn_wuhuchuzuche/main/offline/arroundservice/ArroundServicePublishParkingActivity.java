/*
 * Shows, publishes and deletes the user's single parking-space record on the server. The first
 * time the screen is created, it fetches the record with an HTTP GET, parses the XML reply into
 * static fields and fills the name, remark and location views. Later instances reuse those static
 * fields instead of fetching again. Picking a location goes through SelectPointActivity, and the
 * picked point is held in the temp coordinates, which submit sends as a form post. Each network
 * task dismisses the shared progress dialog and sends the user to SymeZa when LoginUtil says the
 * reply is not logged in.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPointActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPointResult;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ArroundServicePublishParkingActivity extends Activity  implements View.OnClickListener, View.OnTouchListener{

private static final String TAG = "ArroundServicePublishParkingActivity";
	
	/**
	 * Static, so it outlives any one instance of this screen. It is set true after a fetch that
	 * returns a parkingSpaceID, or after a successful submit, and then onCreate skips the fetch.
	 */
	private static boolean isDataGot = false;
	
	/**
	 * These four values are the last ones confirmed by the server, through the fetch or a
	 * successful submit. onCreate shows them when isDataGot is true.
	 */
	private static String parkingName;
	private static String parkingContent;
	private static double longitude = 0.0;
	private static double latitude = 0.0;
	/**
	 * This is the point being edited and not yet saved. The pair (0.0, 0.0) means no point has
	 * been chosen, both in onClick and in submitInfo.
	 */
	private static double tempLongitude = 0.0;
	private static double tempLatitude = 0.0;
	private static String parkingSpaceID;
	private static String tempParkingName;
	
	/**
	 * Built on the UI thread in submitInfo and read by UpdateInfoTask on its background thread.
	 */
	private Map<String, String> params;
	private TextView messageLabel;
	private Button backBtn;
	private Button deleteBtn;
	
	private Button locationBtn;
	private Button submitBtn;
	
	private EditText nameEditView;
	private EditText contentEditView;
	/**
	 * One dialog is shared by all three tasks, and each onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.setContentView(R.layout.arround_service_publish_parking_view);
		backBtn = (Button)findViewById(R.id.header_item_left_btn);
		backBtn.setOnClickListener(this);
		deleteBtn = (Button)findViewById(R.id.header_item_right_btn);
		messageLabel = (TextView)findViewById(R.id.arround_service_publish_parking_message_label);
		progressDialog = new ProgressDialog(this);
		
		deleteBtn.setOnClickListener(this);
		deleteBtn.setOnTouchListener(this);
		
		deleteBtn.setVisibility(View.VISIBLE);
		deleteBtn.setText(R.string.delete);
		
		locationBtn = (Button)findViewById(R.id.arround_service_publish_parking_map_btn);
		locationBtn.setOnClickListener(this);
		
		submitBtn = (Button)findViewById(R.id.arround_service_publish_parking_save_btn);
		submitBtn.setOnClickListener(this);
		
		nameEditView = (EditText) findViewById(R.id.arround_service_publish_parking_name);
		contentEditView = (EditText) findViewById(R.id.arround_service_publish_parking_content);

		if (!isDataGot) {
			GetInfoTask getInfoTask = new GetInfoTask();
			getInfoTask.execute("");
			progressDialog.setTitle("");
			progressDialog.setMessage(getResources().getString(R.string.progressing));
			progressDialog.show();
		} else {
			nameEditView.setText(parkingName);
			contentEditView.setText(parkingContent);
			// The format uses the default locale with six decimals, so latitude 31.3 and longitude
			// 118.4 give "31.300000, 118.400000".
			locationBtn.setText(String.format("%f, %f", latitude, longitude));
			
		}
	}
	
	/**
	 * Handles only an OK result from the point picker, which passes its values back through static
	 * SelectPointResult fields. The picked address name, or an empty string, replaces whatever the
	 * user had typed as the name.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SelectPointActivity.SELECT_POINT_REQUEST && resultCode == Activity.RESULT_OK) {
			tempLatitude = SelectPointResult.latitude;
			tempLongitude = SelectPointResult.longitude;
			if (!StringUtil.isEmpty(SelectPointResult.addName)) {
				tempParkingName = SelectPointResult.addName;
			} else {
				tempParkingName = "";
			}
			
			nameEditView.setText(tempParkingName);
			
			locationBtn.setText(String.format("%f, %f", tempLatitude, tempLongitude));
		}
	}

	/**
	 * Returns false so the touch is not consumed and the delete button's click still fires.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	public void onClick(View v) {

		if (backBtn == v) {
			finish();
			return;
		}
		
		if (v == deleteBtn) {
			showDeleteConfirmDialog();
		} else if (locationBtn == v) {
			// With no point chosen yet, the picker opens at the user's current position. Otherwise
			// it opens at the chosen point and name.
			if (tempLatitude == 0.0 && tempLongitude == 0.0) {
				SelectPointResult.latitude  = SymeZaUtil.userModel.getMyLatitude();
				SelectPointResult.longitude = SymeZaUtil.userModel.getMyLongitude();
			} else {
				SelectPointResult.latitude = tempLatitude;
				SelectPointResult.longitude = tempLongitude;
				
				tempParkingName = nameEditView.getText().toString().trim();
				SelectPointResult.addName = tempParkingName;
			}
			
			Intent intent = new Intent();
			intent.setClass(this, SelectPointActivity.class);
			startActivityForResult(intent, SelectPointActivity.SELECT_POINT_REQUEST);
		} else if (submitBtn == v) {
			this.submitInfo();
		}
	}

	
	/**
	 * Yes starts DeleteInfoTask and shows the progress dialog, and No only closes the dialog.
	 */
	public void showDeleteConfirmDialog() {

		SymeZaUtil.hiddenKeyBoard(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.join_in_confirm_title);
		builder.setMessage(R.string.arround_service_parking_confirm_tip);
		builder.setPositiveButton(R.string.yes_button_label, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						DeleteInfoTask deleteInfoTask = new DeleteInfoTask();
						deleteInfoTask.execute("");
						
						progressDialog.setMessage(getResources().getString(R.string.deleting));
						progressDialog.show();
						
					}
				});
		builder.setNegativeButton(R.string.no_button_label, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Checks name, then remark, then location, and only the first failure is shown. A name of "  "
	 * trims to empty and gives the no-name warning even when everything else is filled in. No
	 * request is sent unless all three checks pass.
	 */
	private void submitInfo() {
		messageLabel.setText("");
		if (StringUtil.isEmpty(nameEditView.getText().toString().trim())) {
			messageLabel.setText(R.string.arround_service_parking_no_name_warm);
		} else if (StringUtil.isEmpty(contentEditView.getText().toString().trim())) {
			messageLabel.setText(R.string.arround_service_parking_no_content_warm);
		} else if (tempLatitude == 0.0 && tempLongitude == 0.0) {
			messageLabel.setText(R.string.arround_service_parking_no_location_warm);
		} else {
			progressDialog.setMessage(getResources().getString(R.string.submitting));
			progressDialog.show();
			
			params = new HashMap<String, String>();
			params.put("key", SymeZaUtil.userModel.getKey());
			params.put("parkingSpaceName", nameEditView.getText().toString().trim());
			params.put("remark", contentEditView.getText().toString().trim());
			// String.valueOf does not depend on the locale, so 31.3 is sent as "31.3", unlike the
			// "%f" label text.
			params.put("latitude", String.valueOf(tempLatitude));
			params.put("longitude", String.valueOf(tempLongitude));
			
			UpdateInfoTask updateInfoTask = new UpdateInfoTask();
			updateInfoTask.execute("");
		}
	}
	
	/**
	 * Fetches the user's saved parking space and loads it into the static fields and the views.
	 */
	private class GetInfoTask  extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {

			// The one-argument URLEncoder.encode uses the platform default charset.
			String url = String.format(SymeZaUtil.appUrl + "/mobileapp/showParkingSpaceInfo.do?key=%s", URLEncoder.encode(SymeZaUtil.userModel.getKey()));

			HttpResult result = HttpProxy.sendRequestByGetMethod(url);

			// A failed request becomes an empty string, which onPostExecute treats as nothing to
			// show, with no message to the user.
			if (result.isRequestSuccess()) {
				return result.getResultString();
			} else {
				return "";
			}
		}

		protected void onPostExecute(String result) {
			
			progressDialog.dismiss();

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "my parking info :" + result);
			}
			
			if (StringUtil.isEmpty(result)) {
				return;
			}
			
			// A logged-out reply opens SymeZa and finishes this screen.
			boolean isLogined = LoginUtil.isLogined(result);
			if (!isLogined) {
				startSymeZa();
				return;
			}

			try {
				 XmlPullParser parser = Xml.newPullParser();
				 parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
				 
				 boolean hasError = false;
				 
				 boolean isStartRschedule = false;
				 
				 int event = parser.getEventType();

				 // The first start tag must be ParkingSpace, or hasError ends the loop. Every
				 // later start tag is read as a leaf element through nextText. If nextText or the
				 // parser throws, the outer catch ends parsing and keeps the fields already set.
				 while (event != XmlPullParser.END_DOCUMENT && !hasError) {
					 
					 switch (event) {
						 case XmlPullParser.START_DOCUMENT:
							 break;
						 case XmlPullParser.START_TAG:
							 
							 String tagName = parser.getName();
							
							 if (!isStartRschedule) {
								 if ("ParkingSpace" .equals(parser.getName())) {
									 isStartRschedule = true;
								 } else {
									 hasError = true;
								 }
								 break;
							 }
							
							 String nodeText = parser.nextText();
							 
							 if ("parkingSpaceName".equals(tagName)) {
								 
								 // Empty text keeps the previous static value, which may come from
								 // an earlier instance.
								 if (!StringUtil.isEmpty(nodeText)) {
									 parkingName = nodeText;
								 }
								 tempParkingName = parkingName;
							 } else if ("phone".equals(tagName)) {
								 // phone is not shown on this screen
							 } else if ("remark".equals(tagName)){
								 
								 if (!StringUtil.isEmpty(nodeText)) {
									 parkingContent = nodeText;
								 }
									 
							 } else if ("latitude".equals(tagName)) {
								 
								 if (!StringUtil.isEmpty(nodeText)) {
									 try {
										 // Text that cannot be parsed falls back to the device's
										 // position, so "abc" gives the user's current latitude.
										 latitude = Double.valueOf(nodeText);
									 } catch (Exception e) {
										 latitude = SymeZaUtil.userModel.getMyLatitude();
									 }
									 
									 // Copied into the temp value so that a submit without picking
									 // a new point still passes the location check.
									 tempLatitude = latitude;
								 }
							 } else if ("longitude".equals(tagName)) {
								 
								 if (!StringUtil.isEmpty(nodeText)) {
									 try {
										 longitude = Double.valueOf(nodeText);
									 } catch (Exception e) {
										 longitude = SymeZaUtil.userModel.getMyLongitude();
									 }
									 
									 tempLongitude = longitude;
								 }
							 } else if ("parkingSpaceID".equals(tagName)) {
								 if (!StringUtil.isEmpty(nodeText)) {
									 parkingSpaceID = nodeText;
								 }
							 }
							 break;

						default:
							break;
					 }
					 event = parser.next();
				 }

			} catch (Exception e) {
				Log.e(TAG, "info error", e);
			}
			
			// A non-empty parkingSpaceID means a record exists. Without one, the views stay blank
			// and isDataGot stays false, so the next onCreate fetches again.
			if (!StringUtil.isEmpty(parkingSpaceID)) {
				isDataGot = true;
				
				nameEditView.setText(parkingName);
				contentEditView.setText(parkingContent);
				locationBtn.setText(String.format("%f, %f", latitude, longitude));
			}
		}
	}
	
	/**
	 * Opens SymeZa and finishes this screen, so the user does not come back here with Back.
	 */
	private void startSymeZa() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SymeZa.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Posts the params built in submitInfo to the add endpoint, and on success saves the entered
	 * values as the confirmed ones.
	 */
	private class UpdateInfoTask  extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {

			String url = SymeZaUtil.appUrl + "/mobileapp/addParkingSpace.do";
			
			FormPostRequest formPostRequest = new FormPostRequest();
			
			return formPostRequest.sendRequest(url, ArroundServicePublishParkingActivity.this.params, 15000);
		}

		protected void onPostExecute(String result) {
			
			progressDialog.dismiss();
			
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "update parking result : " + result);
			}
			
			if (StringUtil.isEmpty(result)) {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.submit_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			
			boolean isLogined = LoginUtil.isLogined(result);
			if (!isLogined) {
				startSymeZa();
				return;
			}
			
			// Success is judged by finding the "global.success" marker in the reply text; the
			// reply is not parsed.
			int start = result.indexOf("global.success");
			if (start > 0) {
				isDataGot = true;
				
				Toast toast = Toast.makeText(getApplicationContext(), R.string.submit_success, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				// Copies the saved values into the static fields so a later instance shows them
				// without fetching.
				parkingName = nameEditView.getText().toString().trim();
				parkingContent = contentEditView.getText().toString().trim();
				latitude = tempLatitude;
				longitude = tempLongitude;
				tempParkingName = parkingName;
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.submit_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	/**
	 * Deletes the user's parking space on the server and, on success, clears both the static
	 * fields and the views.
	 */
	private class DeleteInfoTask  extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {

			String url = String.format(SymeZaUtil.appUrl + "/mobileapp/deleteParkingSpace.do?key=%s", URLEncoder.encode(SymeZaUtil.userModel.getKey()));
			HttpResult result = HttpProxy.sendRequestByGetMethod(url);

			if (result.isRequestSuccess()) {
				return result.getResultString();
			} else {
				return "";
			}
		}

		protected void onPostExecute(String result) {
			
			progressDialog.dismiss();
			
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "delete my parking result : " + result);
			}
			
			if (StringUtil.isEmpty(result)) {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			
			boolean isLogined = LoginUtil.isLogined(result);
			if (!isLogined) {
				startSymeZa();
				return;
			}
			
			int start = result.indexOf("global.success");
			if (start > 0) {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				// Resetting the temp point to (0.0, 0.0) restores the no-point state. submitInfo
				// then asks for a location again, and the picker opens at the user's position.
				latitude = 0.0;
				longitude = 0.0;
				tempLatitude = 0.0;
				tempLongitude = 0.0;
				
				nameEditView.setText("");
				contentEditView.setText("");
							
				parkingContent = "";
				parkingName = "";
				// Empty, so a later fetch result check or submit starts from no record.
				parkingSpaceID = "";
				
				// Puts the location button back to its default title in place of the coordinates.
				locationBtn.setText(R.string.arround_service_parking_location_btn_title);
			}
		}
	}
}
