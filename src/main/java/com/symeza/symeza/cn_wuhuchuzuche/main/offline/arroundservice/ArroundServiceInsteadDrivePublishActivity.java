/*
 * Lets the user view, publish or update, and delete one designated-driving service entry tied to
 * their account key. On create, if the static cache is not loaded yet, GetInfoTask fetches the
 * entry as XML and parses it into the static fields; otherwise the form is filled straight from
 * those fields. The map button hands the current point to SelectPointActivity through
 * SelectPointResult's static fields and gets the chosen point back the same way. Save checks four
 * inputs and posts them with UpdateInfoTask, and delete asks for confirmation before
 * DeleteInfoTask runs. A response that LoginUtil reports as not logged in sends the user to SymeZa
 * and clears the loaded flag.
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
import android.text.InputType;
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

//周边服务——代驾
public class ArroundServiceInsteadDrivePublishActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "ArroundServiceInsteadDrivePublishActivity";

	/**
	 * When true, onCreate fills the form from the static cache and skips the network fetch. It is
	 * set after a fetch that returns a serveDriveID or after a successful save, and startSymeZa
	 * resets it to false.
	 */
	public static boolean isDataGeted = false;
	/**
	 * The static fields below cache the last entry confirmed by the server and outlive this
	 * activity instance. An empty serveDriveID means the server returned no saved entry.
	 */
	public static String companyValue = "";
	public static String tempCompanyValue = "";
	public static String remarkValue = "";
	public static double longitude;
	public static double latitude;
	public static String phoneValue;
	public static String serveDriveID = "";

	private Button deleteBtn;
	private Button backBtn;
	private Button saveBtn;
	private Button locationBtn;
	private TextView messageLabel;
	private EditText company;
	private EditText remark;
	private EditText phone;

	private ProgressDialog progressDialog;
	/**
	 * Built on the UI thread in submitInfo and then read by UpdateInfoTask on its background
	 * thread, so it is replaced before each task starts.
	 */
	private Map<String, String> params;

	/**
	 * Holds the point being edited, kept apart from the confirmed latitude and longitude. A value
	 * of exactly 0,0 means no point has been chosen, both in onClick and in submitInfo.
	 */
	private static double tempLatitude;
	private static double tempLongitude;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.arround_service_publish_instead_drive_view);

		saveBtn = (Button) this
				.findViewById(R.id.arround_service_publish_instead_drive_save_btn);
		deleteBtn = (Button) this.findViewById(R.id.header_item_right_btn);
		backBtn = (Button) this.findViewById(R.id.header_item_left_btn);

		deleteBtn.setOnClickListener(this);
		deleteBtn.setOnTouchListener(this);
		backBtn.setOnClickListener(this);
		backBtn.setOnTouchListener(this);
		saveBtn.setOnClickListener(this);

		locationBtn = (Button) this
				.findViewById(R.id.arround_service_publish_instead_drive_map_btn);
		locationBtn.setOnClickListener(this);

		messageLabel = (TextView) this
				.findViewById(R.id.arround_service_publish_instead_drive_message_label);

		progressDialog = new ProgressDialog(this);

		company = (EditText) this
				.findViewById(R.id.arround_service_publish_instead_drive_company_name);
		remark = (EditText) this
				.findViewById(R.id.arround_service_publish_instead_drive_remark);
		phone = (EditText) this
				.findViewById(R.id.arround_service_publish_instead_drive_phone);

		phone.setInputType(InputType.TYPE_CLASS_PHONE);

		// The progress dialog shown here is dismissed in GetInfoTask.onPostExecute, whatever the
		// result.
		if (!isDataGeted) {
			GetInfoTask task = new GetInfoTask();
			task.execute("");
			progressDialog.setTitle("");
			progressDialog.setMessage(getResources().getString(
					R.string.progressing));
			progressDialog.show();
		} else {
			company.setText(companyValue);
			remark.setText(remarkValue);
			phone.setText(phoneValue);
			// %f gives six decimals, so 31.35 and 118.43 show as "31.350000, 118.430000".
			locationBtn.setText(String.format("%f, %f", latitude, longitude));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// The chosen point comes back through SelectPointResult's static fields, not through the Intent.
		if (requestCode == SelectPointActivity.SELECT_POINT_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			// The company field is overwritten by the picked address name, or cleared when the
			// picker returned no name.
			tempLatitude = SelectPointResult.latitude;
			tempLongitude = SelectPointResult.longitude;
			if (!StringUtil.isEmpty(SelectPointResult.addName)) {
				tempCompanyValue = SelectPointResult.addName;
			} else {
				tempCompanyValue = "";
			}
			company.setText(tempCompanyValue);
			locationBtn.setText(String.format("%f, %f", tempLatitude,
					tempLongitude));
		}
	}

	/**
	 * Only the back and delete buttons use this listener. Their background dims to alpha 150 while
	 * pressed and goes back to 250 on any other action. It returns false so the click listener
	 * still fires.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int what = event.getAction();

		if (what == MotionEvent.ACTION_DOWN) {
			v.getBackground().setAlpha(150);
		} else {
			v.getBackground().setAlpha(250);
		}

		v.invalidate();

		return false;
	}

	public void onClick(View source) {
		if (source == backBtn) {
			finish();
			return;
		} else if (source == deleteBtn) {
			showDeleteConfirmDialog();
		} else if (source == locationBtn) {
			// With no point chosen yet, the picker opens at the user's own location and addName is
			// left as it was. Otherwise it opens at the current point, labelled with the company
			// text.
			if (tempLatitude == 0 && tempLongitude == 0) {
				SelectPointResult.latitude = SymeZaUtil.userModel
						.getMyLatitude();
				SelectPointResult.longitude = SymeZaUtil.userModel
						.getMyLongitude();
			} else {
				SelectPointResult.latitude = tempLatitude;
				SelectPointResult.longitude = tempLongitude;
				tempCompanyValue = company.getText().toString().trim();
				SelectPointResult.addName = tempCompanyValue;
			}
			Intent intent = new Intent();
			intent.setClass(ArroundServiceInsteadDrivePublishActivity.this,
					SelectPointActivity.class);
			startActivityForResult(intent, SelectPointActivity.SELECT_POINT_REQUEST);
			return;
		} else if (source == saveBtn) {
			submitInfo();
		}
	}

	/**
	 * Checks run in the order company, phone, remark, location. The first failure shows its
	 * warning and returns before any request is sent.
	 */
	private void submitInfo() {
		messageLabel.setText("");

		// 判断有没有输入公司名称
		String tempCompany = company.getText().toString().trim();
		String tempPhone = phone.getText().toString().trim();
		String tempRemart = remark.getText().toString().trim();

		if (StringUtil.isEmpty(tempCompany)) {
			messageLabel
					.setText(R.string.arround_service_instead_drive_no_company_warm);
			return;
		}

		if (StringUtil.isEmpty(tempPhone)) {
			messageLabel
					.setText(R.string.arround_service_instead_drive_no_phone_warm);
			return;
		}

		if (StringUtil.isEmpty(tempRemart)) {
			messageLabel
					.setText(R.string.arround_service_instead_drive_no_remark_warm);
			return;
		}

		if (tempLatitude == 0 && tempLongitude == 0) {
			messageLabel
					.setText(R.string.arround_service_instead_drive_no_location_warm);
			return;
		}

		progressDialog.setMessage(getResources()
				.getString(R.string.submitting));
		progressDialog.show();

		// Coordinates are sent as Double strings, so 31.35 becomes "31.35". The key identifies the
		// account to the server.
		params = new HashMap<String, String>();
		params.put("companyName", tempCompany);
		params.put("phone", tempPhone);
		params.put("remark", tempRemart);
		params.put("latitude", String.valueOf(tempLatitude));
		params.put("longitude", String.valueOf(tempLongitude));
		params.put("key", SymeZaUtil.userModel.getKey());

		UpdateInfoTask task = new UpdateInfoTask();
		task.execute("");
	}

	/**
	 * Hides the keyboard before the dialog opens. "Yes" starts DeleteInfoTask and shows the
	 * progress dialog, and "No" only cancels the dialog.
	 */
	public void showDeleteConfirmDialog() {
		SymeZaUtil.hiddenKeyBoard(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.join_in_confirm_title);
		builder.setMessage(R.string.arround_service_instead_drive_confirm_tip);
		builder.setPositiveButton(R.string.yes_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DeleteInfoTask task = new DeleteInfoTask();
						task.execute("");
						progressDialog.setMessage(getResources().getString(
								R.string.deleting));
						progressDialog.show();
					}
				});
		builder.setNegativeButton(R.string.no_button_label,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sends a GET request with the URL-encoded account key. A failed request becomes an empty
	 * string, which onPostExecute reports as a delete failure.
	 */
	private class DeleteInfoTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... params) {
			String url = String
					.format(SymeZaUtil.appUrl
							+ "/mobileapp/deleteServeDrive.do?key=%s",
							URLEncoder.encode(SymeZaUtil.userModel.getKey()));
			HttpResult result = HttpProxy.sendRequestByGetMethod(url);
			return result.isRequestSuccess() ? result.getResultString() : "";
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, result);
			}

			if (StringUtil.isEmpty(result)) {
				Toast toast = Toast.makeText(
						ArroundServiceInsteadDrivePublishActivity.this
								.getApplicationContext(),
						R.string.delete_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (!LoginUtil.isLogined(result)) {
				startSymeZa();
			} else {
				if (result.indexOf("global.success") > 0) {
					Toast toast = Toast.makeText(
							ArroundServiceInsteadDrivePublishActivity.this
									.getApplicationContext(),
							R.string.delete_success, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// After a successful delete, the static cache and the edited point are reset
					// to empty or zero. The phone falls back to the account phone, and isDataGeted
					// is left unchanged.
					latitude = 0;
					longitude = 0;
					companyValue = "";
					remarkValue = "";
					phoneValue = SymeZaUtil.userModel.getPhone();
					serveDriveID = "";
					phone.setText(phoneValue);
					company.setText("");
					remark.setText("");
					tempLatitude = 0;
					tempLongitude = 0;

					locationBtn
							.setText(R.string.arround_service_instead_drive_map_tip);
				}
			}
		}
	}

	/**
	 * Fetches the saved entry for the account key. An empty result leaves the form untouched apart
	 * from dismissing the progress dialog.
	 */
	private class GetInfoTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... s) {
			String url = String
					.format(SymeZaUtil.appUrl
							+ "/mobileapp/showServeDriveInfo.do?key=%s",
							URLEncoder.encode(SymeZaUtil.userModel.getKey()));
			HttpResult result = HttpProxy.sendRequestByGetMethod(url);
			return result.isRequestSuccess() ? result.getResultString() : "";
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			if (!StringUtil.isEmpty(result)) {
				if (!LoginUtil.isLogined(result)) {
					startSymeZa();
				} else {
					try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(
								new ByteArrayInputStream(result.getBytes()),
								"UTF-8");
						// The first start tag must be ServeDrive, or the loop stops. Every later
						// start tag's text is read with nextText and matched by tag name, and
						// unknown tags are skipped.
						int eventType = parser.getEventType();
						boolean error = false;
						boolean startNode = false;
						while (eventType != XmlPullParser.END_DOCUMENT
								&& !error) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String nodeName = parser.getName();

								if (!startNode) {
									if ("ServeDrive".equals(parser.getName())) {
										startNode = true;
									} else {
										error = true;
										break;
									}
								} else {
									String value = parser.nextText();
									if ("companyName".equals(nodeName)) {
										if (!StringUtil.isEmpty(value)) {
											// An empty companyName keeps the earlier cached value,
											// and the edit copy mirrors whatever results.
											companyValue = value;
										}
										tempCompanyValue = companyValue;
									} else if ("phone".equals(nodeName)) {
										if (!StringUtil.isEmpty(value)) {
											phoneValue = value;
										} else {
											// An empty phone tag falls back to the account's own
											// phone.
											phoneValue = SymeZaUtil.userModel
													.getPhone();
										}
									} else if ("remark".equals(nodeName)) {
										if (!StringUtil.isEmpty(value)) {
											remarkValue = value;
										}
									} else if ("latitude".equals(nodeName)) {
										if (!StringUtil.isEmpty(value)) {
											try {
												// An unparseable latitude falls back to the user's
												// own latitude, while an empty tag leaves both
												// latitude and tempLatitude unchanged.
												latitude = Double
														.valueOf(value);
											} catch (Exception e) {
												latitude = SymeZaUtil.userModel
														.getMyLatitude();
											}
											tempLatitude = latitude;
										}
									} else if ("longitude".equals(nodeName)) {
										if (!StringUtil.isEmpty(value)) {
											try {
												longitude = Double
														.valueOf(value);
											} catch (Exception e) {
												longitude = SymeZaUtil.userModel
														.getMyLongitude();
											}

											tempLongitude = longitude;
										}
									} else if ("serveDriveID".equals(nodeName)) {
										if (!StringUtil.isEmpty(value)) {
											serveDriveID = value;
										}
									}
								}
								break;
							}

							eventType = parser.next();
						}

					} catch (Exception e) {
						// A parse exception is only logged, and any fields assigned before it keep
						// their new values.
						Log.e(TAG, "info error", e);
					}

					// With no serveDriveID, only the phone is prefilled and isDataGeted stays
					// false, so the next open fetches again.
					if (StringUtil.isEmpty(serveDriveID)) {
						phoneValue = SymeZaUtil.userModel.getPhone();
						phone.setText(phoneValue);
					} else {
						isDataGeted = true;
						company.setText(companyValue);
						remark.setText(remarkValue);
						phone.setText(phoneValue);
						locationBtn.setText(String.format("%f, %f", latitude,
								longitude));
					}
				}
			}
		}
	}

	/**
	 * Posts the params map as a form to the add endpoint, with a timeout argument of 15000.
	 */
	private class UpdateInfoTask extends AsyncTask<String, Integer, String> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected String doInBackground(String... s) {
			String url = SymeZaUtil.appUrl + "/mobileapp/addServeDrive.do";
			FormPostRequest request = new FormPostRequest();
			return request.sendRequest(url, params, 15000);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "update result : " + result);
			}

			if (StringUtil.isEmpty(result)) {
				Toast toast = Toast.makeText(
						ArroundServiceInsteadDrivePublishActivity.this
								.getApplicationContext(), R.string.submit_fail,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (!LoginUtil.isLogined(result)) {
				startSymeZa();
			} else {
				if (result.indexOf("global.success") > 0) {
					// The field texts are read again here, so edits made while the request ran are
					// what gets cached along with the edited point.
					isDataGeted = true;

					Toast toast = Toast.makeText(
							ArroundServiceInsteadDrivePublishActivity.this
									.getApplicationContext(),
							R.string.submit_success, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					String tempCompany = company.getText().toString().trim();
					String tempPhone = phone.getText().toString().trim();
					String tempRemart = remark.getText().toString().trim();

					companyValue = tempCompany;
					tempCompanyValue = tempCompany;
					phoneValue = tempPhone;
					remarkValue = tempRemart;
					latitude = tempLatitude;
					longitude = tempLongitude;
				} else {
					Toast toast = Toast.makeText(
							ArroundServiceInsteadDrivePublishActivity.this
									.getApplicationContext(),
							R.string.submit_fail, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	/**
	 * Opens SymeZa, clears isDataGeted so the next visit fetches fresh data, and closes this
	 * screen.
	 */
	private void startSymeZa() {
		Intent intent = new Intent();
		intent.setClass(
				ArroundServiceInsteadDrivePublishActivity.this
						.getApplicationContext(),
				SymeZa.class);
		startActivity(intent);

		isDataGeted = false;

		finish();
	}
}
