/*
 * Runs a pop-up form where a rider enters a cargo requirement: type and volume, destination, an
 * intended price and a currency label. Save checks the two text fields, then posts them with the
 * destination coordinates on a background task. A reply whose first tag is PrimaryKey stores its
 * value on the RideController and copies the current values into the old* fields. Cancel, and some
 * failed replies, restore the form from those old* fields through resetRequirement. A text watcher
 * keeps moneyValue in step with the price field. setRideController must be called before any
 * listener fires, because every handler goes through the controller.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Also acts as its own touch listener, which dims the save, cancel and favorite buttons while they
 * are pressed.
 */
public class CargoRiderRequirementController extends LinearLayout
		implements View.OnTouchListener {

	private static final String TAG = "CargoRiderRequirementController";
	private RideController rideController;
	private EditText typeVolumeEditText;
	private EditText gotoEditText;
	private EditText moneyEditText;
	private TextView currencyTextView;
	private ProgressBar progressBar;
	private Button cancelButton;
	private Button saveButton;
	private ImageButton favoriteBtn;

	/**
	 * Whole-number price read from moneyEditText by truncation, so input 12.9 gives 12 and empty
	 * or unparsable text gives 0. oldMoneyValue holds the last value the server accepted.
	 */
	private int moneyValue;
	private int oldMoneyValue;
	/**
	 * These start as empty strings, so resetRequirement clears the fields until a save succeeds or
	 * outside code seeds them through the setters.
	 */
	private String oldGotoValue = "";
	private String oldCapacityValue = "";

	/**
	 * 记录以前的latitude longitude，在取消修改的时候回滚
	 */
	private double gotoLatitude;
	/**
	 * Set from outside through the setters, then sent as endLatitude/endLongitude and passed to
	 * the favorite-place save; the old* pair is rolled back into them by resetRequirement.
	 */
	private double gotoLongitude;
	private double oldGotoLatitude;
	private double oldGotoLongitude;

	/**
	 * True while no update task is in flight. Save and the retry path clear it, and onPostExecute
	 * sets it back before it parses the reply.
	 */
	private boolean dataReturned = true;
	/**
	 * Once true, focusing the destination field no longer opens the dialog; nothing in this class
	 * sets it back to false.
	 */
	private boolean gotoComeValueShowWhenEditTextFocus;

	public CargoRiderRequirementController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.cargo_rider_requirement_controller, this, true);
		typeVolumeEditText = (EditText) findViewById(R.id.cargo_rider_requirement_controller_type_volume_edit_text);
		gotoEditText = (EditText) findViewById(R.id.cargo_rider_requirement_controller_goto_edit_text);
		moneyEditText = (EditText) findViewById(R.id.cargo_rider_requirement_controller_money_edit_text);
		currencyTextView = (TextView) findViewById(R.id.cargo_rider_requirement_controller_currency_text_view);
		progressBar = (ProgressBar) findViewById(R.id.cargo_rider_requirement_controller_progress_bar);
		cancelButton = (Button) findViewById(R.id.cargo_rider_requirement_controller_cancel_button);
		saveButton = (Button) findViewById(R.id.cargo_rider_requirement_controller_save_button);
		favoriteBtn = (ImageButton) findViewById(R.id.cargo_rider_requirement_controller_favorite_btn);

		favoriteBtn.setOnTouchListener(this);

		// Only the first focus of the destination field opens the goto-type dialog. After that the
		// favorite button is the way to reopen it.
		gotoEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!gotoComeValueShowWhenEditTextFocus) {
						getRideController().selectGotoTypeDialog();
						gotoComeValueShowWhenEditTextFocus = true;
					}
				}
			}
		});

		progressBar.setVisibility(View.INVISIBLE);

		// 默认币种，超出范围时使用下标5
		int defaultCurrency = SymeZaUtil.userModel.getDefaultCurrency();
		// The check covers only the upper bound: an index equal to or past the array length is
		// swapped for index 5 before the lookup. The user's stored default is not changed, and the
		// request still sends that stored value.
		if (defaultCurrency >= getResources().getStringArray(
				R.array.currency_array).length) {
			defaultCurrency = 5;
		}
		currencyTextView.setText(getResources().getStringArray(
				R.array.currency_array)[defaultCurrency]);

		// 设置事件
		favoriteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getRideController().selectGotoTypeDialog();
			}
		});
		// Cancel closes both requirement pop-ups and the mask, rolls the fields back and clears
		// the overlay's focused item. It then stops and starts the nearby-person and call-status
		// polling.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收起键盘
				SymeZaUtil.hiddenKeyBoard(getRideController().getContent());

				// 把蒙布按钮设置为隐藏
				getRideController().getMaskButton().setVisibility(
						View.INVISIBLE);
				// 把弹出层cargoRiderRequirement隐藏掉
				getRideController().getCargoRiderRequirement().setVisibility(
						View.INVISIBLE);
				// 把弹出层cargoDriverRequirement隐藏掉
				getRideController().getCargoDriverRequirement().setVisibility(
						View.INVISIBLE);
				// 取消后，恢复EditText的值为上一个成功发布的值
				// 如果oldValue的值是空的，那么置空
				resetRequirement();
				// 去掉上次点击的图片
				getRideController().getOverlay_2().setLastFocusedIndexForOther(
						-1);
				getRideController().getOverlay_2()
						.setFocus(null);
				// 取消后，重新取得司机的信息，按钮和检查呼叫状态
				getRideController().stopGetArroundPerson();
				getRideController().stopCheckCallStatus();
				getRideController().startGetArroundPerson();
				getRideController().startCheckCallStatus();
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a request is pending, extra taps on save do nothing.
				if (dataReturned) {
					// 检验输入是否合法
					if (StringUtil.isEmpty(gotoEditText.getText().toString())) {
						Toast tempErrorToast = Toast.makeText(getContext(),
								R.string.ride_rider_no_carpool_info_warm,
								Toast.LENGTH_SHORT);
						tempErrorToast.setGravity(Gravity.CENTER, 0, 0);
						tempErrorToast.show();
						return;
					}
					if (StringUtil.isEmpty(typeVolumeEditText.getText()
							.toString())) {
						Toast tempErrorToast = Toast.makeText(getContext(),
								R.string.ride_rider_no_carpool_info_warm,
								Toast.LENGTH_SHORT);
						tempErrorToast.setGravity(Gravity.CENTER, 0, 0);
						tempErrorToast.show();
						return;
					}
					// 检验通过，发送更新request
					// 把dataReturned设置成false，防止多次点击保存按钮
					dataReturned = false;
					UpdateCargoRiderRequirementTask updateCargoRiderRequirementTask = new UpdateCargoRiderRequirementTask();
					updateCargoRiderRequirementTask
							.execute(new String[] { "" });
					progressBar.setVisibility(View.VISIBLE);
					// 收起键盘
					SymeZaUtil.hiddenKeyBoard(getRideController()
							.getContent());
					// Runs as soon as the task starts, so the destination goes to favorites
					// whatever the server later replies.
					saveGotoToMyFavorite();
				}
			}
		});

		// 设置按钮的点击保存,取消的效果
		cancelButton.setOnTouchListener(this);
		saveButton.setOnTouchListener(this);

		// for result money EditText
		moneyEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputMoneyValueStr = s.toString();
				// Parsing goes through Float so that decimal input is accepted; intValue drops the
				// fraction, e.g. "30.75" becomes 30.
				int inputMoneyValue = 0;
				try {
					inputMoneyValueStr = inputMoneyValueStr.trim();
					if (!StringUtil.isEmpty(inputMoneyValueStr)) {
						inputMoneyValue = Float.valueOf(inputMoneyValueStr)
								.intValue();
					}
				} catch (Exception ex) {
					Log.e(TAG, "string to int error:", ex);
				}
				// Assigned even after a parse exception, so invalid text resets moneyValue to 0
				// and not to its earlier value.
				moneyValue = inputMoneyValue;
			}
		});

	}

	/**
	 * 把目的地保存到我的常用地点
	 */
	private void saveGotoToMyFavorite() {
		// Uses the current coordinates and trimmed destination text. The last argument is passed
		// through unchanged.
		getRideController().getContent().saveMyFavoritePlace(gotoLatitude,
				gotoLongitude, gotoEditText.getText().toString().trim(), "1");
	}

	/**
	 * Copies the old* values back into the fields and coordinates. A null or empty old string
	 * becomes an empty field. A saved price below 1 shows as an empty price field: oldMoneyValue 0
	 * gives "" and 30 gives "30".
	 */
	public void resetRequirement() {
		if (StringUtil.isEmpty(oldGotoValue)) {
			gotoEditText.setText("");
		} else {
			gotoEditText.setText(oldGotoValue);
		}
		if (StringUtil.isEmpty(oldCapacityValue)) {
			typeVolumeEditText.setText("");
		} else {
			typeVolumeEditText.setText(oldCapacityValue);
		}
		// set old latitude longitude
		gotoLatitude = oldGotoLatitude;
		gotoLongitude = oldGotoLongitude;
		// set old money
		moneyValue = oldMoneyValue;
		if (moneyValue < 1) {
			moneyEditText.setText("");
		} else {
			moneyEditText.setText(String.valueOf(moneyValue));
		}
	}

	/**
	 * 按钮按下时降低透明度，松开后恢复
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// ACTION_DOWN sets alpha to 150. Every other action, including MOVE, UP and CANCEL, sets
		// it to 250. Returning false lets the view's own touch handling go on, so the click
		// listeners still fire.
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (v instanceof ImageButton) {
				ImageButton imageButton = (ImageButton) v;
				imageButton.getDrawable().setAlpha(150);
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
		return false;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(Button cancelButton) {
		this.cancelButton = cancelButton;
	}

	public Button getSaveButton() {
		return saveButton;
	}

	public void setSaveButton(Button saveButton) {
		this.saveButton = saveButton;
	}

	public EditText getTypeVolumeEditText() {
		return typeVolumeEditText;
	}

	public void setTypeVolumeEditText(EditText typeVolumeEditText) {
		this.typeVolumeEditText = typeVolumeEditText;
	}

	public EditText getGotoEditText() {
		return gotoEditText;
	}

	public void setGotoEditText(EditText gotoEditText) {
		this.gotoEditText = gotoEditText;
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

	/**
	 * These setters let outside code seed the rollback state that resetRequirement and the cancel
	 * button read.
	 */
	public int getOldMoneyValue() {
		return oldMoneyValue;
	}

	public void setOldMoneyValue(int oldMoneyValue) {
		this.oldMoneyValue = oldMoneyValue;
	}

	public String getOldGotoValue() {
		return oldGotoValue;
	}

	public void setOldGotoValue(String oldGotoValue) {
		this.oldGotoValue = oldGotoValue;
	}

	public String getOldCapacityValue() {
		return oldCapacityValue;
	}

	public void setOldCapacityValue(String oldCapacityValue) {
		this.oldCapacityValue = oldCapacityValue;
	}

	public double getGotoLatitude() {
		return gotoLatitude;
	}

	public void setGotoLatitude(double gotoLatitude) {
		this.gotoLatitude = gotoLatitude;
	}

	public double getGotoLongitude() {
		return gotoLongitude;
	}

	public void setGotoLongitude(double gotoLongitude) {
		this.gotoLongitude = gotoLongitude;
	}

	public double getOldGotoLatitude() {
		return oldGotoLatitude;
	}

	public void setOldGotoLatitude(double oldGotoLatitude) {
		this.oldGotoLatitude = oldGotoLatitude;
	}

	public double getOldGotoLongitude() {
		return oldGotoLongitude;
	}

	public void setOldGotoLongitude(double oldGotoLongitude) {
		this.oldGotoLongitude = oldGotoLongitude;
	}

	/**
	 * 异步提交乘客的货运请求信息
	 */
	private class UpdateCargoRiderRequirementTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Builds the form fields from the current widget text and state. The destination is
			// sent untrimmed, but it is trimmed when it is stored in oldGotoValue.
			String riderRequirementURL = SymeZaUtil.appUrl
					+ "/mobileapp/modifyRiderRequirement.do";

			Map<String, String> riderRequirementParameters = new HashMap<String, String>();
			riderRequirementParameters.put("riderID",
					SymeZaUtil.userModel.getUserId());
			riderRequirementParameters.put("cargoTypeAndVolume",
					typeVolumeEditText.getText().toString().trim());
			// Sends the user's stored default currency, not the clamped index used for the label.
			riderRequirementParameters.put("currency", String
					.valueOf(SymeZaUtil.userModel.getDefaultCurrency()));
			riderRequirementParameters.put("destination", gotoEditText.getText()
					.toString());
			riderRequirementParameters.put("intentionPrice",
					String.valueOf(moneyValue));
			riderRequirementParameters.put("key",
					SymeZaUtil.userModel.getKey());
			riderRequirementParameters.put("endLatitude",
					String.valueOf(gotoLatitude));
			riderRequirementParameters.put("endLongitude",
					String.valueOf(gotoLongitude));
			String result = new FormPostRequest().sendRequest(
					riderRequirementURL, riderRequirementParameters,
					15000);
			// onPostExecute treats an empty result as a failed request.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both are reset before parsing, so the retry branch has to show the progress bar and
			// clear dataReturned again.
			progressBar.setVisibility(View.INVISIBLE);
			dataReturned = true;

			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "update cargo rider requirement result : " + result);
			}

			if (StringUtil.isEmpty(result)) {
				// 发布请求失败，如没网或500错误
				// It is not resent; the form stays as it is and save can be pressed again.
			} else {
				// The first start tag decides the outcome. If it is not PrimaryKey, parsing stops
				// and the reply counts as rejected. After PrimaryKey, the text of any later value
				// tag becomes primaryKey, and the last one wins. For example,
				// <PrimaryKey><value>abc</value></PrimaryKey> yields "abc". A PrimaryKey with no
				// value tag still counts as success with an empty key.
				boolean parseError = false;
				boolean hasPrimary = false;
				boolean rejected = false;
				String primaryKey = "";
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()),
							"UTF-8");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT
							&& !parseError) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String name = parser.getName();
							if (!hasPrimary) {
								if ("PrimaryKey".equals(name)) {
									hasPrimary = true;
								} else {
									parseError = true;
									rejected = true;
								}
							} else {
								if ("value".equals(name)) {
									primaryKey = parser.nextText();
								}
							}
							break;
						default:
							break;
						}
						eventType = parser.next();
					}
				} catch (Exception ex) {
					parseError = true;
					Log.e("UpdatePassengerDriverRequirementTask",
							"parse xml error : ", ex);
				}
				// With no earlier requirement id there is nothing to roll back to, so an unparsable
				// reply is retried. Otherwise the form is restored to the last saved values and the
				// popup closes.
				if (parseError) {
					// 不能解析数据
					if (StringUtil.isEmpty(rideController.getRequirementId()) && !rejected) {
						if (SymeZaUtil.canSendRequest) {
							progressBar.setVisibility(View.VISIBLE);
							UpdateCargoRiderRequirementTask updateCargoRiderRequirementTask = new UpdateCargoRiderRequirementTask();
							dataReturned = false;
							updateCargoRiderRequirementTask
									.execute(new String[] { "" });
						}
					} else {
						// 上次请求成功的主键值还在
						// 还原退出修改页面
						resetRequirement();
						// 把蒙布按钮设置为隐藏
						rideController.getMaskButton().setVisibility(
								View.INVISIBLE);
						// 去掉乘客的请求
						rideController.getCargoRiderRequirement()
								.setVisibility(View.INVISIBLE);
						// 开始检查呼叫状态
						rideController.startCheckCallStatus();
						// 开始得到周围乘客
						rideController.startGetArroundPerson();
					}
				} else {
					// 可以解析数据
					rideController.setRequirementId(primaryKey);
					// 修改请求成功
					oldGotoValue = gotoEditText.getText().toString().trim();
					// On success the current values become the new rollback point for later
					// cancels and failed replies.
					oldCapacityValue = typeVolumeEditText.getText().toString()
							.trim();
					oldGotoLongitude = gotoLongitude;
					oldGotoLatitude = gotoLatitude;
					oldMoneyValue = moneyValue;
					// 把蒙布按钮设置为隐藏
					rideController.getMaskButton().setVisibility(View.INVISIBLE);
					// 去掉乘客的请求
					rideController.getCargoRiderRequirement()
							.setVisibility(View.INVISIBLE);
					// 开始检查呼叫状态
					rideController.startCheckCallStatus();
					// 开始得到周围乘客
					rideController.startGetArroundPerson();
					// 显示取消按钮
					cancelButton.setVisibility(View.VISIBLE);
					// After the first success the cancel button is shown and save is relabeled as
					// modify. The stored requirement id then also moves later unparsable replies
					// to the restore branch instead of the retry.
					saveButton.setText(R.string.Modify);
					// 显示提醒用户先呼叫的提示
					rideController.showRiderShouldCallFirstTip();
				}
			}
		}
	}

}
