/*
 * A custom LinearLayout panel where a driver sets a destination and a count of empty seats and
 * sends them to the server. Tapping save posts the values as multipart form data from an AsyncTask
 * and parses the XML reply for a requirement ID. On success it records the ID in RideController,
 * snapshots the values into the old* fields, and resumes polling through RideController.
 * resetRequirement later restores the panel from that snapshot. Every handler uses rideController,
 * so setRideController must be called before the user touches the panel.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

/**
 * The class is its own touch listener only to dim its buttons while pressed; the click listeners
 * set in the constructor do the work.
 */
public class PassengerDriverRequirementController extends LinearLayout implements View.OnTouchListener {
	/**
	 * This is never assigned in the class except through setRideController, yet the focus, click
	 * and helper methods all dereference it.
	 */
	private RideController rideController;

	private ImageButton favoriteBtn;
	private Button plusBtn;
	private Button minusBtn;
	private Button cancelBtn;
	private Button saveBtn;
	private EditText gotoEditText;
	private EditText emptySeatsCount;
	private ProgressBar progressBar;
	/**
	 * This is false while an update request is in flight, and the save handler ignores taps until
	 * onPostExecute sets it back to true, so repeated taps do not start overlapping requests.
	 */
	private boolean dataReturned = true;
	/**
	 * Once set, focusing the destination field no longer opens the destination dialog by itself;
	 * after that only the favorite button opens it.
	 */
	private boolean gotoComeValueShowWhenEditTextFocus;

	/**
	 * The plus and minus buttons keep this between 1 and MAX_EMPTY_SITE, but setEmptySeats assigns
	 * it unchecked.
	 */
	private int emptySeats = 4;
	/**
	 * Only the plus button applies this bound.
	 */
	private static final int MAX_EMPTY_SITE = 15;
	/**
	 * These hold the last values the server accepted, taken on a successful reply;
	 * oldEmptySeatsCount starts at 0, which resetRequirement treats as out of range and replaces
	 * with 4.
	 */
	private String oldGotoValue = "";
	private int oldEmptySeatsCount;

	/**
	 * These are set only through the setters and sent with the request; nothing here derives them
	 * from the text in gotoEditText.
	 */
	private double gotoLatitude;
	private double gotoLongitude;

	private double oldGotoLatitude;
	private double oldGotoLongitude;

	public PassengerDriverRequirementController(Context context, AttributeSet attrs) {

		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.passenger_driver_requirement_controller, this, true);
		favoriteBtn = (ImageButton) findViewById(R.id.passenger_driver_requirement_controller_favorite_btn);
		plusBtn = (Button) findViewById(R.id.passenger_driver_requirement_controller_plus_btn);
		minusBtn = (Button) findViewById(R.id.passenger_driver_requirement_controller_minus_btn);
		cancelBtn = (Button) findViewById(R.id.passenger_driver_requirement_controller_cancel_btn);
		saveBtn = (Button) findViewById(R.id.passenger_driver_requirement_controller_save_btn);
		gotoEditText = (EditText) findViewById(R.id.passenger_driver_requirement_controller_goto_edit_text);
		emptySeatsCount = (EditText) findViewById(R.id.passenger_driver_requirement_controller_empty_seats_count);
		progressBar = (ProgressBar) findViewById(R.id.passenger_driver_requirement_controller_progress_bar);
		// The spinner stays hidden until a request starts and is hidden again in onPostExecute.
		progressBar.setVisibility(View.INVISIBLE);
		plusBtn.setOnTouchListener(this);
		saveBtn.setOnTouchListener(this);
		cancelBtn.setOnTouchListener(this);
		minusBtn.setOnTouchListener(this);
		gotoEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !gotoComeValueShowWhenEditTextFocus) {
					rideController.selectGotoTypeDialog();
					gotoComeValueShowWhenEditTextFocus = true;
				}

			}
		});
		favoriteBtn.setOnTouchListener(this);
		favoriteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rideController.selectGotoTypeDialog();

			}
		});
		// Cancel stays hidden until the first successful save, which makes it visible.
		cancelBtn.setVisibility(View.INVISIBLE);
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dataReturned) {
					SymeZaUtil.hiddenKeyBoard(rideController.getContent());
					// An empty destination sends nothing and only resumes polling.
					if (StringUtil.isEmpty(gotoEditText.getText().toString().trim())) {
						startGetArroundPerson();
					} else {
						dataReturned = false;
						progressBar.setVisibility(View.VISIBLE);
						UpdatePassengerDriverRequirementTask task = new UpdatePassengerDriverRequirementTask();
						// The argument is ignored; doInBackground reads the fields directly.
						task.execute("");
						// The favorite is stored right after the task starts, without waiting for
						// its reply, so it is saved even when the update fails.
						saveGotoToMyFavorite();
					}
				}

			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SymeZaUtil.hiddenKeyBoard(rideController.getContent());
				// Cancel reverts the form to the last accepted values and clears the overlay focus
				// before resuming polling.
				resetRequirement();
				rideController.getOverlay_2().setLastFocusedIndexForOther(-1);
				rideController.getOverlay_2().setFocus(null);
				startGetArroundPerson();
			}
		});

		plusBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 15, a tap gives 16, which is clamped back to 15.
				emptySeats = emptySeats + 1;
				if (emptySeats > MAX_EMPTY_SITE) {
					emptySeats = MAX_EMPTY_SITE;
				}
				emptySeatsCount.setText(String.valueOf(emptySeats));
			}
		});
		minusBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 1, a tap gives 0, which is raised back to 1.
				emptySeats = emptySeats - 1;
				if (emptySeats < 1) {
					emptySeats = 1;
				}
				emptySeatsCount.setText(String.valueOf(emptySeats));
			}
		});
	}

	private void saveGotoToMyFavorite() {
		rideController.getContent().saveMyFavoritePlace(gotoLatitude, gotoLongitude,
				gotoEditText.getText().toString().trim(), "1");

	}

	/**
	 * This hides the mask and the requirement panel, then stops and restarts the call-status
	 * check, then restarts getArroundPerson polling in that order.
	 */
	private void startGetArroundPerson() {
		rideController.getMaskButton().setVisibility(View.INVISIBLE);
		rideController.getPassengerDriverRequirement().setVisibility(View.INVISIBLE);
		rideController.stopGetArroundPerson();
		rideController.stopCheckCallStatus();
		rideController.startCheckCallStatus();
		rideController.startGetArroundPerson();
	}

	/**
	 * This sends the form on a background thread; its reply is handled on the UI thread in
	 * onPostExecute.
	 */
	private class UpdatePassengerDriverRequirementTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// A fresh random boundary is used for each request.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
			HttpURLConnection conn = null;
			String result = "";
			try {
				URL uri = new URL(SymeZaUtil.appUrl + "/mobileapp/modifyDriverRequirement.do");
				conn = (HttpURLConnection) uri.openConnection();
				conn.setReadTimeout(15 * 1000); // 读取超时时间
				conn.setDoInput(true);// 允许输入
				conn.setDoOutput(true);// 允许输出
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST");
				conn.setRequestProperty("connection", "close");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
				// Each map entry becomes one part: the boundary line, three header lines, a blank
				// line, the value, then CRLF; HashMap gives the parts no fixed order.
				StringBuilder sb = new StringBuilder();
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("driverID", SymeZaUtil.userModel.getUserId());
				params2.put("destination", gotoEditText.getText().toString());
				params2.put("currency", String.valueOf(SymeZaUtil.userModel.getDefaultCurrency()));
				params2.put("emptySeats", String.valueOf(emptySeats));
				params2.put("key", SymeZaUtil.userModel.getKey());

				params2.put("endLatitude", String.valueOf(gotoLatitude));
				params2.put("endLongitude", String.valueOf(gotoLongitude));

				/***
				 * 上传文本参数
				 */
				for (Map.Entry<String, String> entry : params2.entrySet()) {
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(entry.getValue());
					sb.append(LINEND);
				}

				DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
				outStream.write(sb.toString().getBytes());
				// 结束边界
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
				outStream.write(end_data);
				outStream.flush();
				outStream.close();
				// 得到响应码
				int res = conn.getResponseCode();
				// Any status other than 200 leaves result empty, and onPostExecute then does
				// nothing further.
				if (res == 200) {
					// 得到服务器响应的输入流
					InputStream in = conn.getInputStream();
					int ch;
					StringBuilder sb2 = new StringBuilder();
					// 获得返回结果
					while ((ch = in.read()) != -1) {
						sb2.append((char) ch);
					}
					result = sb2.toString();
					in.close();
				}

			} catch (Exception e) {
				// Any exception is only logged; result stays "" and is returned as on a non-200
				// reply.
				Log.e("UpdatePassengerDriverRequirementTask", "request error : ", e);
			} finally {
				// The connection is released whether the request succeeded or threw.
				if (conn != null) {
					conn.disconnect();
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The spinner is cleared and dataReturned reset before the reply is examined, so save
			// is usable again whatever happens next.
			progressBar.setVisibility(View.INVISIBLE);
			if (SymeZaUtil.isDebug) {
				Log.e("UpdatePassengerDriverRequirementTask result :　", result);
			}
			dataReturned = true;
			// An empty result covers a non-200 status, an exception, or an empty body.
			if (StringUtil.isEmpty(result)) {
				// It is not resent; the form stays as it is and save can be pressed again.
			} else {
				boolean errorHappened = false;
				boolean processRequired = false;
				boolean rejected = false;
				String requirementId = "";
				// The first start tag must be PrimaryKey, or the reply counts as rejected; after
				// it, the text of each value tag becomes the ID, and a later value overwrites an
				// earlier one. For example, <PrimaryKey><value>42</value></PrimaryKey> yields the
				// ID "42".
				try {
					XmlPullParser xmlPullParser = Xml.newPullParser();
					xmlPullParser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
					int eventCode = xmlPullParser.getEventType();
					// Parsing stops at the end of the document or as soon as a rejection is
					// flagged.
					while (eventCode != XmlPullParser.END_DOCUMENT && !errorHappened) {
						switch (eventCode) {
						case XmlPullParser.START_TAG:
							String tag = xmlPullParser.getName();
							if (!processRequired) {
								if ("PrimaryKey".equals(tag)) {
									processRequired = true;
								} else {
									errorHappened = true;
									rejected = true;
								}
							} else {
								if ("value".equals(tag)) {
									requirementId = xmlPullParser.nextText();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
						}
						eventCode = xmlPullParser.next();
					}
				} catch (Exception e) {
					// A parser exception sets errorHappened but not rejected, so a malformed reply
					// can lead to a resend.
					errorHappened = true;
					Log.e("UpdatePassengerDriverRequirementTask", "parse xml error : ", e);
				}
				if (errorHappened) {
					// On a failed parse, the outcome depends on whether a requirement already
					// exists. With no requirement ID yet and no other root in the reply, the request
					// is re-sent while canSendRequest holds. Otherwise the form reverts to the last
					// saved values and polling resumes.
					if (StringUtil.isEmpty(rideController.getRequirementId()) && !rejected) {
						// When canSendRequest is false nothing happens, and the form stays as
						// entered with the spinner hidden.
						if (SymeZaUtil.canSendRequest) {
							progressBar.setVisibility(View.VISIBLE);
							dataReturned = false;

							UpdatePassengerDriverRequirementTask task = new UpdatePassengerDriverRequirementTask();
							task.execute("");
						}
					} else {
						resetRequirement();
						startGetArroundPerson();
					}
				} else {
					// On success the ID is stored, the entered values become the snapshot that
					// resetRequirement restores, cancel appears and save is relabelled.
					rideController.setRequirementId(requirementId);
					oldGotoValue = gotoEditText.getText().toString().trim();
					oldEmptySeatsCount = emptySeats;

					oldGotoLatitude = gotoLatitude;
					oldGotoLongitude = gotoLongitude;

					startGetArroundPerson();
					cancelBtn.setVisibility(View.VISIBLE);
					saveBtn.setText(R.string.Modify);
				}
			}

		}
	}

	/**
	 * This restores the destination text, coordinates and seat count from the last accepted
	 * snapshot.
	 */
	public void resetRequirement() {
		gotoLatitude = oldGotoLatitude;
		gotoLongitude = oldGotoLongitude;
		if (StringUtil.isEmpty(oldGotoValue)) {
			gotoEditText.setText("");
		} else {
			gotoEditText.setText(oldGotoValue);
		}
		// A stored count outside 1 to 10 becomes 4; for example, 0 before any save, or 12 reached
		// with the plus button, both show 4.
		if (oldEmptySeatsCount < 1 || oldEmptySeatsCount > 10) {
			oldEmptySeatsCount = 4;
			emptySeats = 4;
			emptySeatsCount.setText("4");
		} else {
			emptySeats = oldEmptySeatsCount;
			emptySeatsCount.setText(String.valueOf(oldEmptySeatsCount));
		}
	}

	/**
	 * 触摸控件的时候。
	 * 
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN dims the view to alpha 150, and any other action, including moves, restores
		// it to 250.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// An ImageButton is dimmed through its image drawable, and the other buttons through
			// their background.
			if (v instanceof ImageButton) {
				((ImageButton) v).getDrawable().setAlpha(150);
			} else {
				v.getBackground().setAlpha(150);
			}
			break;
		default:
			if (v instanceof ImageButton) {
				((ImageButton) v).getDrawable().setAlpha(250);
			} else {
				v.getBackground().setAlpha(250);
			}
			break;
		}
		v.invalidate();
		// Returning false leaves the event unconsumed, so the click listeners still fire.
		return false;
	}

	/**
	 * @return the plusBtn
	 */
	public Button getPlusBtn() {
		return plusBtn;
	}

	/**
	 * @param plusBtn
	 *            the plusBtn to set
	 */
	public void setPlusBtn(Button plusBtn) {
		this.plusBtn = plusBtn;
	}

	/**
	 * @return the minusBtn
	 */
	public Button getMinusBtn() {
		return minusBtn;
	}

	/**
	 * @param minusBtn
	 *            the minusBtn to set
	 */
	public void setMinusBtn(Button minusBtn) {
		this.minusBtn = minusBtn;
	}

	/**
	 * @return the cancelBtn
	 */
	public Button getCancelBtn() {
		return cancelBtn;
	}

	/**
	 * @param cancelBtn
	 *            the cancelBtn to set
	 */
	public void setCancelBtn(Button cancelBtn) {
		this.cancelBtn = cancelBtn;
	}

	/**
	 * @return the saveBtn
	 */
	public Button getSaveBtn() {
		return saveBtn;
	}

	/**
	 * @param saveBtn
	 *            the saveBtn to set
	 */
	public void setSaveBtn(Button saveBtn) {
		this.saveBtn = saveBtn;
	}

	/**
	 * @return the gotoEditText
	 */
	public EditText getGotoEditText() {
		return gotoEditText;
	}

	/**
	 * @param gotoEditText
	 *            the gotoEditText to set
	 */
	public void setGotoEditText(EditText gotoEditText) {
		this.gotoEditText = gotoEditText;
	}

	/**
	 * @return the emptySeatsCount
	 */
	public EditText getEmptySeatsCount() {
		return emptySeatsCount;
	}

	/**
	 * @param emptySeatsCount
	 *            the emptySeatsCount to set
	 */
	public void setEmptySeatsCount(EditText emptySeatsCount) {
		this.emptySeatsCount = emptySeatsCount;
	}

	/**
	 * @return the rideController
	 */
	public RideController getRideController() {
		return rideController;
	}

	/**
	 * @param rideController
	 *            the rideController to set
	 */
	public void setRideController(RideController rideController) {
		// Call this before the panel can receive input, because the listeners use this reference
		// without a null check.
		this.rideController = rideController;
	}

	/**
	 * @return the emptySeats
	 */
	public int getEmptySeats() {
		return emptySeats;
	}

	/**
	 * @param emptySeats
	 *            the emptySeats to set
	 */
	public void setEmptySeats(int emptySeats) {
		// This neither clamps the value nor updates emptySeatsCount; the field shows it only after
		// the next plus, minus or reset.
		this.emptySeats = emptySeats;
	}

	/**
	 * @return the oldGotoValue
	 */
	public String getOldGotoValue() {
		return oldGotoValue;
	}

	/**
	 * @param oldGotoValue
	 *            the oldGotoValue to set
	 */
	public void setOldGotoValue(String oldGotoValue) {
		this.oldGotoValue = oldGotoValue;
	}

	/**
	 * @return the oldEmptySeatsCount
	 */
	public int getOldEmptySeatsCount() {
		return oldEmptySeatsCount;
	}

	/**
	 * @param oldEmptySeatsCount
	 *            the oldEmptySeatsCount to set
	 */
	public void setOldEmptySeatsCount(int oldEmptySeatsCount) {
		this.oldEmptySeatsCount = oldEmptySeatsCount;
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
		// This does not change gotoEditText, since the destination text and its coordinates are
		// set separately.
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
		// resetRequirement copies this back into gotoLongitude, and a successful reply overwrites
		// it.
		this.oldGotoLongitude = oldGotoLongitude;
	}

}
