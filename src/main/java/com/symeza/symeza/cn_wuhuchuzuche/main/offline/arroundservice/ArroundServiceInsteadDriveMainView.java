/*
 * Lists nearby service entries fetched page by page from the server, and lets the user open an
 * entry's position or log a call before dialing. Each page request runs in
 * GetArroundInsteadDriveTask: its background step does the GET, and its UI step parses the XML
 * reply, updates currentPage and maxPage, swaps in a new results list and notifies the adapter.
 * The requestInProgress flag stops a second page request from starting while one is pending.
 * addCallToTarget stores the phone number, then AddCallTask reports the call to the server and
 * dials only on a success reply. A reply that LoginUtil judges not logged in sends the user to
 * SymeZa and closes this screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.ShowPositionActivity;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ArroundServiceInsteadDriveMainView extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "ArroundServiceInsteadDriveMainView";
	public ArroundServiceMainController mainController;
	public ListView listView;
	/**
	 * Replaced as a whole by each parsed page reply; null until the first reply is parsed, which
	 * onItemClick checks for.
	 */
	public List<ArroundServiceInsteadDriveModel> results;
	private ArroundServiceInsteadDriveListAdapter listAdapter;

	/**
	 * Page numbers as last reported by the server in the currentPage and maxPage tags; the paging
	 * methods only request a page, so these change only once a reply is parsed.
	 */
	public int currentPage;
	public int maxPage;

	private ProgressDialog progressDialog;
	/**
	 * Set when a page task starts and cleared by that task once its HTTP call returns, so a second
	 * request can start before the previous reply has been parsed.
	 */
	public boolean requestInProgress;
	private ProgressBar progressBar;

	private Button backBtn;
	private Button publishBtn;

	/**
	 * Holds the number to dial between addCallToTarget and AddCallTask's result.
	 */
	private String targetPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.currentPage = 1;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this
				.setContentView(R.layout.offline_carpool_arround_service_instead_drive_list_view);
		this.listView = (ListView) this
				.findViewById(R.id.arround_service_instead_drive_main_list);
		this.listView.setOnItemClickListener(this);
		this.progressBar = (ProgressBar) this.findViewById(R.id.arround_service_instead_drive_main_progressbar);
		this.backBtn = (Button) this.findViewById(R.id.header_item_left_btn);
		this.publishBtn = (Button) this.findViewById(R.id.header_item_right_btn);

		this.publishBtn.setText(R.string.arround_service_instead_drive_publish_tip);

		// The adapter gets this activity as mainView and the inflater before the list is bound to
		// it.
		this.listAdapter = new ArroundServiceInsteadDriveListAdapter();
		this.listAdapter.mInflater = (LayoutInflater) this
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		this.listAdapter.mainView = this;
		this.backBtn.setOnClickListener(this);
		this.backBtn.setOnTouchListener(this);

		this.publishBtn.setOnClickListener(this);
		this.publishBtn.setOnTouchListener(this);

		this.listView.setAdapter(listAdapter);
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setTitle("");
		// Loads page 1 as soon as the screen is built.
		this.getArroundInsteadDrive();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clears the keep-screen-on window flag whenever the screen leaves the foreground.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	/**
	 * Same as getFirstPage, but also resets currentPage to 1 before the reply arrives.
	 */
	public void getArroundInsteadDrive() {
		if (!requestInProgress) {
			this.currentPage = 1;
			this.progressBar.setVisibility(android.view.View.VISIBLE);
			GetArroundInsteadDriveTask task = new GetArroundInsteadDriveTask();
			task.execute(1);
			requestInProgress = true;
		}
	}

	public void getFirstPage() {
		if (!requestInProgress) {
			this.progressBar.setVisibility(android.view.View.VISIBLE);
			GetArroundInsteadDriveTask task = new GetArroundInsteadDriveTask();
			task.execute(1);
			requestInProgress = true;
		}
	}

	public void getPrePage() {
		if (!requestInProgress) {
			this.progressBar.setVisibility(android.view.View.VISIBLE);
			GetArroundInsteadDriveTask task = new GetArroundInsteadDriveTask();
			// With currentPage at 3 this asks for page 2; no lower bound is applied here.
			task.execute(this.currentPage - 1);
			requestInProgress = true;
		}
	}

	public void getNextPage() {
		if (!requestInProgress) {
			this.progressBar.setVisibility(android.view.View.VISIBLE);
			GetArroundInsteadDriveTask task = new GetArroundInsteadDriveTask();
			// With currentPage at 3 this asks for page 4; maxPage is not checked here.
			task.execute(this.currentPage + 1);
			requestInProgress = true;
		}
	}

	public void getLastPage() {
		if (!requestInProgress) {
			this.progressBar.setVisibility(android.view.View.VISIBLE);
			GetArroundInsteadDriveTask task = new GetArroundInsteadDriveTask();
			task.execute(this.maxPage);
			requestInProgress = true;
		}
	}

	/**
	 * Dims the button background to alpha 150 while pressed and restores 250 on any other event;
	 * returning false lets the click listener still fire.
	 */
	public boolean onTouch(View view, MotionEvent mv) {
		int action = mv.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			view.getBackground().setAlpha(150);
		} else {
			view.getBackground().setAlpha(250);
		}
		view.invalidate();
		return false;
	}

	private class GetArroundInsteadDriveTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			int selectPage = params[0].intValue();
			// The user key is URL-encoded; the page number is formatted with %d, so a page of 2
			// adds currentPage=2 to the query.
			String requestUrl = String.format(SymeZaUtil.appUrl
					+ "/mobileapp/queryAroundServeDriveList.do?key=%s&currentPage=%d",
					URLEncoder.encode(SymeZaUtil.userModel.getKey()), selectPage);
			HttpResult result = HttpProxy.sendRequestByGetMethod(requestUrl);
			requestInProgress = false;
			// A failed request becomes an empty string, which onPostExecute treats as "nothing to
			// show".
			return result.isRequestSuccess() ? result.getResultString() : "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, result);
			}
			// The progress bar is hidden before any early return, so it is never left spinning on
			// an empty or logged-out reply.
			progressBar.setVisibility(android.view.View.INVISIBLE);
			if (StringUtil.isEmpty(result))
				return;

			// not login
			if (!LoginUtil.isLogined(result)) {
				startSymeZa();
				return;
			}
			try {
				XmlPullParser xp = Xml.newPullParser();
				xp.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
				int eventType = xp.getEventType();
				// rightResult marks that the root ServeDrives tag was seen; any other first tag
				// sets resultEnd and stops parsing, leaving the shown list untouched but still
				// notifying the adapter.
				boolean rightResult = false;
				boolean resultEnd = false;
				ArroundServiceInsteadDriveModel resultModel = null;
				// A fresh list is built so the shown list is swapped only after the whole reply is
				// parsed.
				List<ArroundServiceInsteadDriveModel> results = new ArrayList<ArroundServiceInsteadDriveModel>();
				while (eventType != XmlPullParser.END_DOCUMENT
						&& !resultEnd) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (!rightResult) {
							if ("ServeDrives".equals(xp.getName())) {
								rightResult = true;
							} else {
								resultEnd = true;
							}
						} else {
							String tagName = xp.getName();
							if ("currentPage".equals(tagName)) {
								try {
									// If the number cannot be parsed the error is logged and
									// currentPage keeps its previous value.
									currentPage = Integer.valueOf(xp.nextText());
								} catch (Exception e) {
									Log.e("InsteadDriveMainView",
											"string to integer error, current page", e);
								}
							} else if ("maxPage".equals(tagName)) {
								try {
									maxPage = Integer.valueOf(xp.nextText());
								} catch (Exception e) {
									Log.e("InsteadDriveMainView",
											"string to integer error, current page", e);
								}
							} else if ("ServeDrive".equals(tagName)) {
								// A ServeDrive start tag opens a new model; the field tags below
								// fill that model, so they are expected inside a ServeDrive
								// element.
								resultModel = new ArroundServiceInsteadDriveModel();
							} else if ("ownerID".equals(tagName)) {
								resultModel.ownerId = xp.nextText();
							} else if ("companyName".equals(tagName)) {
								resultModel.companyName = xp.nextText();
							} else if ("phone".equals(tagName)) {
								resultModel.phone = xp.nextText();
							} else if ("firstName".equals(tagName)) {
								resultModel.firstName = xp.nextText();
							} else if ("lastName".equals(tagName)) {
								resultModel.lastName = xp.nextText();
							} else if ("remark".equals(tagName)) {
								resultModel.remark = xp.nextText();
							} else if ("latitude".equals(tagName)) {
								try {
									// An unparsable coordinate or distance is logged and the field
									// stays at 0.0 for a new model.
									resultModel.latitude = Double.valueOf(xp
											.nextText());
								} catch (Exception e) {
									Log.e(this.getClass().getSimpleName(),
											"String to double error", e);
								}
							} else if ("longitude".equals(tagName)) {
								try {
									resultModel.longitude = Double.valueOf(xp
											.nextText());
								} catch (Exception e) {
									Log.e(this.getClass().getSimpleName(),
											"String to double error", e);
								}
							} else if ("distance".equals(tagName)) {
								try {
									resultModel.distance = Double.valueOf(xp
											.nextText());
								} catch (Exception e) {
									Log.e(this.getClass().getSimpleName(),
											"String to double error", e);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String endTagName = xp.getName();
						if ("ServeDrive".equals(endTagName)) {
							// The model is added only when its ServeDrive element closes, so a
							// reply with no ServeDrive elements yields an empty list.
							results.add(resultModel);
						}
						break;
					}
					eventType = xp.next();
				}
				ArroundServiceInsteadDriveMainView.this.results = results;
				listAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e(this.getClass().getSimpleName(), "arround drive list error : ",
						e);
			}
		}
	}

	/**
	 * The phone is kept for dialing later; the ownerId goes into the query as given, without
	 * encoding.
	 */
	public void addCallToTarget(String ownerId, String phone) {
		this.targetPhone = phone;
		String requestUrl = String.format(SymeZaUtil.appUrl
				+ "/mobileapp/addServeDriveCall.do?key=%s&ownerID=%s",
				URLEncoder.encode(SymeZaUtil.userModel.getKey()), ownerId);
		AddCallTask task = new AddCallTask();
		task.execute(requestUrl);
		this.progressDialog.setMessage(this.getResources().getString(
				R.string.add_call_send_request));
		// The dialog is shown while the request is pending and dismissed first thing in
		// AddCallTask.onPostExecute.
		progressDialog.show();
	}

	private class AddCallTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = "";
			String result = "";
			// With no URL argument the task returns an empty string, which the UI step reports as
			// a failed call.
			if (params != null && params[0] != null) {
				url = params[0];
			} else {
				return result;
			}
			HttpResult httpResult = HttpProxy.sendRequestByGetMethod(url);
			if (httpResult.isRequestSuccess()) {
				result = httpResult.getResultString();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (SymeZaUtil.isDebug) {
				Log
						.e(TAG, "add call result : " + result);
			}
			if (StringUtil.isEmpty(result)) {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.add_call_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// not login
			if (!LoginUtil.isLogined(result)) {
				startSymeZa();
				return;
			}
			// The call is placed only if the reply contains global.success after its first
			// character; a match at index 0 or no match shows the failure toast.
			if (result.indexOf("global.success") > 0) {

				// ACTION_CALL dials the stored number directly instead of opening the dialer for
				// confirmation.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + ArroundServiceInsteadDriveMainView.this.targetPhone));
				startActivity(intent);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.add_call_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	public void onClick(View view) {

		if (view instanceof Button) {
			if (view == this.backBtn) {
				// Only the two header buttons are handled; any other Button is ignored.
				finish();
			} else if (view == this.publishBtn) {
				Intent intent = new Intent();
				intent.setClass(this.getApplicationContext(),
						ArroundServiceInsteadDrivePublishActivity.class);
				this.startActivity(intent);
			}
		} else if (view instanceof ImageButton) {
		}
	}

	/**
	 * Opens the SymeZa screen and finishes this one, so back navigation does not return to this
	 * list.
	 */
	private void startSymeZa() {
		Intent intent = new Intent();
		intent.setClass(this.getApplicationContext(), SymeZa.class);
		this.startActivity(intent);
		this.finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.results != null) {
			int size = this.results.size();
			// Positions beyond the current results, or a null entry, are ignored.
			if (position < size) {
				ArroundServiceInsteadDriveModel resultModel = this.results
						.get(position);
				if (resultModel != null) {
					// The entry's coordinates and company name are handed to ShowPositionActivity
					// through static StaticUtil fields instead of intent extras, together with
					// showType 1.
					StaticUtil.showPositionLatitude = resultModel.latitude;
					StaticUtil.showPositionLongitude = resultModel.longitude;
					StaticUtil.showPositionOtherTitle = resultModel.companyName;
					StaticUtil.showType = 1;
					Intent intent = new Intent();
					intent.setClass(this, ShowPositionActivity.class);
					this.startActivity(intent);
				}
			}
		}
	}

}
