/*
 * A form view for posting a ride sticker: the user enters from and to addresses and a short text,
 * picks a schedule time, and sends it to the server. The constructor inflates the layout, looks up
 * the widgets and registers this view as the listener for the pickers and the buttons. The picker
 * callbacks keep the chosen time in the current* fields, and date changes are clamped between now
 * and ten days ahead. The time OK button copies those fields into the time button's label. The
 * post button starts SendStickerTask, which builds the form from the same fields off the UI thread
 * and shows the outcome in messageView.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.psn;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.FormPostRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PSNPostStickerController extends LinearLayout implements View.OnTouchListener, View.OnClickListener, TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {
	private static final String TAG = "PSNPostStickerController";
	private PSNMainController psnMainController;
	private ProgressBar progressBar;
	private TextView messageView;
	private EditText fromValue;
	private EditText toValue;
	private EditText briefValue;
	private Button timeBtn;
	private Button maskBtn;
	private LinearLayout dateAndTimePickerDiv;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button timeOkBtn;
	private Button postBtn;
	private Button backBtn;
	
	/**
	 * Selected schedule time, shared by the picker callbacks, the labels and the request. The
	 * month is zero-based as in Calendar.MONTH. All five fields stay 0 until setCurrentDateAndTime
	 * or a picker callback assigns them.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private int currentHour;
	private int currentMinute;
	public PSNPostStickerController(final Context context, final AttributeSet attrs){
		super(context, attrs);
		final LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.psn_post_sticker_controller, this, true);
		psnMainController = (PSNMainController) findViewById(R.id.psn_post_sticker_controller_psn_main_controller);
		progressBar = (ProgressBar) findViewById(R.id.psn_post_sticker_controller_progress_bar);
		messageView = (TextView) findViewById(R.id.psn_post_sticker_controller_message_view);
		fromValue = (EditText) findViewById(R.id.psn_post_sticker_controller_from_value);
		toValue = (EditText) findViewById(R.id.psn_post_sticker_controller_to_value);
		briefValue = (EditText) findViewById(R.id.psn_post_sticker_controller_brief_value);
		timeBtn = (Button) findViewById(R.id.psn_post_sticker_controller_time_btn);
		maskBtn = (Button) findViewById(R.id.psn_post_sticker_controller_mask_btn);
		dateAndTimePickerDiv = (LinearLayout) findViewById(R.id.psn_post_sticker_controller_date_and_time_picker_div);
		timeOkBtn = (Button) findViewById(R.id.psn_post_sticker_controller_time_ok_btn);
		postBtn = (Button) findViewById(R.id.psn_post_sticker_controller_post_btn);
		backBtn = (Button) findViewById(R.id.psn_post_sticker_controller_back_btn);
		// The pickers are found by searching the inflated tree for the first view of each class,
		// not by id.
		datePicker = findFirstOfType(this, DatePicker.class);
		timePicker = findFirstOfType(this, TimePicker.class);
		// 24-hour mode makes the reported hour 0–23, the same range as Calendar.HOUR_OF_DAY used
		// elsewhere.
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		// This sets the picker to today and registers this view as the date listener, but leaves
		// the current* fields untouched.
		datePicker.init(mYear, mMonth, mDay, this);
		
		backBtn.setOnTouchListener(this);
		backBtn.setOnClickListener(this);
		timeBtn.setOnClickListener(this);
		timeBtn.setOnTouchListener(this);
		timeOkBtn.setOnTouchListener(this);
		timeOkBtn.setOnClickListener(this);
		postBtn.setOnClickListener(this);
		postBtn.setOnTouchListener(this);

	}
	/**
	 * Depth-first search that checks the view itself before its children and visits children in
	 * index order. It returns the first match, or null when no view in the tree has the class.
	 */
	private static <T extends View> T findFirstOfType(final View view, final Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				final T found = findFirstOfType(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
	/**
	 * Resets the selection to the present moment, then pushes it into both pickers and the time
	 * button label so all three agree.
	 */
	public void setCurrentDateAndTime(){
		final Calendar c = Calendar.getInstance();
		final int mYear = c.get(Calendar.YEAR);
		final int mMonth = c.get(Calendar.MONTH);
		final int mDay = c.get(Calendar.DAY_OF_MONTH);
		final int mHour = c.get(Calendar.HOUR_OF_DAY);
		final int mMinute = c.get(Calendar.MINUTE);
		currentDay = mDay;
		currentHour = mHour;
		currentMinute = mMinute;
		currentMonth = mMonth;
		currentYear = mYear;			
		datePicker.updateDate(mYear, mMonth, mDay);
		timePicker.setCurrentHour(mHour);
		timePicker.setCurrentMinute(mMinute);
		// The month gets 1 added because the stored month is zero-based, so January (0) is shown
		// as 01, and a minute of 5 is shown as 05.
		timeBtn.setText(String.format("%02d-%02d-%02d %02d:%02d", 
				currentYear, (currentMonth+1), currentDay, currentHour, currentMinute));
		
	}
	//time changed
	@Override
	public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
		// The hour and minute are only stored here; the visible label changes when the time OK
		// button is pressed.
		currentHour = hourOfDay;
		currentMinute = minute;

	}
	//date changed
	@Override
	public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
		final Calendar currentDate = Calendar.getInstance();
		final Calendar schDate = Calendar.getInstance();
		// The candidate combines the picked day with the stored hour and minute. Its seconds come
		// from the current clock, so it can be compared directly with "now".
		schDate.set(year, monthOfYear, dayOfMonth, currentHour, currentMinute);
		// A moment earlier than now is rejected and the whole selection snaps back to the present.
		if(schDate.before(currentDate)){//time in the past
			this.setCurrentDateAndTime();
		}else{
			final Calendar calendarF = Calendar.getInstance();
			// The upper bound is exactly ten days from now, down to the current hour and minute.
			calendarF.add(Calendar.DATE, 10);
			if(calendarF.before(schDate)){//no more than ten days ahead
				
				final int mYear = calendarF.get(Calendar.YEAR);
				final int mMonth = calendarF.get(Calendar.MONTH);
				final int mDay = calendarF.get(Calendar.DAY_OF_MONTH);
				final int mHour = calendarF.get(Calendar.HOUR_OF_DAY);
				final int mMinute = calendarF.get(Calendar.MINUTE);
				// A date past the bound is replaced entirely by the bound, including its hour and
				// minute. For example, picking a day twelve days ahead leaves the selection at ten
				// days ahead at the current time of day.
				currentDay = mDay;
				currentHour = mHour;
				currentMinute = mMinute;
				currentMonth = mMonth;
				currentYear = mYear;			
				datePicker.updateDate(mYear, mMonth, mDay);
				timePicker.setCurrentHour(mHour);
				timePicker.setCurrentMinute(mMinute);
			}else{
				// An accepted date only updates the day fields; the hour and minute keep their
				// earlier values.
				this.currentYear = year;
				this.currentMonth = monthOfYear;
				this.currentDay = dayOfMonth;			
			}
			
		}
		
	}
	//touch
	@Override()
	public boolean onTouch(final View v, final MotionEvent event) {
		// Gives pressed feedback: ACTION_DOWN dims the background to alpha 150, and every other
		// action restores it to 250. Returning false lets the click listener still receive the
		// tap.
		final int x = event.getAction();
		switch (x) {
			case MotionEvent.ACTION_DOWN:
				v.getBackground().setAlpha(150);
				break;
			default:
				v.getBackground().setAlpha(250);
				break;
		}
		v.invalidate();	
		return false;
	}
	//click
	@Override()
	public void onClick(final View v) {
		if(v instanceof DatePicker){
			return;
		}
		// Click listeners are only registered on Buttons, so the cast holds for every registered
		// view.
		final Button b = (Button) v;
		if(b == backBtn){
			this.setVisibility(View.INVISIBLE);
		}else if(b == postBtn){
			// The old message is cleared first. If any of the three fields is empty after
			// toString, nothing else happens and no message is shown.
			this.messageView.setText("");
			if(!StringUtil.isEmpty(this.fromValue.getText().toString())
		   && !StringUtil.isEmpty(this.toValue.getText().toString())
		   && !StringUtil.isEmpty(this.briefValue.getText().toString())){
				this.progressBar.setVisibility(View.VISIBLE);
				final SendStickerTask task = new SendStickerTask();
				// doInBackground reads the widgets and fields directly, so the "" argument is not
				// used.
				task.execute("");
			}
		}else if(b == timeBtn){
			maskBtn.setVisibility(View.VISIBLE);
			dateAndTimePickerDiv.setVisibility(View.VISIBLE);
		}else if(b == timeOkBtn){
			// The label takes the values gathered by the picker callbacks, then the mask and the
			// picker panel are hidden again.
			timeBtn.setText(String.format("%02d-%02d-%02d %02d:%02d", 
					currentYear, (currentMonth+1), currentDay, currentHour, currentMinute));			
			maskBtn.setVisibility(View.INVISIBLE);
			dateAndTimePickerDiv.setVisibility(View.INVISIBLE);
		}
	}
	public PSNMainController getPsnMainController() {
		return psnMainController;
	}
	public void setPsnMainController(final PSNMainController psnMainController) {
		this.psnMainController = psnMainController;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(final ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public TextView getMessageView() {
		return messageView;
	}
	public void setMessageView(final TextView messageView) {
		this.messageView = messageView;
	}
	public EditText getFromValue() {
		return fromValue;
	}
	public void setFromValue(final EditText fromValue) {
		this.fromValue = fromValue;
	}
	public EditText getToValue() {
		return toValue;
	}
	public void setToValue(final EditText toValue) {
		this.toValue = toValue;
	}
	public EditText getBriefValue() {
		return briefValue;
	}
	public void setBriefValue(final EditText briefValue) {
		this.briefValue = briefValue;
	}
	public Button getTimeBtn() {
		return timeBtn;
	}
	public void setTimeBtn(final Button timeBtn) {
		this.timeBtn = timeBtn;
	}
	public Button getMaskBtn() {
		return maskBtn;
	}
	public void setMaskBtn(final Button maskBtn) {
		this.maskBtn = maskBtn;
	}
	public LinearLayout getDateAndTimePickerDiv() {
		return dateAndTimePickerDiv;
	}
	public void setDateAndTimePickerDiv(final LinearLayout dateAndTimePickerDiv) {
		this.dateAndTimePickerDiv = dateAndTimePickerDiv;
	}
	public DatePicker getDatePicker() {
		return datePicker;
	}
	public void setDatePicker(final DatePicker datePicker) {
		this.datePicker = datePicker;
	}
	public TimePicker getTimePicker() {
		return timePicker;
	}
	public void setTimePicker(final TimePicker timePicker) {
		this.timePicker = timePicker;
	}
	public Button getTimeOkBtn() {
		return timeOkBtn;
	}
	public void setTimeOkBtn(final Button timeOkBtn) {
		this.timeOkBtn = timeOkBtn;
	}
	public Button getPostBtn() {
		return postBtn;
	}
	public void setPostBtn(final Button postBtn) {
		this.postBtn = postBtn;
	}
	public Button getBackBtn() {
		return backBtn;
	}
	public void setBackBtn(final Button backBtn) {
		this.backBtn = backBtn;
	}
	/**
	 * Sends the sticker form off the UI thread and reports the result on the UI thread in
	 * onPostExecute.
	 */
	private class SendStickerTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(final String... params) {

			// When sending is switched off the task returns an empty result, which onPostExecute
			// shows as the timeout message.
			if(!SymeZaUtil.canSendRequest) return "";
			String result = "";
			try {
				final String url = SymeZaUtil.appUrl + "/mobileapp/addRideTopic.do";
				final Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("fromAddress", fromValue.getText().toString().trim());
				paramsMap.put("toAddress", toValue.getText().toString().trim());			
				paramsMap.put("content", briefValue.getText().toString().trim());			
				// The schedule time is sent in the same text form as the button label, with the
				// month shifted from zero-based to one-based.
				paramsMap.put("scheduleTime", String.format("%02d-%02d-%02d %02d:%02d", 
						currentYear, (currentMonth+1), currentDay, currentHour, currentMinute));
				paramsMap.put("lastLatitude", String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
				paramsMap.put("lastLongitude", String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
				paramsMap.put("key", SymeZaUtil.userModel.getKey());
					

				result = new FormPostRequest().sendRequest(url, paramsMap, 15000);
			} catch (Exception e) {
				Log.e(TAG, "send sticker request error : ", e);
				result = "";
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			// The progress bar shown by onClick is hidden whatever the result.
			progressBar.setVisibility(View.INVISIBLE);
			if(SymeZaUtil.isDebug)Log.e(TAG, "send sticker result : " + result);
			if(StringUtil.isEmpty(result)) {
				messageView.setText(R.string.request_timeout_string);
			} else if (result.indexOf("global.success") > 0) {
				messageView.setText(R.string.submit_success);
			} else {
				messageView.setText(R.string.request_timeout_string);
			}
		}
		
	}
}
