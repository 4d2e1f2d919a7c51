/*
 * Shows a dialog with a date picker and a 24-hour time picker. It keeps the chosen value as a
 * yyyy-MM-dd HH:mm string in dateTime, shows it in the dialog title and, on the positive button,
 * writes it into the appointment time field of the calling activity. Both picker listeners lead to
 * onTimeChanged, which reads both pickers again instead of using the callback arguments.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.symeza.symeza.cn_wuhuchuzuche.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * 预约时间选择框：日期和时间选择器，确定后把 yyyy-MM-dd HH:mm 写回预约时间输入框
 */
public class DateTimePickUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private Activity activity;
	/**
	 * Used only to set where the pickers start; the text shown before any change is inputDate.
	 */
	private String initDateTime;
	private String dateTime;
	private AlertDialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * The pickers start at initDateTime (now when it does not parse); the title follows the choice.
	 */
	public AlertDialog dateTimePickerDialog(final String inputDate) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT).parse(initDateTime));
		} catch (ParseException e) {
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(activity);
		datePicker.setId(R.id.appoint_call_car_datePicker);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker = new TimePicker(activity);
		timePicker.setId(R.id.appoint_call_car_timePicker_view);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		layout.addView(datePicker);
		layout.addView(timePicker);

		// Until a picker changes or the positive button is pressed, dateTime holds inputDate, not
		// the picker values.
		dateTime = inputDate;
		dialog = new AlertDialog.Builder(activity)
				.setTitle(inputDate)
				.setView(layout)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int whichButton) {
						// Reads the pickers once more, so the text written matches what they show
						// even if no change callback fired; the null and zero arguments are
						// ignored.
						onTimeChanged(null, 0, 0);
						// The field is found by id in the activity, so that activity's layout must
						// contain appoint_call_car_yuyue_time.
						EditText editText = (EditText) activity.findViewById(R.id.appoint_call_car_yuyue_time);
						editText.setText(dateTime);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		return dialog;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// A date change is handled like a time change: both pickers are read again.
		onTimeChanged(null, 0, 0);
	}

	/**
	 * Reads both pickers into dateTime and shows it as the title.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		Calendar calendar = Calendar.getInstance();
		// DatePicker months start at 0 like Calendar's, so they pass through as they are; seconds
		// are set to 0 and the format leaves out the rest.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		dateTime = new SimpleDateFormat(FORMAT).format(calendar.getTime());
		// dialog is assigned only after show() returns, so a change reported before then updates
		// dateTime but not the title.
		if (dialog != null) {
			dialog.setTitle(dateTime);
		}
	}
}
