/*
 * Lets the user edit a short note. The text arrives in the "notes" intent extra. On submit it is
 * copied to the static notes field, and the activity finishes with RESULT_OK unless the text
 * exceeds 30 characters. The caller reads the static field after the result.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

public class OfflineCarpoolSettingNotes extends BaseActivity implements View.OnClickListener{
	
	private TextView notestitle;
	private Button subbtn;
	private EditText notestext;
	/**
	 * Shared across instances and written on every submit, even when the text is too long and the
	 * activity stays open.
	 */
	public static String notes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_carpool_setting_notes);
		notestitle = (TextView)findViewById(R.id.header_item_title_text);
		notestitle.setText(R.string.offline_carpool_setting_remark_title);
		subbtn = (Button)findViewById(R.id.header_item_right_btn);
		subbtn.setOnTouchListener(this);
		subbtn.setOnClickListener(this);
		subbtn.setText(R.string.offline_carpool_setting_remark_sub);
		notestext = (EditText)findViewById(R.id.notes_text_edit);
	
		notestext.setText(getIntent().getStringExtra("notes"));
		if(OfflineCarpoolSettingController.fromcarpool) {
			notestext.setHint(R.string.offline_carpool_setting_remark_hint);
			// Clearing the flag means the hint appears only on the first opening after the
			// controller sets it.
			OfflineCarpoolSettingController.fromcarpool = false;
		}
	}

	@Override
	public void onClick(View v) {
		if(v instanceof Button) {
			Button b = (Button)v;
			if(subbtn == b) {
				notes = notestext.getText().toString();
				// A 30-character note passes; 31 characters shows the alert and keeps the screen
				// open.
				if(notes.length()>30) {
					showAlertWithMessage(R.string.word_number_exceed_limit);
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
	}

	public TextView getNotestitle() {
		return notestitle;
	}

	public void setNotestitle(TextView notestitle) {
		this.notestitle = notestitle;
	}

	public Button getSubbtn() {
		return subbtn;
	}

	public void setSubbtn(Button subbtn) {
		this.subbtn = subbtn;
	}

	public EditText getNotestext() {
		return notestext;
	}

	public void setNotestext(EditText notestext) {
		this.notestext = notestext;
	}
	
	
	
	
}
