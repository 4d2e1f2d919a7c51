/*
 * A LinearLayout panel where a passenger edits a ride requirement: passenger count, destination
 * text and coordinates, an offered price, and whether taxis are included. Save posts the current
 * values to the server on a background task and reads the requirement id from the XML reply, while
 * offline asks the server to clear the requirement. Each editable value has an "old" twin holding
 * the last saved value; resetRequirement copies the twins back on cancel or on a rejected reply,
 * and a successful save copies the current values into them. The dataReturned flag stops a second
 * save or offline request from starting until the pending task's onPostExecute runs.
 * setRideController must be called before the destination field, favorite, save or cancel are
 * used, because their listeners dereference rideController.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

/**
 * The same instance is the touch listener for seven buttons and only changes their alpha while
 * they are pressed. Click handling is done by separate listeners.
 */
public class PassengerRiderRequirementController extends
		LinearLayout implements View.OnTouchListener {
	
	/**
	 * Log tag for the price text watcher. The background tasks log under literal tags instead.
	 */
	private static final String TAG = "PassengerRiderRequirementController";

	/**
	 * Null until setRideController is called. It gives access to the dialog, the map overlay,
	 * polling control and the requirement id.
	 */
	private RideController rideController;
	
	private Button personAddBtn;

	private Button personDeleteBtn;

	private EditText personCountEditText;

	private EditText gotoEditText;

	private EditText moneyEditText;

	private TextView currencyTextView;

	private Button moneyAddBtn;

	private Button moneyDeleteBtn;

	private Button cancelBtn;

	private Button saveBtn;
	
	private Button offlineBtn;

	private ImageButton favoriteBtn;

	/**
	 * Whole-number price. The text watcher keeps it equal to the truncated value of the price
	 * field, and 0 is shown as an empty field.
	 */
	private int moneyValue;

	/**
	 * Passenger count. The add and delete buttons keep it within 1 to 10, but setPersonValue does
	 * not clamp it.
	 */
	private int personValue = 1;
	
	/**
	 * Count from the last successful save, restored by resetRequirement.
	 */
	private int oldPersonValue = 1;

	private int oldMoneyValue;

	private ProgressBar progressBar;

	/**
	 * True when no save or offline request is pending. Save and offline set it false before their
	 * task runs, and onPostExecute sets it back.
	 */
	private boolean dataReturned = true;

	/**
	 * Trimmed destination text from the last successful save. An empty value clears the field on
	 * reset.
	 */
	private String oldGotoValue = "";

	/**
	 * Makes the destination type dialog open only the first time the field gains focus. Nothing in
	 * this class sets it back to false.
	 */
	private boolean gotoComeValueShowWhenEditTextFocus;

	/**
	 * Destination coordinates come from outside through the setters and are sent as endLatitude
	 * and endLongitude. clearRequirement sets them to 0.
	 */
	private double gotoLatitude;

	private double gotoLongitude;

	private double oldGotoLatitude;

	private double oldGotoLongitude;
	
	private ImageView includeTaxiNoCheckImg;
	
	private ImageView includeTaxiCheckedImg;
	
	private Button includeTaxiBtn;
	
	/**
	 * Current taxi choice sent as taxiEyeable. isTaxiIncludeOld holds the value from the last
	 * successful save.
	 */
	private boolean isTaxiInclude;
	
	private boolean isTaxiIncludeOld;

	public PassengerRiderRequirementController(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated with attachToRoot true, so the findViewById calls below search
		// this view's own children.
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.passenger_rider_requirement_controller, this, true);
		personAddBtn = (Button) findViewById(R.id.passenger_rider_requirement_controller_person_add_btn);
		personDeleteBtn = (Button) findViewById(R.id.passenger_rider_requirement_controller_person_delete_btn);
		personCountEditText = (EditText) findViewById(R.id.passenger_rider_requirement_controller_person_count_edit_text);
		gotoEditText = (EditText) findViewById(R.id.passenger_rider_requirement_controller_goto_edit_text);
		moneyEditText = (EditText) findViewById(R.id.passenger_rider_requirement_controller_money_edit_text);
		currencyTextView = (TextView) findViewById(R.id.passenger_rider_requirement_controller_currency_text_view);
		moneyAddBtn = (Button) findViewById(R.id.passenger_rider_requirement_controller_money_add_btn);
		moneyDeleteBtn = (Button) findViewById(R.id.passenger_rider_requirement_controller_money_delete_btn);
		cancelBtn = (Button) findViewById(R.id.passenger_rider_requirement_controller_cancel_btn);
		saveBtn = (Button) findViewById(R.id.passenger_rider_requirement_controller_save_btn);
		offlineBtn = (Button) findViewById(R.id.passenger_rider_requirement_controller_offline_btn);
		favoriteBtn = (ImageButton) findViewById(R.id.passenger_rider_requirement_controller_favorite_btn);
		progressBar = (ProgressBar) findViewById(R.id.passenger_rider_requirement_controller_progress_bar);
		includeTaxiNoCheckImg = (ImageView) findViewById(R.id.passenger_rider_requirement_controller_include_taxi_no_check_img);
		includeTaxiCheckedImg = (ImageView) findViewById(R.id.passenger_rider_requirement_controller_include_taxi_checked_img);
		includeTaxiBtn = (Button) findViewById(R.id.passenger_rider_requirement_controller_include_taxi_btn);
		// An index past the end of the currency array falls back to entry 5. For the same case the
		// save request sends currency "1" instead.
		int currencyIndex = SymeZaUtil.userModel.getDefaultCurrency();
		if (currencyIndex >= getResources().getStringArray(R.array.currency_array).length) {
		    currencyIndex = 5;
		}
		currencyTextView.setText(getResources().getStringArray(
				R.array.currency_array)
				[currencyIndex]);
		// Opens the destination type dialog on the first focus only. Later dialogs come from the
		// favorite button.
		gotoEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!gotoComeValueShowWhenEditTextFocus) {
						rideController.selectGotoTypeDialog();
						gotoComeValueShowWhenEditTextFocus = true;
					}
				}
			}
		});
		
		// The taxi option starts checked.
		includeTaxiNoCheckImg.setVisibility(View.INVISIBLE);
		isTaxiInclude = true;
		isTaxiIncludeOld = true;
		// The visibility of the checked image decides the toggle, not isTaxiInclude. Both are
		// changed together here, in clearRequirement and in resetRequirement.
		includeTaxiBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(includeTaxiCheckedImg.getVisibility()==View.VISIBLE){
					isTaxiInclude = false;
					includeTaxiCheckedImg.setVisibility(View.INVISIBLE);
					includeTaxiNoCheckImg.setVisibility(View.VISIBLE);
				} else {
					isTaxiInclude = true;
					includeTaxiCheckedImg.setVisibility(View.VISIBLE);
					includeTaxiNoCheckImg.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// onTouch returns false, so these buttons still receive their click listeners set below.
		personAddBtn.setOnTouchListener(this);
		personDeleteBtn.setOnTouchListener(this);
		moneyAddBtn.setOnTouchListener(this);
		moneyDeleteBtn.setOnTouchListener(this);
		cancelBtn.setOnTouchListener(this);
		saveBtn.setOnTouchListener(this);
		offlineBtn.setOnTouchListener(this);

		favoriteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rideController.selectGotoTypeDialog();
			}
		});

		personAddBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped at 10. Pressing at 10 gives 11 and then back to 10, so the field keeps
				// showing 10.
				personValue = personValue + 1;
				if (personValue > 10) {
					personValue = 10;
				}
				personCountEditText.setText(String.valueOf(personValue));
			}
		});
		personDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped at 1. Pressing at 1 gives 0 and then back to 1.
				personValue = personValue - 1;
				if (personValue < 1) {
					personValue = 1;
				}
				personCountEditText.setText(String.valueOf(personValue));
			}
		});
		moneyAddBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText fires the text watcher, which parses the new text into moneyValue.
				// Parsing again here gives the same value. For example, 5 becomes 6, the field
				// shows "6", and moneyValue stays 6.
				moneyValue = moneyValue + 1;
				moneyEditText.setText(String.valueOf(moneyValue));
				moneyValue = Float
						.valueOf(moneyEditText.getText().toString())
						.intValue();
			}
		});
		moneyDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A price below 1 is shown as an empty field. For example, 1 becomes 0, the field
				// is cleared, and the watcher parses the empty text to 0.
				moneyValue = moneyValue - 1;
				if (moneyValue < 1) {
					moneyValue = 0;
					moneyEditText.setText("");
				} else {
					moneyEditText.setText(String.valueOf(moneyValue));
				}
			}
		});
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is pending. A blank trimmed destination shows a
				// toast instead of sending.
				if (dataReturned) {
					if (StringUtil.isEmpty(gotoEditText.getText()
							.toString().trim())) {
						Toast toast = Toast.makeText(getContext(),
								R.string.ride_rider_no_carpool_info_warm, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						SymeZaUtil.hiddenKeyBoard(rideController.getContent());
						progressBar.setVisibility(View.VISIBLE);
						UpdatePassengerRiderRequirementTask updatePassengerRiderRequirementTask = new UpdatePassengerRiderRequirementTask();
						// The flag is cleared before execute so a second tap cannot start another
						// task.
						dataReturned = false;
						updatePassengerRiderRequirementTask.execute("");
						
						// The destination is stored as a favorite as soon as the request starts.
						// This happens whatever the server later answers.
						saveGotoToMyFavorite();
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel discards edits back to the last saved values, clears the overlay focus,
				// and restarts both polls with stop before start. It then hides the mask and this
				// panel.
				SymeZaUtil.hiddenKeyBoard(rideController.getContent());
				resetRequirement();
				rideController.getOverlay_2().setLastFocusedIndexForOther(-1);
				rideController.getOverlay_2().setFocus(null);
				rideController.stopGetArroundPerson();
				rideController.stopCheckCallStatus();
				
				rideController.startGetArroundPerson();
				rideController.startCheckCallStatus();
				rideController.getMaskButton().setVisibility(
						View.INVISIBLE);
				rideController.getPassengerRiderRequirement()
						.setVisibility(View.INVISIBLE);
			}
		});
		offlineBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Offline needs no unsaved form values; it sends only the user key.
				if(dataReturned){
					RiderOfflineTask riderOfflineTask = new RiderOfflineTask();
					riderOfflineTask.execute("");
					dataReturned = false;
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		moneyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The text is parsed as a float and truncated. "12.7" gives 12, empty text gives
				// 0, and unparsable text is logged and gives 0.
				int realValue = 0;
				try{
					String newValue = s.toString().trim();
					if (!StringUtil.isEmpty(newValue)) {
						realValue = Float.valueOf(newValue)
						.intValue();
					}
				}catch(Exception ex){
					Log.e(TAG, "string to int error:", ex);
				}
				moneyValue = realValue;
			}
		});
	}

	/**
	 * Returns the panel to its unsaved state after going offline. The taxi option is checked
	 * again, the fields are emptied, cancel and offline are hidden, and save shows the online
	 * label. Clearing the price field makes the watcher set moneyValue to 0.
	 */
	private void clearRequirement(){
		personValue = 1;
		oldPersonValue = 1;
		gotoLatitude = 0;
		gotoLongitude = 0;
		oldGotoLatitude = 0;
		oldGotoLongitude = 0;
		isTaxiIncludeOld = true;
		isTaxiInclude = true;
		includeTaxiCheckedImg.setVisibility(View.VISIBLE);
		includeTaxiNoCheckImg.setVisibility(View.INVISIBLE);
		personCountEditText.setText(String.valueOf(oldPersonValue));
		gotoEditText.setText("");
		moneyEditText.setText("");
		
		cancelBtn.setVisibility(View.INVISIBLE);
		offlineBtn.setVisibility(View.INVISIBLE);
		saveBtn.setText(R.string.online);
	}
	
	/**
	 * Passes the current coordinates, the trimmed destination text and a fixed "1" to the
	 * content's favorite store.
	 */
	private void saveGotoToMyFavorite() {
		rideController.getContent().saveMyFavoritePlace(gotoLatitude,
				gotoLongitude, gotoEditText.getText().toString().trim(),
				"1");
	}

	/**
	 * Copies each old twin back into the current value and the widgets. It is called by cancel and
	 * by a save reply that keeps the earlier requirement.
	 */
	public void resetRequirement() {
		personValue = oldPersonValue;
		gotoLatitude = oldGotoLatitude;
		gotoLongitude = oldGotoLongitude;
		isTaxiInclude = isTaxiIncludeOld;
		if(isTaxiInclude){
			this.includeTaxiCheckedImg.setVisibility(View.VISIBLE);
			this.includeTaxiNoCheckImg.setVisibility(View.INVISIBLE);
		} else {
			this.includeTaxiCheckedImg.setVisibility(View.INVISIBLE);
			this.includeTaxiNoCheckImg.setVisibility(View.VISIBLE);
		}
		// A stored count outside 1 to 10 is replaced by 1, both in oldPersonValue and in the
		// field.
		if (oldPersonValue < 1 || oldPersonValue > 10) {
			oldPersonValue = 1;
			personCountEditText.setText("1");
		} else {
			personCountEditText.setText(String.valueOf(oldPersonValue));
		}

		if (StringUtil.isEmpty(oldGotoValue)) {
			gotoEditText.setText("");
		} else {
			gotoEditText.setText(oldGotoValue);
		}

		moneyValue = oldMoneyValue;
		// Like the delete button, a price below 1 is shown as an empty field.
		if (moneyValue < 1) {
			moneyEditText.setText("");
		} else {
			moneyEditText.setText(String.valueOf(moneyValue));
		}

	}

	/**
	 * Sends the form as a multipart POST and returns the response body. An error or a status other
	 * than 200 gives "".
	 */
	private class UpdatePassengerRiderRequirementTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// A fresh random boundary is made for each request so that it does not occur in the
			// part values.
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";

			HttpURLConnection conn = null;
			try {
				URL uri = new URL(SymeZaUtil.appUrl + "/mobileapp/modifyRiderRequirement.do");
				conn = (HttpURLConnection) uri.openConnection();
				// Only a read timeout is set, 15 seconds. A read timeout makes the exception path
				// below return "".
				conn.setReadTimeout(15 * 1000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("connection", "close");
				conn.setRequestProperty("Charset", CHARSET);
				conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
						+ ";boundary=" + BOUNDARY);

				StringBuilder sb = new StringBuilder();

				// A HashMap gives no fixed order for the parts, so the server has to find each
				// value by its part name.
				Map<String, String> fileParams = new HashMap<String, String>();
				fileParams.put("passengers",
						String.valueOf(personValue));
				fileParams.put("riderID", SymeZaUtil.userModel.getUserId());
				
				fileParams.put("destination", gotoEditText.getText().toString());
				fileParams
						.put("intentionPrice", String.valueOf(moneyValue));
				fileParams.put("endLatitude", String.valueOf(gotoLatitude));
				fileParams.put("endLongitude", String.valueOf(gotoLongitude));
				fileParams.put("taxiEyeable", isTaxiInclude ? "1" : "0");
				// A currency index past the end of the array is sent as "1", otherwise the index
				// itself is sent.
				if (SymeZaUtil.userModel.getDefaultCurrency() > getResources().getStringArray(R.array.currency_array).length - 1) {
					fileParams.put("currency", "1");
				} else {
					fileParams.put("currency", String.valueOf(SymeZaUtil.userModel
							.getDefaultCurrency()));
				}
				fileParams.put("key", SymeZaUtil.userModel.getKey());

				// Each parameter is sent as its own text part of the multipart body
				Set<Entry<String, String>> set = fileParams.entrySet();
				Iterator<Entry<String, String>> it = set.iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET
							+ LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(entry.getValue());
					sb.append(LINEND);
				}

				DataOutputStream outStream = new DataOutputStream(conn
						.getOutputStream());
				outStream.write(sb.toString().getBytes());

				// The closing delimiter is the boundary with "--" on both sides, ending the
				// multipart body.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
						.getBytes();
				outStream.write(end_data);
				outStream.flush();

				outStream.close();

				int res = conn.getResponseCode();
				// The body is read only for status 200. Each byte read becomes one char of the
				// result.
				if (res == 200) {
					InputStream in = conn.getInputStream();
					int ch;
					sb = new StringBuilder();
					while ((ch = in.read()) != -1) {
						sb.append((char) ch);
					}
					result = sb.toString();
					in.close();
				}
			} catch (Exception e) {
				Log.e("UpdatePassengerDriverRequirementTask", "request error : ", e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}
		
		
		
		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground. The progress bar is hidden and
			// dataReturned is set back before any retry starts.
			progressBar.setVisibility(View.INVISIBLE);
			if (SymeZaUtil.isDebug) {
				Log.e("UpdatePassengerRiderRequirementTask", "update passenger rider requirement result:" + result);
			}
			dataReturned = true;
			if (StringUtil.isEmpty(result)) {
				// An empty result (no answer, or a status other than 200) is not resent; the form
				// stays as it is and save can be pressed again.
			} else {
				// noHeader stops the parse loop, and rejected marks a first element other than
				// PrimaryKey. idTrue is set once PrimaryKey has been seen. For example,
				// <PrimaryKey><value>42</value></PrimaryKey> leaves noHeader false and id "42".
				boolean noHeader = false;
				boolean idTrue = false;
				boolean rejected = false;
				String id = "";
				try {
					// The response must start with a PrimaryKey element; its value element holds the requirement id
					XmlPullParser xmlPullParser = Xml.newPullParser();
					xmlPullParser.setInput(new ByteArrayInputStream(result
							.getBytes()), "UTF-8");
					for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT
							&& !noHeader; eventType = xmlPullParser.next()) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tag = xmlPullParser.getName();
							if (!idTrue) {
								if ("PrimaryKey".equals(tag)) {
									idTrue = true;
								} else {
									noHeader = true;
									rejected = true;
								}
							} else {
								if ("value".equals(tag)) {
									id = xmlPullParser.nextText();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						case XmlPullParser.CDSECT:
							break;
						}
					}
				} catch (Exception ex) {
					// A parse failure sets noHeader but leaves rejected false. When no requirement
					// exists yet, this makes the reply retryable.
					noHeader = true;
					Log.e("UpdatePassengerRiderRequirementTask",
							"parse xml error : ", ex);
				}
				if (noHeader) {
					// With no requirement stored yet, an unparsable reply is retried. Otherwise
					// the edits are discarded and the panel closes on the earlier
					// requirement.
					if (StringUtil.isEmpty(rideController
							.getRequirementId()) && !rejected) {
						// The retry runs only when SymeZaUtil.canSendRequest is true. Otherwise
						// dataReturned stays true and the form is left for another save.
						if (SymeZaUtil.canSendRequest) {
							progressBar.setVisibility(View.VISIBLE);
							dataReturned = false;
							UpdatePassengerRiderRequirementTask updatePassengerRiderRequirementTask = new UpdatePassengerRiderRequirementTask();
							updatePassengerRiderRequirementTask.execute("");
						}
					} else {
						resetRequirement();
						rideController.getMaskButton().setVisibility(
								View.INVISIBLE);
						rideController.getPassengerRiderRequirement()
								.setVisibility(View.INVISIBLE);
						rideController.startCheckCallStatus();
						rideController.startGetArroundPerson();
					}
				} else {
					// On success the current values become the old twins, so a later cancel or
					// rejected reply returns to this saved state.
					rideController.setRequirementId(id);
					oldGotoValue = gotoEditText.getText().toString()
							.trim();
					oldPersonValue = personValue;
					oldMoneyValue = moneyValue;
					oldGotoLatitude = gotoLatitude;
					oldGotoLongitude = gotoLongitude;
					isTaxiIncludeOld = isTaxiInclude;
					rideController.getMaskButton().setVisibility(
							View.INVISIBLE);
					rideController.getPassengerRiderRequirement()
							.setVisibility(View.INVISIBLE);
					// Offline and cancel appear only after a save succeeds, and save then shows
					// the modify label. clearRequirement undoes all three.
					getOfflineBtn().setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.VISIBLE);
					saveBtn.setText(R.string.ride_modify_requirement_text);
					rideController.startCheckCallStatus();
					rideController.startGetArroundPerson();
					
					rideController.showRiderShouldCallFirstTip();
				}
			}
		}
	}
	
	/**
	 * Posts only the user key to the clear endpoint through HttpProxy. The result stays "" unless
	 * the proxy reports a successful request.
	 */
	private class RiderOfflineTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			
			String url = SymeZaUtil.appUrl + "/mobileapp/clearRiderRequirement.do" ;
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("key", SymeZaUtil.userModel.getKey());
			HttpResult httpResult = HttpProxy.sendRequestByPostMethod(url, parameters);
			if(httpResult != null && httpResult.isRequestSuccess()){
				result = httpResult.getResultString();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.INVISIBLE);
			dataReturned = true;
			boolean success = false;
			if(!StringUtil.isEmpty(result)){
				// Success is decided by finding global.success at an index above 0 in the reply
				// text. Any other reply, including "", shows the failure toast.
				if(result.indexOf("global.success")>0){
					success = true; 
				}
			}
			if(success){
				// On success the whole form is cleared, including the coordinates and the taxi
				// option.
				clearRequirement();
				Toast toast = Toast.makeText(getContext(),
						R.string.ride_offline_success, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getContext(),
					R.string.ride_offline_fail, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing dims the drawable (for ImageButtons) or the background (for other views) to
		// alpha 150. Every other action, including move and up, sets it back to 250.
		int action = event.getAction();
		if (v instanceof ImageButton) {
			ImageButton imageButton = (ImageButton) v;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				imageButton.getDrawable().setAlpha(150);
				break;
			default:
				imageButton.getDrawable().setAlpha(250);
				break;
			}
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.getBackground().setAlpha(150);
				break;
			default:
				v.getBackground().setAlpha(250);
				break;
			}
		}
		v.invalidate();
		// Returning false leaves the event unconsumed, so the click listeners still fire.
		return false;
	}

	public Button getPersonAddBtn() {
		return personAddBtn;
	}

	/**
	 * Replacing this field does not move the listeners the constructor attached to the inflated
	 * button.
	 */
	public void setPersonAddBtn(Button personAddBtn) {
		this.personAddBtn = personAddBtn;
	}

	public Button getPersonDeleteBtn() {
		return personDeleteBtn;
	}

	public void setPersonDeleteBtn(Button personDeleteBtn) {
		this.personDeleteBtn = personDeleteBtn;
	}

	public EditText getGotoEditText() {
		return gotoEditText;
	}

	public void setGotoEditText(EditText gotoEditText) {
		this.gotoEditText = gotoEditText;
	}

	public EditText getPersonCountEditText() {
		return personCountEditText;
	}

	public void setPersonCountEditText(EditText personCountEditText) {
		this.personCountEditText = personCountEditText;
	}

	public EditText getMoneyEditText() {
		return moneyEditText;
	}

	public void setMoneyEditText(EditText moneyEditText) {
		this.moneyEditText = moneyEditText;
	}

	public TextView getCurrencyTextView() {
		return currencyTextView;
	}

	public void setCurrencyTextView(TextView currencyTextView) {
		this.currencyTextView = currencyTextView;
	}

	public Button getMoneyAddBtn() {
		return moneyAddBtn;
	}

	public void setMoneyAddBtn(Button moneyAddBtn) {
		this.moneyAddBtn = moneyAddBtn;
	}

	public Button getMoneyDeleteBtn() {
		return moneyDeleteBtn;
	}

	public void setMoneyDeleteBtn(Button moneyDeleteBtn) {
		this.moneyDeleteBtn = moneyDeleteBtn;
	}

	public Button getCancelBtn() {
		return cancelBtn;
	}

	public void setCancelBtn(Button cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	public Button getSaveBtn() {
		return saveBtn;
	}

	public void setSaveBtn(Button saveBtn) {
		this.saveBtn = saveBtn;
	}

	public RideController getRideController() {
		return rideController;
	}

	/**
	 * Must be called before the destination field, favorite, save or cancel are used, since their
	 * listeners call into the controller without a null check.
	 */
	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public int getMoneyValue() {
		return moneyValue;
	}

	public void setMoneyValue(int moneyValue) {
		this.moneyValue = moneyValue;
	}

	public int getPersonValue() {
		return personValue;
	}

	/**
	 * Not clamped. The next save sends whatever value is set here.
	 */
	public void setPersonValue(int personValue) {
		this.personValue = personValue;
	}

	public int getOldMoneyValue() {
		return oldMoneyValue;
	}

	public void setOldMoneyValue(int oldMoneyValue) {
		this.oldMoneyValue = oldMoneyValue;
	}

	public int getOldPersonValue() {
		return oldPersonValue;
	}

	/**
	 * resetRequirement replaces a value outside 1 to 10 with 1.
	 */
	public void setOldPersonValue(int oldPersonValue) {
		this.oldPersonValue = oldPersonValue;
	}

	public String getOldGotoValue() {
		return oldGotoValue;
	}

	/**
	 * Read by resetRequirement: an empty value clears the destination field, any other value is
	 * shown.
	 */
	public void setOldGotoValue(String oldGotoValue) {
		this.oldGotoValue = oldGotoValue;
	}

	/**
	 * @return the gotoLatitude
	 */
	public double getGotoLatitude() {
		return gotoLatitude;
	}

	/**
	 * @param gotoLatitude
	 *            the gotoLatitude to set
	 */
	public void setGotoLatitude(double gotoLatitude) {
		// Sent as endLatitude on the next save. It becomes oldGotoLatitude only after the server
		// accepts that save.
		this.gotoLatitude = gotoLatitude;
	}

	/**
	 * @return the gotoLongitude
	 */
	public double getGotoLongitude() {
		return gotoLongitude;
	}

	/**
	 * @param gotoLongitude
	 *            the gotoLongitude to set
	 */
	public void setGotoLongitude(double gotoLongitude) {
		this.gotoLongitude = gotoLongitude;
	}

	/**
	 * @return the oldGotoLatitude
	 */
	public double getOldGotoLatitude() {
		return oldGotoLatitude;
	}

	/**
	 * @param oldGotoLatitude
	 *            the oldGotoLatitude to set
	 */
	public void setOldGotoLatitude(double oldGotoLatitude) {
		this.oldGotoLatitude = oldGotoLatitude;
	}

	/**
	 * @return the oldGotoLongitude
	 */
	public double getOldGotoLongitude() {
		return oldGotoLongitude;
	}

	/**
	 * @param oldGotoLongitude
	 *            the oldGotoLongitude to set
	 */
	public void setOldGotoLongitude(double oldGotoLongitude) {
		this.oldGotoLongitude = oldGotoLongitude;
	}

	public ImageView getIncludeTaxiNoCheckImg() {
		return includeTaxiNoCheckImg;
	}

	public void setIncludeTaxiNoCheckImg(ImageView includeTaxiNoCheckImg) {
		this.includeTaxiNoCheckImg = includeTaxiNoCheckImg;
	}

	public ImageView getIncludeTaxiCheckedImg() {
		return includeTaxiCheckedImg;
	}

	public void setIncludeTaxiCheckedImg(ImageView includeTaxiCheckedImg) {
		this.includeTaxiCheckedImg = includeTaxiCheckedImg;
	}

	public Button getIncludeTaxiBtn() {
		return includeTaxiBtn;
	}

	public void setIncludeTaxiBtn(Button includeTaxiBtn) {
		this.includeTaxiBtn = includeTaxiBtn;
	}

	public boolean isTaxiInclude() {
		return isTaxiInclude;
	}

	/**
	 * Changes only the flag. The images and the toggle button, which reads image visibility, keep
	 * their state until the next toggle or reset.
	 */
	public void setTaxiInclude(boolean isTaxiInclude) {
		this.isTaxiInclude = isTaxiInclude;
	}

	public boolean isTaxiIncludeOld() {
		return isTaxiIncludeOld;
	}

	public void setTaxiIncludeOld(boolean isTaxiIncludeOld) {
		this.isTaxiIncludeOld = isTaxiIncludeOld;
	}

	/**
	 * Also used by the save reply handler to show the offline button after a successful save.
	 */
	public Button getOfflineBtn() {
		return offlineBtn;
	}

	public void setOfflineBtn(Button offlineBtn) {
		this.offlineBtn = offlineBtn;
	}
	
}
