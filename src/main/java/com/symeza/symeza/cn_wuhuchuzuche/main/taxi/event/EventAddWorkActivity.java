/*
 * Lets the user post a work event. On start it reverse-geocodes the coordinates held in
 * SymeZaUtil.userModel through Baidu's MKSearch and fills the address box with the result. Three
 * buttons set a requirement code of S, M or L in neednumber, and setnumber shows one marker image
 * to match. The send button checks the address and notes, then posts them with the coordinates
 * through AddWorkEventTask. requestFinished reads the reply text and, on success, broadcasts the
 * change and offers to share the event with contacts. Each progress dialog opened before an async
 * step is closed in that step's callback.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.contacts.ShowContactsActivity;

import java.util.HashMap;
import java.util.Map;

public class EventAddWorkActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate, MKSearchListener {
	private Button backbtn;
	private TextView titletext;
	private EditText addressedit;
	private EditText notesedit;// 备注
	private Button sendbtn;
	private Button smalltimebtn;
	private Button middletimebtn;
	private Button largetimebtn;
	private ImageView smalltimeimg;
	private ImageView middletimeimg;
	private ImageView largetimeimg;
	/**
	 * Requirement code sent as taxiRequirement; the default "S" makes the first setnumber call in
	 * onCreate mark the small option.
	 */
	private String neednumber = "S";
	/**
	 * Trimmed address captured at send time; the share message built after a successful post
	 * reuses it.
	 */
	private String addressMes = "";

	private MKSearch mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_add_work_view);
		backbtn = (Button) this.findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		titletext = (TextView) this.findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.event_add_main_has_rider_text);

		addressedit = (EditText) findViewById(R.id.event_edit_address_edittext);
		smalltimebtn = (Button) findViewById(R.id.add_work_layout_1_button);
		middletimebtn = (Button) findViewById(R.id.add_work_layout_2_button);
		largetimebtn = (Button) findViewById(R.id.add_work_layout_3_button);
		smalltimeimg = (ImageView) findViewById(R.id.add_work_layout_1_image);
		middletimeimg = (ImageView) findViewById(R.id.add_work_layout_2_image);
		largetimeimg = (ImageView) findViewById(R.id.add_work_layout_3_image);
		sendbtn = (Button) findViewById(R.id.event_work_send_button);

		smalltimebtn.setOnClickListener(this);
		middletimebtn.setOnClickListener(this);
		largetimebtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		notesedit = (EditText) findViewById(R.id.add_work_notes_edittext);
		getMyCurrentPosition();
		setnumber();

	}

	/**
	 * Runs only when the application holds a map manager. Otherwise no dialog opens, no search
	 * starts and the address box stays empty. The MKSearch instance is reused if it already
	 * exists, and it is re-initialised with this activity as its listener.
	 */
	private void getMyCurrentPosition() {
		if (((SymeZaApplication) getApplication()).getmBMapMager() != null) {
			if (mSearch == null) {
				mSearch = new MKSearch();
			}
			mSearch.init(((SymeZaApplication) getApplication()).getmBMapMager(), this);

			showProgressDialogWithMessageCancelable(R.string.please_wait, R.string.event_get_my_position);
			// GeoPoint takes integer micro-degrees, so degrees are scaled by one million and
			// truncated, e.g. 30.5 becomes 30500000.
			Double lati = SymeZaUtil.userModel.getMyLatitude() * 1E6;
			Double longi = SymeZaUtil.userModel.getMyLongitude() * 1E6;
			GeoPoint point = new GeoPoint(lati.intValue(), longi.intValue());
			mSearch.reverseGeocode(point);

		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {
				this.finish();
			} else if (sendbtn == b) {

				// Checks run in a fixed order and the first failure shows its alert and stops. An
				// empty trimmed address fails first, then an address over 30 characters, then
				// notes over 30 characters.
				if (StringUtil.isEmpty(addressedit.getText().toString().trim())) {
					showAlertWithMessage(R.string.event_add_address_alert_1);
				} else {
					// Length is taken before trimming, so leading or trailing spaces count toward
					// the 30-character limit.
					if (addressedit.getText().toString().length() > 30) {
						showAlertWithMessage(R.string.event_add_address_alert);
						return;
					}
					if (notesedit.getText().toString().length() > 30) {
						showAlertWithMessage(R.string.event_add_notes_alert);

						return;
					} else {
						addressMes = addressedit.getText().toString().trim();

						sendAddEventRequest();
					}
				}
			} else if (smalltimebtn == b) {
				// Each size button stores its code and refreshes the markers at once.
				neednumber = "S";
				setnumber();
			} else if (middletimebtn == b) {
				neednumber = "M";
				setnumber();
			} else if (largetimebtn == b) {
				neednumber = "L";
				setnumber();
			}
		}
	}

	private void sendAddEventRequest() {
		showProgressDialogWithMessage(R.string.prompt, R.string.event_add_on);
		// Category and eventType are fixed at "1". Latitude and longitude are sent as plain
		// degrees, not the scaled values used for geocoding.
		String url = SymeZaUtil.getFullUrl("/mobileapp/addEvent.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());

		map.put("category", "1");
		map.put("location", addressMes);
		map.put("latitude", SymeZaUtil.userModel.getMyLatitude() + "");
		map.put("longitude", SymeZaUtil.userModel.getMyLongitude() + "");
		map.put("eventType", "1");
		map.put("taxiRequirement", neednumber);
		map.put("notes", notesedit.getText().toString());
		// The tag "AddWorkEventTask" must match the string tested in requestFinished, or the reply
		// is ignored. The delegate is set before execute so the result reaches this activity.
		AddWorkEventTask task = new AddWorkEventTask(url, map, "AddWorkEventTask");
		task.delegate = this;
		task.execute("");

	}

	private void setnumber() {

		// All three markers are hidden first, so at most one is visible afterwards. A code other
		// than S, M or L leaves none shown.
		smalltimeimg.setVisibility(View.INVISIBLE);
		middletimeimg.setVisibility(View.INVISIBLE);
		largetimeimg.setVisibility(View.INVISIBLE);
		if (neednumber.equals("S")) {
			smalltimeimg.setVisibility(View.VISIBLE);
		} else if (neednumber.equals("M")) {
			middletimeimg.setVisibility(View.VISIBLE);
		} else if ((neednumber.equals("L"))) {
			largetimeimg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();

		// The reply is matched by searching its text for status keys, with success tested first,
		// then the frequency limit, then general failure.
		if (requestEvent.equals("AddWorkEventTask")) {
			if (result.indexOf("global.success") > 0) {
				showMessage(R.string.event_add_success, Toast.LENGTH_SHORT);
				// Sets the event list's static flags and sends the "event_action" broadcast so the
				// list can tell that a new event exists.
				EventListviewActivity.haschange = true;
				EventListviewActivity.currenttype = 0;
				Intent intent = new Intent("event_action");

				sendBroadcast(intent);
				AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.recommend_event_alert_mes)
						.setPositiveButton(R.string.recommend_event_alert_yes_button_text, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The share text is built from the stored address and the current
								// notes and handed to ShowContactsActivity through a static field
								// before that screen starts.
								ShowContactsActivity.smsMes = "我发布了客多速来！：" + addressMes + notesedit.getText().toString()
										+ " 乐搭不仅是最强大领先的打车软件，司机之间还可以分享实时路况和生意  下载网址www.taxiapp.example";

								EventAddWorkActivity.this.startActivity(new Intent(getApplicationContext(), ShowContactsActivity.class));
								EventAddWorkActivity.this.finish();
							}
						}).setNegativeButton(R.string.recommend_event_alert_no_button_text, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Either dialog button closes this screen, so the post cannot be sent
						// twice from the same form.
						EventAddWorkActivity.this.finish();
					}
				});
				AlertDialog dialog = b.create();
				dialog.show();

			} else if (result.indexOf("event.over.frequency") > 0) {
				showAlertWithMessage(R.string.event_add_failed_over);
			} else if (result.indexOf("global.failed") > 0) {
				showTimeoutOrSystemError();

			}
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		// Network failure closes the progress dialog opened in sendAddEventRequest and shows the
		// generic error.
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}

	@Override
	public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
		// Closes the dialog opened in getMyCurrentPosition whether or not the lookup succeeded. On
		// a nonzero error code or a null result, the address box keeps whatever it held.
		hiddenProgressDialog();
		if (error == 0 && addrInfo != null) {

			try {
				String result = addrInfo.strAddr;
				if (SymeZaUtil.isDebug) {

					Log.e(TAG, "My address : " + result);
				}
				// If the province marker is absent, indexOf gives -1 and the +1 makes it 0, so the
				// whole address is kept. Only one character is skipped past the marker.
				if (!StringUtil.isEmpty(result)) {
					// drop everything up to and including the province marker
					String address = result.substring(result.indexOf(getResources().getString(R.string.province_flag)) + 1);

					addressedit.setText(address);
				}
			} catch (Exception e) {
				Log.e(TAG, "get my address error : " + e.getMessage());
			}

		}

	}

	/**
	 * Only reverse geocoding is requested, so the remaining MKSearchListener callbacks are left
	 * empty to satisfy the interface.
	 */
	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

	}

	@Override
	public void onGetRGCShareUrlResult(String arg0, int arg1) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

	}

}
