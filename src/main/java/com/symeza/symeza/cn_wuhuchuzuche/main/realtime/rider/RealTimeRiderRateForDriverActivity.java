/*
 * Screen where a rider reviews a finished real-time taxi trip and rates the driver. onCreate wires
 * the views, keeps the Done button hidden and fetches trip details for the task ID held in
 * SymeZaUtil.userModel. Each reply returns through requestFinished or requestFail and is routed by
 * its event name. A parsed task model fills the price, driver and time views and reveals Done.
 * Done posts the score, and a success, duplicate or failed reply clears the user's V2 status and
 * closes the screen. checkweibosharestatus chooses between closing and offering a Weibo share,
 * based on stored prompt counters and the user's sync status.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolShowPersonController;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.ShareWeiboActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model.RealTimeTaskModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.RealTimeTaskParseUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager;

import java.util.HashMap;
import java.util.Map;

public class RealTimeRiderRateForDriverActivity extends BaseActivity implements
		HttpRequestDelegate, View.OnClickListener, RatingBar.OnRatingBarChangeListener,
		RemoteResourceManager.IImageLoadObserver {
	private ImageView mDriverPhotoView;
	private TextView mName;
	private TextView mCarNumber;
	private ImageView mStarView;
	private ImageButton mDriverInfoBtn;
	private ImageButton mCallBtn;
	private TextView mMeterPrice;
	private TextView mTipPrice;
	private TextView mAllPrice;
	private TextView mAllPrice8;
	private RatingBar mRatingBar;
	private TextView mRateTip;
	private Button mDoneBtn;
	private TextView mTimeTipLabel;
	private Button mRefreshBtn;
	/**
	 * Stays null until a trip-info reply parses; the call and driver-info buttons check for null
	 * before using it.
	 */
	private RealTimeTaskModel mTaskModel;
	/**
	 * Whole-star score taken from the rating bar; it stays 0 until the user rates, and Done
	 * refuses to send a value below 1.
	 */
	private int mRateValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_rider_rate_for_driver);
		mRefreshBtn = (Button) this.findViewById(R.id.header_item_right_btn);
		mRefreshBtn.setOnClickListener(this);
		// The refresh button is hidden at first and shown only when the info fetch fails or its
		// reply cannot be parsed, so the user can retry.
		mRefreshBtn.setVisibility(View.INVISIBLE);
		TextView headTitle = (TextView) this
				.findViewById(R.id.header_item_title_text);
		headTitle.setText(R.string.real_time_rider_rating_for_driver_head_title);
		mDriverPhotoView = (ImageView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_driver_photo);
		mName = (TextView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_name_label);
		mName.setText("");
		mCarNumber = (TextView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_car_number);
		mCarNumber.setText("");
		mStarView = (ImageView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_star);
		mDriverInfoBtn = (ImageButton) this
				.findViewById(R.id.real_time_rider_rate_for_driver_show_driver_info_btn);
		mDriverInfoBtn.setOnClickListener(this);
		mDriverInfoBtn.setOnTouchListener(this);
		mCallBtn = (ImageButton) this
				.findViewById(R.id.real_time_rider_rate_for_driver_call_btn);
		mCallBtn.setOnClickListener(this);
		mCallBtn.setOnTouchListener(this);
		mMeterPrice = (TextView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_price_meter_value);
		mMeterPrice.setText("");
		mTipPrice = (TextView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_price_tip_value);
		mTipPrice.setText("");
		mAllPrice = (TextView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_price_all_value);
		mAllPrice.setText("");
		mAllPrice8 = (TextView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_price_all_value_2);
		mAllPrice8.setText("");
		mRateTip = (TextView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_tip);
		mTimeTipLabel = (TextView) this
				.findViewById(R.id.real_time_rider_rate_for_driver_time_label);
		mTimeTipLabel.setText("");
		mRatingBar = (RatingBar) this
				.findViewById(R.id.real_time_rider_rate_for_driver_ratingbar);
		mRatingBar.setOnRatingBarChangeListener(this);
		mDoneBtn = (Button) this
				.findViewById(R.id.real_time_rider_rate_for_driver_done_btn);
		mDoneBtn.setOnClickListener(this);
		mDoneBtn.setOnTouchListener(this);
		// Done stays hidden until setUIValue has filled the screen, so a rating cannot be sent
		// without a loaded mTaskModel.
		mDoneBtn.setVisibility(View.INVISIBLE);
		sendGetRatingInfoRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted once the rating screen is in front.
		manager.cancelAll();
	}

	// 服务交互
	private void sendGetRatingInfoRequest() {
		// v2TaskID
		if (StringUtil.isEmpty(SymeZaUtil.userModel.getV2TaskID())) {
			// Without a task ID there is nothing to rate, so the screen closes without a request.
			finish();
			return;
		}
		// The progress dialog is dismissed in both requestFinished and requestFail.
		showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_taxi_on_road_get_task_info);
		String urlValue = SymeZaUtil
				.getFullUrl("/mobileapp/showTaskRatePageForRider.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("taskID", SymeZaUtil.userModel.getV2TaskID());
		// The event name passed here must equal the literal that requestFinished and requestFail
		// compare against, or the reply is not routed.
		RealTimeRiderGetRateInfoTask task = new RealTimeRiderGetRateInfoTask(
				urlValue, map, "RealTimeRiderGetRateInfoTask", false);
		task.delegate = this;
		task.execute("");
	}

	// 获取评价信息
	private void parseRatingInfoResult(String result) {
		if (StringUtil.isEmpty(result)) {
			showTimeoutOrSystemError();
			return;
		}
		// indexOf must be above 0, so the tag has to be present and not at the very start of the
		// reply before it is parsed as trip info.
		if (result.indexOf("<avgDriverStar") > 0) {
			mTaskModel = RealTimeTaskParseUtil
					.parseTaskResultForCheckouted(result);
			if (mTaskModel != null) {
				setUIValue();
			} else {
				// An unparseable reply shows no error, only the refresh button.
				mRefreshBtn.setVisibility(View.VISIBLE);
			}
			
		} else {
			showTimeoutOrSystemError();
		}
	}
	
	private void parseRateResult(String result) {
		if (StringUtil.isEmpty(result)) {
			showTimeoutOrSystemError();
			return;
		}
		// A duplicate-submission reply is handled like success: the toast appears, the stored V2
		// state is cleared and the screen closes.
		if (result.indexOf("global.success") > 0||result.indexOf("global.duplicate.submission") > 0) {
			showMessage(R.string.real_time_rate_success,Toast.LENGTH_SHORT);
			SymeZaUtil.userModel.clearV2Status();
			finish();
		} else if(result.indexOf("global.failed") > 0){
			// A failed reply also clears the stored V2 state and closes the screen, but shows no
			// message.
			SymeZaUtil.userModel.clearV2Status();
			finish();
		} else {
			showTimeoutOrSystemError();
		}
	}
	
	/**
	 * If the "weibotipalertrealtimetimes" flag is "1", the screen just closes. If the sync status
	 * is empty, the "weibotipalerttimes" counter advances from empty to "1" to "2" and then stays
	 * at "2". The share prompt is shown while the value read before the update is not "2", so it
	 * appears on the first two passes and later passes close silently. Otherwise a sync status of
	 * "0" closes the screen, and any other value opens ShareWeiboActivity directly.
	 */
	private void checkweibosharestatus(){
		String iffirstcts = "";
		// Any exception while reading preferences is swallowed and leaves the empty default, which
		// falls through to the sync-status checks.
		try{
			SharedPreferences mSharedPreferences = this.getSharedPreferences("weibotipalertfilerealtime",
					Activity.MODE_PRIVATE);
			iffirstcts = mSharedPreferences.getString("weibotipalertrealtimetimes", "");
		}catch(Exception e){
			
		}
		if("1".equals(iffirstcts)){
			finish();
		}else if(StringUtil.isEmpty(SymeZaUtil.userModel.getSyncStatus())){
			String shouldalert = "";
			try{
				SharedPreferences mSharedPreferences = this.getSharedPreferences("weibotipalertfile",
						Activity.MODE_PRIVATE);
				shouldalert = mSharedPreferences.getString("weibotipalerttimes", "");
				SharedPreferences.Editor ed = mSharedPreferences.edit();
				if(StringUtil.isEmpty(shouldalert)){
					ed.putString("weibotipalerttimes", "1");
				}else if("1".equals(shouldalert)){
					ed.putString("weibotipalerttimes", "2");
				}
				ed.commit();
			}catch(Exception e){
				
			}
			if(!"2".equals(shouldalert)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.prompt).setMessage(R.string.weibo_if_send_mes).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(),
								ShareWeiboActivity.class);
						intent.putExtra("WEIBO_TEXT",
								getResources().getString(R.string.weibo_share_for_realtime));
						intent.putExtra("intent_type", "realtime");
						// The rating screen is finished and the share screen is started in its
						// place, so going back from sharing does not return here.
						finish();
						startActivity(intent);
					}
				}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
			}else{
				finish();
			}
			
		}else{
			String iffirstcts2 = SymeZaUtil.userModel.getSyncStatus();
			if("0".equals(iffirstcts2)){
				finish();
			}else{
				Intent intent = new Intent(getApplicationContext(),
						ShareWeiboActivity.class);
				intent.putExtra("WEIBO_TEXT",
						getResources().getString(R.string.weibo_share_for_realtime));
				intent.putExtra("intent_type", "realtime");
				finish();
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Needs a non-null mTaskModel; parseRatingInfoResult calls this only after a successful parse.
	 */
	private void setUIValue() {

		// 头像
		if (!StringUtil.isEmpty(mTaskModel.mDriverPhoto)) {
			Bitmap mPhoto = null;
			// This activity is passed as the image observer, so when no bitmap comes back right
			// away the photo can still arrive later through onImageLoaded.
			mPhoto = RemoteResourceManager.getInstance().request(
					mTaskModel.mDriverPhoto.trim(), this, 0, 0);
			if (mPhoto != null) {
				mDriverPhotoView.setImageBitmap(mPhoto);
			}
		}
		// First and last name are joined with a space and trimmed, so an empty part leaves no
		// stray space.
		String cn = new StringBuilder(
				String.valueOf(mTaskModel.mDriverFirstName)).append(" ")
				.append(mTaskModel.mDriverLastName).toString().trim();
		// 姓名
		mName.setText(cn);
		// 星级
		String stars = mTaskModel.mAvgDriverStar;
		double douvalue = SymeZaUtil.stringToDouble(stars);
		// The average is doubled to pick a half-star image: 3.5 becomes 7 and selects star_s_7,
		// while 3.7 becomes 7.4 and is truncated to 7.
		douvalue = douvalue * 2.0d;
		int tempid = this.getstarimageid((int) douvalue);
		mStarView.setBackgroundDrawable(new BitmapDrawable(ImageUtil
				.getBitmapFromResource(getResources(), tempid)));
		mCarNumber.setText(mTaskModel.mPlateNumber.trim());
		String meterStrval = mTaskModel.mFinalPrice;
		String tipStrval = mTaskModel.mTipValue;
		double meterDouVal = SymeZaUtil.stringToDouble(meterStrval);
		// The meter price is truncated to whole units, so "23.6" is shown as "23.00".
		int meterIntVal = (int) meterDouVal;
		mMeterPrice.setText(String.format("%s.00", String.valueOf(meterIntVal)));
		mTipPrice.setText(String.format("%s.00", tipStrval));
		// The total adds the truncated meter price to the tip as an int: a meter of 23 and a tip
		// of "5" give "28.00".
		int tempint = meterIntVal
				+ SymeZaUtil.stringToInt(tipStrval);
		String tem = String.format("%d.00", tempint);
		mAllPrice.setText(tem);
		mAllPrice8.setText(String
				.format(getResources()
						.getString(
								R.string.real_time_rider_rating_for_driver_checkout_format),
						tem));
		// The refresh button is hidden again in case an earlier failure had shown it.
		mRefreshBtn.setVisibility(View.INVISIBLE);
		// 显示评价按钮
		mDoneBtn.setVisibility(View.VISIBLE);
		String tip = getResources()
				.getString(
						R.string.real_time_rider_rating_for_driver_go_off_taxi_time_tip);
		tip = new StringBuilder(tip).append(mTaskModel.mCompletionTime)
				.toString();
		mTimeTipLabel.setText(tip);
	}

	private void sendRateRequest() {
		showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_rate_text);
		String urlValue = SymeZaUtil
				.getFullUrl("/mobileapp/rateTask.do");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", SymeZaUtil.userModel.getKey());
		map.put("taskID", SymeZaUtil.userModel.getV2TaskID());
		// The score is the whole-star value from the rating bar, and toUserID is the driver id
		// from the loaded task model.
		map.put("rateType", "2");// 车主评价
		map.put("score", String.valueOf(mRateValue));
		map.put("toUserID", mTaskModel.mDriverID);
		RealTimeRiderRateForDriverTask task = new RealTimeRiderRateForDriverTask(
				urlValue, map, "RealTimeRiderRateForDriverTask", false);
		task.delegate = this;
		task.execute("");
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// The dialog is hidden before dispatch, whichever request finished.
		hiddenProgressDialog();
		if ("RealTimeRiderGetRateInfoTask".equals(requestEvent)) {
			parseRatingInfoResult(result);
		} else if (RealTimeRiderRateForDriverTask.REQUEST_EVENT
				.equals(requestEvent)) {
			this.parseRateResult(result);
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		// A failed info fetch also shows the refresh button. A failed rating post only shows the
		// error, and Done stays visible so the user can retry.
		if ("RealTimeRiderGetRateInfoTask".equals(requestEvent)) {
			mRefreshBtn.setVisibility(View.VISIBLE);
			showTimeoutOrSystemError();
		} else {
			showTimeoutOrSystemError();
		}
	}

	@Override
	public void onClick(View v) {
		// ImageButton is not a Button subclass, so the two branches never overlap.
		if (v instanceof Button) {
			Button btn = (Button) v;
			if (btn == mDoneBtn) {
				// Rating 0 means the user has not picked a score yet, so an alert is shown instead
				// of a request.
				if (mRateValue < 1) {
					this.showAlertWithMessage(R.string.real_time_taxi_rating_alert);
				} else {
					this.sendRateRequest();
				}
			} else if (btn == mRefreshBtn) {
				this.sendGetRatingInfoRequest();
			}
		} else if (v instanceof ImageButton) {
			ImageButton ibtn = (ImageButton) v;
			if (ibtn == mCallBtn) {
				// Calling needs both a loaded task and a non-empty phone number; otherwise the tap
				// is ignored.
				if (mTaskModel != null
						&& !StringUtil.isEmpty(mTaskModel.mDriverPhone)) {
					callToTarget(mTaskModel.mDriverPhone);
				}
			} else if (ibtn == mDriverInfoBtn) {
				if (mTaskModel != null
						&& !StringUtil.isEmpty(mTaskModel.mDriverID)) {
					// Opens the person screen for the driver, passing the driver id, sign type 2
					// and the phone number.
					Intent i = new Intent(this.getApplicationContext(),
							OfflineCarpoolShowPersonController.class);
					i.putExtra("driverid", mTaskModel.mDriverID);
					i.putExtra("signtype", 2);
					i.putExtra("phone", mTaskModel.mDriverPhone);
					startActivity(i);
				}
			}
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Picks a label by whole-star bucket: 0 to under 1 gives "none", 1 to under 2 gives level
		// 1, and so on up to 5.
		if (rating < 1) {
			mRateTip.setText(R.string.real_time_taxi_rating_none);
		} else if (rating < 2) {
			mRateTip.setText(R.string.real_time_taxi_rating_1);
		} else if (rating < 3) {
			mRateTip.setText(R.string.real_time_taxi_rating_2);
		} else if (rating < 4) {
			mRateTip.setText(R.string.real_time_taxi_rating_3);
		} else if (rating < 5) {
			mRateTip.setText(R.string.real_time_taxi_rating_4);
		} else if (rating < 6) {
			mRateTip.setText(R.string.real_time_taxi_rating_5);
		}
		// The rating is truncated, so 3.5 stars is sent as 3; the same happens whether or not the
		// change came from the user.
		mRateValue = (int) rating;
	}

	@Override
	public void onImageLoaded(String key, Bitmap bitmap) {
		// A null bitmap leaves the current photo as it is.
		if (bitmap != null) {
			mDriverPhotoView.setImageBitmap(bitmap);
		}
	}

	// 显示星星
	private int getstarimageid(int grade) {
		// The default covers grades outside 0–10, so a negative or over-range grade shows the
		// empty-star image.
		int tempid = R.drawable.star_s_0;
		switch (grade) {
		case 0:
			tempid = R.drawable.star_s_0;
			break;
		case 1:
			tempid = R.drawable.star_s_1;
			break;
		case 2:
			tempid = R.drawable.star_s_2;
			break;
		case 3:
			tempid = R.drawable.star_s_3;
			break;
		case 4:
			tempid = R.drawable.star_s_4;
			break;
		case 5:
			tempid = R.drawable.star_s_5;
			break;
		case 6:
			tempid = R.drawable.star_s_6;
			break;
		case 7:
			tempid = R.drawable.star_s_7;
			break;
		case 8:
			tempid = R.drawable.star_s_8;
			break;
		case 9:
			tempid = R.drawable.star_s_9;
			break;
		case 10:
			tempid = R.drawable.star_s_10;
			break;
		}
		return tempid;
	}

}
