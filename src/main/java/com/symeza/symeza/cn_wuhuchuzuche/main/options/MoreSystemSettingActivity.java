/*
 * Holds three switches: app sound, contact sync and the push or operating-vehicle flag. Sound is
 * kept only in the systemsettingvoicefile preferences and changes at once on a tap. Contact sync
 * is kept in syn_contacts_file under is_agree; a tap posts the opposite value through
 * UpdateImpowerTask, which writes the preference and the button only after a success reply. The
 * push switch mirrors userModel isOperatingVehicle and is changed the same way by UpdatePushTask.
 * Each task shows a progress dialog before it starts and hides it in onPostExecute on the UI
 * thread.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * 系统设置的activity
 */
public class MoreSystemSettingActivity extends BaseActivity implements
		View.OnClickListener {
	// 标题
	private TextView titletext;
	private Button backbtn;

	/**
	 * These are the values stored under systemsettingvoicekey; NOVOICE means silent.
	 */
	public static final String HASVOICE = "hasvoice";
	public static final String NOVOICE = "novoice";

	// 系统声音选择按钮
	private ImageButton voiceselectbtn;
	// 是否保持静音
	private boolean issilent = false;

	private ImageButton impowerselectbtn;
	private ImageButton pushselectbtn;
	private String isAgree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_system_setting);

		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);

		titletext = (TextView) findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.more_system_setting_title_text);
		
		View rightBtn = findViewById(R.id.header_item_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);

		voiceselectbtn = (ImageButton) findViewById(R.id.more_system_setting_voice_change_image);
		voiceselectbtn.setOnClickListener(this);
		voiceselectbtn.setOnTouchListener(this);

		// A missing key or any other stored value leaves sound on, and an exception while reading
		// does the same.
		try {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"systemsettingvoicefile", Context.MODE_PRIVATE);
			String spres = sharedPreferences.getString(
					"systemsettingvoicekey", "");
			if (HASVOICE.equals(spres)) {
				issilent = false;
			} else if (NOVOICE.equals(spres)) {
				issilent = true;
			} else {
				issilent = false;
			}
		} catch (Exception e) {
			
		}
		// The switch shows setting_no while silent.
		if(issilent){
			voiceselectbtn.setBackgroundResource(R.drawable.setting_no);
		}else{
			voiceselectbtn.setBackgroundResource(R.drawable.setting_yes);
		}
		
		impowerselectbtn = (ImageButton)findViewById(R.id.more_system_setting_impower_change_image);
		impowerselectbtn.setOnClickListener(this);
		impowerselectbtn.setOnTouchListener(this);
		
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"syn_contacts_file", Context.MODE_PRIVATE);
		// Defaults to "n" when never written; only "n" shows the switch as off.
		isAgree = sp.getString("is_agree", "n");
		if("n".equals(isAgree)){
			impowerselectbtn.setBackgroundResource(R.drawable.setting_no);
		}else{
			impowerselectbtn.setBackgroundResource(R.drawable.setting_yes);
		}
		
		pushselectbtn = (ImageButton)findViewById(R.id.more_system_setting_push_change_image);
		pushselectbtn.setOnClickListener(this);
		pushselectbtn.setOnTouchListener(this);
		
		// The row is visible only when vehicleType is not "0" and isOperatingVehicle is exactly
		// "0". For example, vehicleType "1" with flag "1" hides it.
		if("0".equals(SymeZaUtil.userModel.getVehicleType()) || !"0".equals(SymeZaUtil.userModel.getIsOperatingVehicle())){
			findViewById(R.id.more_system_setting_push_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.more_system_setting_push_layout).setVisibility(View.VISIBLE);
		}
		
		// Values other than "0" or "1" leave the image set by the layout.
		if("0".equals(SymeZaUtil.userModel.getIsOperatingVehicle())){
			pushselectbtn.setImageResource(R.drawable.setting_no);
		}else if("1".equals(SymeZaUtil.userModel.getIsOperatingVehicle())){
			pushselectbtn.setImageResource(R.drawable.setting_yes);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {
				finish();
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (voiceselectbtn == ib) {
				// The sound switch flips its image and writes the new value at once, with no
				// server call.
				boolean issilenttemp = true;
				if (issilent) {
					voiceselectbtn.setBackgroundResource(R.drawable.setting_yes);
					issilenttemp = false;
				} else {
					voiceselectbtn.setBackgroundResource(R.drawable.setting_no);
					issilenttemp = true;
				}
				SharedPreferences sp = getSharedPreferences(
						"systemsettingvoicefile", Context.MODE_PRIVATE);
				try {
					Editor editor = sp.edit();
					if (issilenttemp) {
						issilent = true;
						editor.putString("systemsettingvoicekey", NOVOICE);
					} else {
						issilent = false;
						editor.putString("systemsettingvoicekey", HASVOICE);
					}
					editor.commit();
				} catch (Exception e) {
				}
			} else if(impowerselectbtn == ib){
				sendSetImpowerRequest();
			} else if(pushselectbtn == ib){
				sendSetPushRequest();
			}
		}
	}
	
	private void sendSetPushRequest(){
		// The message follows the current flag: "0" announces turning on. UpdatePushTask reads the
		// same flag to decide what to send.
		if("0".equals(SymeZaUtil.userModel.getIsOperatingVehicle())){
			showProgressDialogWithMessage(R.string.prompt,
					R.string.more_system_setting_push_progress_open);
		}else{
			showProgressDialogWithMessage(R.string.prompt,
					R.string.more_system_setting_push_progress_close);
		}
		UpdatePushTask updatePushTask = new UpdatePushTask();
		updatePushTask.execute("");
	}
	
	private void sendSetImpowerRequest() {
		// "y" means sync is currently on, so this tap turns it off.
		if ("y".equals(isAgree)) {
			showProgressDialogWithMessage(
					R.string.prompt,
					R.string.more_system_setting_impower_progress_closs);
		} else {
			showProgressDialogWithMessage(
					R.string.prompt,
					R.string.more_system_setting_impower_progress_open);
		}

		UpdateImpowerTask updateImpowerTask = new UpdateImpowerTask();
		updateImpowerTask.execute("");
	}
	
	/**
	 * doInBackground runs off the main thread and only builds and sends the request. Everything
	 * that touches views or preferences is in onPostExecute.
	 */
	private class UpdateImpowerTask extends AsyncTask<String, Integer, String> {
		// AsyncTask<Params,Progress,Result> 三个参数的介绍：
		// Params表示要传入的参数的类型，Progress表示任务执行的百分比的类型，Result表示任务执行完成的返回结果的类型

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("key", SymeZaUtil.userModel.getKey());
			
			// Sends the opposite of the current state: "y" sends "0", and any other value sends
			// "1".
			if("y".equals(isAgree)){
				paramMap.put("syncStatus", "0");
			}else{
				paramMap.put("syncStatus", "1");
			}
			
			// The URL is joined from SymeZaUtil.appUrl and the path.
			String fullUrl = new StringBuilder().append(
					SymeZaUtil.appUrl).append(
							"/mobileapp/changeSyncContacts.do").toString();
			
			HttpResult result = HttpProxy.sendRequestByPostMethod(fullUrl,
					paramMap);

			if (result.isRequestSuccess()) {
				return result.getResultString();
			} else {
				// A failed request returns "", so indexOf in onPostExecute gives -1 and the error
				// is shown.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {

			// 根据返回结果处理后续程序
			super.onPostExecute(result);
			hiddenProgressDialog();

			if (result.indexOf("global.success") > 0) {// 上传成功
				if("y".equals(isAgree)){
					SharedPreferences sp = getApplicationContext()
							.getSharedPreferences(
									"syn_contacts_file",
									Context.MODE_PRIVATE);
					try {
						Editor editor = sp.edit();
						editor.putString("is_agree", "n");
						// Turning sync off also records the current time in milliseconds as
						// last_alert_time.
						editor.putLong("last_alert_time", new Date().getTime());
						editor.commit();
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
					showMessage(
							R.string.syn_contacts_close_success,
							0);// 更新信息成功
					// isAgree is updated after the preference, so the next tap sends the opposite
					// value.
					isAgree = "n";
					impowerselectbtn.setBackgroundResource(R.drawable.setting_no);
				}else{
					SharedPreferences sp = getApplicationContext()
							.getSharedPreferences(
									"syn_contacts_file",
									Context.MODE_PRIVATE);
					try {
						Editor editor = sp.edit();
						editor.putString("is_agree", "y");
						editor.commit();
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
					showMessage(
							R.string.syn_contacts_open_success,
							0);// 更新信息成功
					isAgree = "y";
					impowerselectbtn.setBackgroundResource(R.drawable.setting_yes);
				}
			} else {
				showTimeoutOrSystemError();
				return;
			}
		}
	}
	
	/**
	 * Works like UpdateImpowerTask but toggles userModel isOperatingVehicle. Nothing is stored in
	 * preferences.
	 */
	private class UpdatePushTask extends AsyncTask<String, Integer, String> {
		// AsyncTask<Params,Progress,Result> 三个参数的介绍：
		// Params表示要传入的参数的类型，Progress表示任务执行的百分比的类型，Result表示任务执行完成的返回结果的类型

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("key", SymeZaUtil.userModel.getKey());
			
			// The flag is sent as the switch turns it, normalised to "0" or "1".
			if ("0".equals(SymeZaUtil.userModel
					.getIsOperatingVehicle())) 
				paramMap.put("isOperatingVehicle", "1");
			else{
				paramMap.put("isOperatingVehicle", "0");
			}
			
			String fullUrl = SymeZaUtil.getFullUrl("/mobileapp/saveOperatingVehicleStatus.do");
			HttpResult result = HttpProxy.sendRequestByPostMethod(fullUrl,
					paramMap);

			if (result.isRequestSuccess()) {
				return result.getResultString();
			} else {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {

			// 根据返回结果处理后续程序
			super.onPostExecute(result);
			hiddenProgressDialog();

			if (result.indexOf("global.success") > 0) {// 上传成功
				// The flag is read again here and flipped the same way the request was built; its
				// value has not changed since the request was sent.
				if ("0".equals(SymeZaUtil.userModel.getIsOperatingVehicle())) {
					SymeZaUtil.userModel.setIsOperatingVehicle("1");
					pushselectbtn.setImageResource(R.drawable.setting_yes);
					showMessage(
							R.string.more_system_setting_push_open,
							0);
				} else {
					SymeZaUtil.userModel.setIsOperatingVehicle("0");
					pushselectbtn.setImageResource(R.drawable.setting_no);
					showMessage(
							R.string.more_system_setting_push_close,
							0);
				}
			} else {
				showTimeoutOrSystemError();
				return;
			}
		}
	}
}
