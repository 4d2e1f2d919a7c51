/*
 * Lets the user type a remark for one history task, identified by the intent extra "taskid", and
 * upload it. A trimmed, non-empty note of at most 40 characters starts a SetHistoryNoteTask. Its
 * result returns through requestFinished or requestFail, which close the progress dialog and
 * either finish the screen or show an error. The endpoint and signType both follow the static
 * MoreHistoryListActivity.type, which must be set before submitting.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SetHistoryNoteTask;

import java.util.HashMap;
import java.util.Map;

public class MoreHistorySetNoteActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate {
	private TextView notestitle;
	private  Button backbtn;
	private Button subbtn;
	private EditText notestext;
	private String taskid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_carpool_setting_notes);
		notestitle = (TextView) findViewById(R.id.header_item_title_text);
		notestitle.setText(R.string.offline_carpool_setting_remark_title);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setOnTouchListener(this);
		backbtn.setOnClickListener(this);
		backbtn.setVisibility(View.VISIBLE);
		subbtn = (Button) findViewById(R.id.header_item_right_btn);
		subbtn.setOnTouchListener(this);
		subbtn.setOnClickListener(this);
		subbtn.setText(R.string.set_history_note);
		notestext=(EditText) findViewById(R.id.notes_text_edit);
		taskid=getIntent().getStringExtra("taskid");
	}

	@Override
	public void onClick(View view) {
		// Only the two header buttons are handled; other views are ignored.
		if (!(view instanceof Button)) {
			return;
		}
		Button button = (Button) view;
		if (backbtn == button) {
			finish();
		}else if (subbtn == button) {
			String notes = notestext.getText().toString().trim();
				// An empty trimmed note does nothing and shows no alert; a note longer than 40
				// characters shows an error instead of sending.
				if (!"".equals(notes)) {
					if(notes.length()>40){
						showAlertWithMessage(R.string.more_history_detail_note_error);
				} else {
					sendSetHistoryNoteRequest();
				}
			
			}
		}
	}

	private void sendSetHistoryNoteRequest() {
		showProgressDialogWithMessage(R.string.prompt,
				R.string.more_history_detail_note_progress);
		String Url=null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", SymeZaUtil.userModel.getKey());
		// The text is read again from the field and trimmed, matching the value checked in
		// onClick.
		params.put("remark", notestext.getText().toString().trim());
		params.put("taskID", taskid);
		
		// Real-time types post to the ride-task remark endpoint, and all other types post to the
		// reservation one.
		if (MoreHistoryListActivity.type.equals("realtimedriver") || MoreHistoryListActivity.type.equals("realtimerider")){
			Url = SymeZaUtil.getFullUrl("/mobileapp/addRideTaskRemark.do");
		}else {
			Url = SymeZaUtil.getFullUrl("/mobileapp/addReserveTaxiTaskRemark.do");
		}
		// signType is "2" for either driver type and "1" for both rider types.
		if (MoreHistoryListActivity.type.equals("realtimedriver") || MoreHistoryListActivity.type.equals("carpooldriver")){
			params.put("signType", "2");
		}else {
			params.put("signType", "1");
		}
		SetHistoryNoteTask setHistoryNoteTask = new SetHistoryNoteTask(Url, params,"SetHistoryNoteTask");
		setHistoryNoteTask.delegate = this;
		setHistoryNoteTask.execute("");
	}

	@Override
	public void requestFinished(String msg, String rs) {
		hiddenProgressDialog();
		if (msg.equals("SetHistoryNoteTask")) {
			// Success requires "global.success" to be found in the reply at an index above 0; any
			// other reply is shown as a timeout or system error.
			if (rs.indexOf("global.success") > 0) {
				showMessage(R.string.more_history_detail_note_success, Toast.LENGTH_LONG);
				finish();
			} else {
				showTimeoutOrSystemError();
			}
		}
	}

	@Override
	public void requestFail(String msg) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
}
