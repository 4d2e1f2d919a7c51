/*
 * Edits a cargo driver's requirement, a destination plus a load capacity, and posts it to the
 * server before returning the ride screen to its polling. The owning RideController must be set
 * through its setter first, since the focus, favorite, save and cancel handlers all call into it.
 * Save starts UpdateCargoDriverRequirementTask only when both fields hold text and no earlier
 * request is pending, which dataReturned tracks. The task's onPostExecute parses the XML reply and
 * then commits the current values as the new old* values, resubmits, or restores the old values
 * through resetRequirement.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.requirement;

import com.symeza.symeza.cn_wuhuchuzuche.R;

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
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CargoDriverRequirementController extends LinearLayout implements View.OnTouchListener {
	private Button cancelBtn;
	private Button saveBtn;
	// 载重量
	private EditText capacityEditText;
	private EditText gotoEditText;
	private ImageButton favoriteBtn;
	
	/**
	 * Not found in the layout, so it stays null until setRideController is called.
	 */
	private RideController rideController;
	private String oldGotoValue = "";
	private String oldCapacityValue = "";
	/**
	 * Only the setters assign these in this class, so the caller fills them when a place is
	 * chosen. They are posted with the request and saved to favorites.
	 */
	private double gotoLatitude;
	private double gotoLongitude;
	//用于保存上一次需求点的 经纬度值。保存需求到服务器后才给旧值赋新值。
	private double oldGotoLatitude;
	private double oldGotoLongitude;
	// 目的地输入框第一次得到焦点时是否已弹出过选择对话框
	 private boolean gotoComeValueShowWhenEditTextFocus;

	/**
	 * True while no update request is in flight, and save does nothing while it is false.
	 * onPostExecute sets it back to true, or to false again when it fires a resubmit.
	 */
	private boolean dataReturned = true;
	private ProgressBar progressBar;

	public CargoDriverRequirementController(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cargo_driver_requirement_controller, this, true);
		cancelBtn = (Button) findViewById(R.id.cargo_driver_requirement_controller_cancel_btn);
		saveBtn = (Button) findViewById(R.id.cargo_driver_requirement_controller_save_btn);
		capacityEditText = (EditText) findViewById(R.id.cargo_driver_requirement_controller_capacity_edit_text);
		gotoEditText = (EditText) findViewById(R.id.cargo_driver_requirement_controller_goto_edit_text);
		favoriteBtn = (ImageButton) findViewById(R.id.cargo_driver_requirement_controller_favorite_btn);
		progressBar = (ProgressBar) findViewById(R.id.cargo_driver_requirement_controller_progress_bar);
		
		gotoEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The flag is never cleared in this class, so only the first focus opens the
					// dialog, while the favorite button opens it on every tap.
					if (!gotoComeValueShowWhenEditTextFocus) {
						// 第一次得到焦点时弹出选择对话框
						rideController.selectGotoTypeDialog();
						gotoComeValueShowWhenEditTextFocus = true;
					}
				}
			}
	       
		});
		
		progressBar.setVisibility(View.INVISIBLE);

		cancelBtn.setOnTouchListener(this);
		saveBtn.setOnTouchListener(this);
		this.favoriteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rideController.selectGotoTypeDialog();
			}
		});
		
		// The cancel button starts hidden but keeps its click listener below, so it acts only if
		// other code shows it.
		cancelBtn.setVisibility(View.INVISIBLE);

		saveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dataReturned) {
					SymeZaUtil.hiddenKeyBoard(rideController.getContent());

					// Both fields are trimmed before the check, so spaces alone count as empty,
					// and save then just closes the panel and restarts polling without a request.
					if (!StringUtil.isEmpty(gotoEditText.getText().toString().trim())
							&& !StringUtil.isEmpty(capacityEditText.getText().toString().trim())) {
						dataReturned = false;
						new UpdateCargoDriverRequirementTask().execute("");
						progressBar.setVisibility(View.VISIBLE);
						// The favorite place is stored at once, before the server answers, from
						// the current coordinates and the trimmed destination text.
						saveGotoToMyFavorite();
					} else {
						startGetArroundPerson();
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				resetRequirement();
				startGetArroundPerson();
				SymeZaUtil.hiddenKeyBoard(rideController.getContent());
			}
		});
	
	}

	/**
	 * 保存需求目的地到我的常用站点列表。
	 */
	private void saveGotoToMyFavorite() {
		rideController.getContent().saveMyFavoritePlace(gotoLatitude, gotoLongitude , gotoEditText.getText().toString().trim(), "1");
	}

	/**
	 * Hides the mask and this panel, then stops both pollers before starting them again.
	 */
	private void startGetArroundPerson() {
		this.rideController.getMaskButton().setVisibility(View.INVISIBLE);
		this.rideController.getCargoDriverRequirement().setVisibility(View.INVISIBLE);
		rideController.stopGetArroundPerson();
		rideController.stopCheckCallStatus();
		rideController.startCheckCallStatus();
		rideController.startGetArroundPerson();
	}

	// 需求中止或取消，恢复需求为上一次保存的状态。
	public void resetRequirement() {
		// An empty old value yields an empty field. When nothing has been accepted yet, both
		// fields are cleared and the coordinates return to their default 0.0.
		gotoLatitude = oldGotoLatitude;
		gotoLongitude = oldGotoLongitude;
		if (StringUtil.isEmpty(this.oldGotoValue)) {
			gotoEditText.setText("");
		} else {
			gotoEditText.setText(this.oldGotoValue);
		}

		if (StringUtil.isEmpty(this.oldCapacityValue)) {
			capacityEditText.setText("");
		} else {
			capacityEditText.setText(this.oldCapacityValue);
		}
	}

	/**
	 * Image buttons fade their drawable and other views their background, to alpha 150 while
	 * pressed and 250 for any other action. Returning false lets the click listeners still run.
	 */
	public boolean onTouch(View btn, MotionEvent event) {
		int action = event.getAction();

		if (btn instanceof ImageButton) {
			ImageButton imgBtn = (ImageButton) btn;

			switch (action) {
			// 触摸按钮有一个透明的过渡效果
			case MotionEvent.ACTION_DOWN: { // 按下
				imgBtn.getDrawable().setAlpha(150);
				break;
			}
			default: {
				imgBtn.getDrawable().setAlpha(250);
				break;
			}
			}

		} else {
			switch (action) {
			// 触摸按钮有一个透明的过渡效果
			case MotionEvent.ACTION_DOWN: { // 按下
				btn.getBackground().setAlpha(150);
				break;
			}
			default: {
				btn.getBackground().setAlpha(250);
				break;
			}
			}
		}

		btn.invalidate();

		return false;
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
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

	// 输入文本，更新requirement
	private class UpdateCargoDriverRequirementTask extends AsyncTask<String, Integer, String> {
		/**
		 * Reads both text fields when the task runs and posts them with the user id, key, currency
		 * and destination coordinates, passing a 15 000 ms timeout to FormPostRequest.
		 */
		protected String doInBackground(String... params) {
			String url = SymeZaUtil.appUrl + "/mobileapp/modifyDriverRequirement.do";
			Map<String, String> string2stringMap = new HashMap<String, String>();
			string2stringMap.put("driverID", SymeZaUtil.userModel.getUserId());
			string2stringMap.put("destination", gotoEditText.getText().toString().trim());
			string2stringMap.put("currency", String.valueOf(SymeZaUtil.userModel.getDefaultCurrency()));
			string2stringMap.put("capacity", String.valueOf(capacityEditText.getText().toString().trim()));
			string2stringMap.put("key", SymeZaUtil.userModel.getKey());
			string2stringMap.put("endLatitude", String.valueOf(gotoLatitude));
			string2stringMap.put("endLongitude", String.valueOf(gotoLongitude));
			return new FormPostRequest().sendRequest(url, string2stringMap, 15 * 1000);
		}

		protected void onPostExecute(String result) {
			if (SymeZaUtil.isDebug) {
				Log.e("UpdatePassengerDriverRequirementTask result :　", result);
			}
			// Hiding the progress bar and re-enabling save come first, so every reply, including
			// an empty one, unlocks the panel.
			progressBar.setVisibility(View.INVISIBLE);
			dataReturned = true;
			// An empty result means no reply.
			if (StringUtil.isEmpty(result)) {
				// It is not resent; the edit stays unconfirmed and saving is enabled again.
			} else {
				boolean error = false;
				boolean state = false;
				boolean rejected = false;
				String value = "";
				try {
					XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
					parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); // 设置输入流
																				// 并指明编码方式

					int eventType = parser.getEventType();
					// The reply counts only if its first start tag is PrimaryKey; any other first
					// tag ends the loop as rejected. After that the text of each value tag is
					// kept, the last one winning, so <PrimaryKey><value>42</value></PrimaryKey>
					// gives value 42 with no error.
					while (eventType != XmlPullParser.END_DOCUMENT && !error) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:

							String name = parser.getName();
							if (!state) {
								if ("PrimaryKey".equals(name)) {
									state = true;
								} else {
									error = true;
									rejected = true;
								}
							} else {
								if ("value".equals(name)) {
									value = parser.nextText(); // 获取PrimaryKey.value
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						}

						eventType = parser.next();
					}
				} catch (Exception e) {
					// A parse exception sets error without rejected, which leaves the resubmit
					// below possible.
					error = true;
					// 只要解析过程中出现异常，就认为数据没更新。
					Log.e("UpdatePassengerDriverRequirementTask", "parse xml error : ", e);
				}
				// A resubmit happens only when no requirement id exists yet, the reply was not
				// rejected and SymeZaUtil.canSendRequest is true; if sending is not allowed,
				// nothing more happens. A rejection, or an error when an id exists, restores the
				// last accepted values and restarts polling.
				if (error) {// 发生异常
						// 如果异常，且该requirement没有ID,重新提交。
					if (StringUtil.isEmpty(rideController.getRequirementId()) && !rejected) {
						if (SymeZaUtil.canSendRequest) {
							progressBar.setVisibility(View.VISIBLE);
							dataReturned = false;
							new UpdateCargoDriverRequirementTask().execute("");
						}
					} else {
						// 提交时发生异常，把老的都刷回来。
						resetRequirement();
						startGetArroundPerson();
					}
				} else {// 正常输出
					// Success makes the current coordinates and trimmed texts the fallback for
					// resetRequirement and stores the parsed value as the requirement id, which is
					// an empty string if the reply had no value tag.
					oldGotoLatitude = gotoLatitude;
					oldGotoLongitude = gotoLongitude;
					rideController.setRequirementId(value);
					oldGotoValue = gotoEditText.getText().toString().trim();
					oldCapacityValue = capacityEditText.getText().toString().trim();

					startGetArroundPerson();
				}
			}
		}
	}

	public EditText getCapacityEditText() {
		return capacityEditText;
	}

	public void setCapacityEditText(EditText capacityEditText) {
		this.capacityEditText = capacityEditText;
	}

	public EditText getGotoEditText() {
		return gotoEditText;
	}

	public void setGotoEditText(EditText gotoEditText) {
		this.gotoEditText = gotoEditText;
	}

	public String getOldGotoValue() {
		return oldGotoValue;
	}

	/**
	 * Values set here are what resetRequirement restores on the next cancel or failed save.
	 */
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

	
}
