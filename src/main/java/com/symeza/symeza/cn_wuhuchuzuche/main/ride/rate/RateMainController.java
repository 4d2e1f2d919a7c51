/*
 * showRate sets the title for the user type, clears earlier problems and shows the panel above the
 * mask. The problems button opens an embedded ReportProblemsRiderController, which hands its
 * choice back through setProblmes. Submit starts a RateTask that sends each row's good-button
 * state plus the problems string. Its onPostExecute either swaps this panel for the success panel
 * after deleteTaskInfo or calls showTimeoutOrSystemError on the content. setRideController must be
 * called before showRate or any submit.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride.rate;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RideController;

import java.util.HashMap;
import java.util.Map;

/**
 * Rating panel shown when a ride task is finished: five good/bad rows and extra problems. Submit
 * posts the rating; on success the task is deleted and the success panel shown.
 */
public class RateMainController extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "RateMainController";

	private RideController rideController;
	private TextView titleTextView;
	private RadioButton mannerGood;
	private RadioButton cleannessGood;
	private RadioButton credibilityGood;
	private RadioButton safetyGood;
	private RadioButton economyGood;
	private Button problemsBtn;
	private Button submitBtn;
	private ReportProblemsRiderController reportProblemsRiderController;
	/**
	 * Empty until the problem panel reports back; each showRate resets it, so an earlier rating's
	 * problems are not posted again.
	 */
	private String problems = "";
	/**
	 * False while a RateTask is running, so extra submit taps are ignored until onPostExecute sets
	 * it back, after success or failure alike.
	 */
	private boolean isDataReturned = true;

	public RateMainController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.rate_main_controller, this, true);
		titleTextView = (TextView) findViewById(R.id.rate_main_controller_title_text_view);
		mannerGood = (RadioButton) findViewById(R.id.rate_main_controller_manner_good);
		cleannessGood = (RadioButton) findViewById(R.id.rate_main_controller_cleanness_good);
		credibilityGood = (RadioButton) findViewById(R.id.rate_main_controller_credibility_good);
		safetyGood = (RadioButton) findViewById(R.id.rate_main_controller_safety_good);
		economyGood = (RadioButton) findViewById(R.id.rate_main_controller_economy_good);
		problemsBtn = (Button) findViewById(R.id.rate_main_controller_problems_btn);
		submitBtn = (Button) findViewById(R.id.rate_main_controller_submit_btn);
		reportProblemsRiderController = (ReportProblemsRiderController) findViewById(R.id.rate_main_controller_report_problems_rider_controller);
		// Gives the embedded problem panel a back-reference so it can call setProblmes.
		reportProblemsRiderController.setRateMainController(this);
		problemsBtn.setOnClickListener(this);
		problemsBtn.setOnTouchListener(this);
		submitBtn.setOnClickListener(this);
		submitBtn.setOnTouchListener(this);
	}

	/**
	 * userType 2 (driver) rates the rider, any other type rates the driver.
	 */
	public void showRate(int userType) {
		// RateTask takes rateType from SymeZaUtil.userModel, not from this argument.
		titleTextView.setText(userType == 2 ? R.string.ride_rate_this_rider : R.string.ride_rate_this_driver);
		problems = "";
		reportProblemsRiderController.setVisibility(INVISIBLE);
		rideController.getMaskButton().setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	/**
	 * Called by the problem panel: "" when cancelled, "P17,P2," style when done.
	 */
	public void setProblmes(String problems) {
		this.problems = problems;
		// The problem panel is closed for both outcomes, cancel and done.
		reportProblemsRiderController.setVisibility(INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == problemsBtn) {
			reportProblemsRiderController.setVisibility(VISIBLE);
		} else if (v == submitBtn && isDataReturned) {
			isDataReturned = false;
			new RateTask().execute("");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getBackground().setAlpha(150);
			break;
		default:
			v.getBackground().setAlpha(250);
		}
		v.invalidate();
		return false;
	}

	/**
	 * Only the good button is read: checked gives "1", otherwise "0". A row with neither choice
	 * therefore sends the same "0" as one marked bad.
	 */
	private static String value(RadioButton good) {
		return good.isChecked() ? "1" : "0";
	}

	private class RateTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", SymeZaUtil.userModel.getKey());
			map.put("taskID", SymeZaUtil.userModel.getTaskID());
			// userType 2 sends rateType "2", and every other type sends "1".
			map.put("rateType", SymeZaUtil.userModel.getUserType() == 2 ? "2" : "1");
			map.put("courtesy", value(mannerGood));
			map.put("cleanness", value(cleannessGood));
			map.put("credibility", value(credibilityGood));
			map.put("safety", value(safetyGood));
			// The economy row is sent under the capability field.
			map.put("capability", value(economyGood));
			map.put("problems", problems);
			return new FormPostRequest().sendRequest(SymeZaUtil.appUrl + "/mobileapp/rateRideTask.do", map, 15000);
		}

		@Override
		protected void onPostExecute(String result) {
			isDataReturned = true;
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "rate result : " + result);
			}
			// Success needs a non-empty reply containing "global.success" at an index above 0.
			// Empty replies and all others go to the error display.
			if (!StringUtil.isEmpty(result) && result.indexOf("global.success") > 0) {
				setVisibility(INVISIBLE);
				// On success the panel hides itself, deletes the task info, then shows the success
				// panel and keeps the mask visible behind it.
				rideController.deleteTaskInfo();
				rideController.getRateSuccessController().setVisibility(VISIBLE);
				rideController.getMaskButton().setVisibility(VISIBLE);
			} else {
				rideController.getContent().showTimeoutOrSystemError();
			}
		}
	}

	public RideController getRideController() {
		return rideController;
	}

	public void setRideController(RideController rideController) {
		this.rideController = rideController;
	}
}
