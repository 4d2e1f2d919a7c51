/*
 * Shows, creates, edits and deletes the user's single testimonial entry. onCreate binds the views
 * and at once requests the stored entry. requestFinished parses the XML reply into the form and
 * into the diaryid, status and reason fields. diaryid is the shared state that links the flows:
 * when it is set, Save sends an update and Clear sends a delete; otherwise Save creates a new
 * entry, and the save and clear replies set or reset it. Every request opens a progress dialog
 * that requestFinished or requestFail closes, and each reply is routed by the event tag its task
 * was built with.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * @class MyTestimonialsActivity
 * @description 我的见证
 */
public class MyTestimonialsActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate {

	private Button backbtn;
	private TextView titletext;
	private Button clearbtn;
	private TextView timetext;
	private EditText nicknameedit;
	private EditText contentedit;
	private Button savebtn;
	private TextView notes;

	/**
	 * Server ID of the user's entry. Null or empty means no entry exists yet, which makes Save
	 * create rather than update and makes Clear do nothing.
	 */
	private String diaryid;
	/**
	 * Compared with "1", "0" and "2" in requestFinished; any other non-empty value hides the clear
	 * button.
	 */
	private String status; // 审核状态
	/**
	 * Reviewer's reason, appended to the note only when status is "2".
	 */
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_testimonials);

		backbtn = (Button) this.findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);

		titletext = (TextView) this.findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.arround_service_new_my_share_title);

		clearbtn = (Button) this.findViewById(R.id.header_item_right_btn);
		clearbtn.setOnClickListener(this);
		clearbtn.setOnTouchListener(this);
		clearbtn.setText(R.string.offline_carpool_setting_clear_sub);

		timetext = (TextView) this.findViewById(R.id.my_testimonials_time);
		nicknameedit = (EditText) this
				.findViewById(R.id.my_testimonials_nickname_edittext);
		contentedit = (EditText) this
				.findViewById(R.id.my_testimonials_content_edittext);

		savebtn = (Button) this.findViewById(R.id.my_testtimonials_save_btn);
		savebtn.setOnClickListener(this);
		savebtn.setOnTouchListener(this);

		notes = (TextView) this.findViewById(R.id.my_testimanials_notes_text);
		// The hint resource is a format string, and its placeholder is filled with the fixed text
		// given here.
		contentedit.setHint(String
				.format(this
						.getResources()
						.getString(
								R.string.arround_service_testimonials_content_hiint),
						"芜湖出租车"));

		// Runs only after all views are bound, because the reply handler writes straight into
		// them.
		sendGetMyRequest();
	}

	/**
	 * Fetches the stored entry. The tag "GetMyTestimonialsTask" must match the literal checked in
	 * requestFinished, or the reply only closes the dialog and is otherwise ignored.
	 */
	private void sendGetMyRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.arround_service_testimonials_on_get);
		String theURL = SymeZaUtil
				.getFullUrl("/mobileapp/showMyRideDiaryInfo.do");
		Map<String, String> requestParam = new HashMap<String, String>();
		// 用户登录系统生成的唯一码
		requestParam.put("key", SymeZaUtil.userModel.getKey());
		GetMyTestimonialsTask getMyInfo = new GetMyTestimonialsTask(theURL,
				requestParam, "GetMyTestimonialsTask", false);
		getMyInfo.delegate = this;
		getMyInfo.execute("");
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button theBtn = (Button) v;
			if (backbtn == theBtn) {
				this.finish();
			} else if (savebtn == theBtn) {
				// The limit counts trimmed text: 281 letters are rejected, but 280 letters
				// followed by spaces pass.
				if (contentedit.getText().toString().trim().length() > 280) {
					showAlertWithMessage(R.string.arround_service_testimonials_content_error);
					return;
				}
				// An existing diaryid means the server already holds an entry, so that entry is
				// edited in place.
				if (!StringUtil.isEmpty(diaryid)) {
					sendUpdateMyRequest();
				} else {
					sendSaveMyRequest();
				}
			} else if (clearbtn == theBtn) {
				// Without a diaryid there is nothing to delete, so the click does nothing.
				if (!StringUtil.isEmpty(diaryid)) {
					sendClearMyRequset();
				}
			}
		}
	}

	/**
	 * Deletes the entry by diaryid; on success requestFinished resets the form and diaryid.
	 */
	private void sendClearMyRequset() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.arround_service_testimonials_on_clear);
		String theURL = SymeZaUtil
				.getFullUrl("/mobileapp/deleteRideDiary.do");
		Map<String, String> requestParam = new HashMap<String, String>();
		// 用户登录系统生成的唯一码
		requestParam.put("key", SymeZaUtil.userModel.getKey());
		// 见证ID
		requestParam.put("diaryID", diaryid);
		ClearMyTestimonialsTask getMyInfo = new ClearMyTestimonialsTask(theURL,
				requestParam, "ClearMyTestimonialsTask", false);
		getMyInfo.delegate = this;
		getMyInfo.execute("");
	}

	/**
	 * Creates a new entry. The reply carries the new ID, which requestFinished stores so that the
	 * next Save becomes an update.
	 */
	private void sendSaveMyRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.arround_service_testimonials_on_sub);
		String theURL = SymeZaUtil.getFullUrl("/mobileapp/addRideDiary.do");
		Map<String, String> requestParam = new HashMap<String, String>();
		// 用户登录系统生成的唯一码
		requestParam.put("key", SymeZaUtil.userModel.getKey());
		// 内容 不超过280个字。
		requestParam.put("content", contentedit.getText().toString());
		// 乘客的当前纬度
		requestParam.put("latitude",
				String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
		// 乘客的当前经度
		requestParam.put("longitude",
				String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
		// 见证人昵称，默认为用户的姓名
		if (StringUtil.isEmpty(nicknameedit.getText().toString())) {
			// When StringUtil.isEmpty reports the field empty, first and last name are joined
			// without a separator, e.g. "A" and "B" give "AB".
			requestParam.put("nickName", SymeZaUtil.userModel.getFirstName()
					+ SymeZaUtil.userModel.getLastName());
		} else {
			requestParam.put("nickName", nicknameedit.getText().toString());
		}
		SaveMyTestimonialsTask getMyInfo = new SaveMyTestimonialsTask(theURL,
				requestParam, SaveMyTestimonialsTask.REQUEST_EVENT);
		getMyInfo.delegate = this;
		getMyInfo.execute("");
	}

	/**
	 * Sends the same fields as a new save plus diaryID, so the server edits the existing entry.
	 */
	private void sendUpdateMyRequest() {
		this.showProgressDialogWithMessage(R.string.prompt,
				R.string.arround_service_testimonials_on_update);
		String theURL = SymeZaUtil
				.getFullUrl("/mobileapp/updateRideDiary.do");
		Map<String, String> requestParam = new HashMap<String, String>();
		// 用户登录系统生成的唯一码
		requestParam.put("key", SymeZaUtil.userModel.getKey());
		// 见证ID
		requestParam.put("diaryID", diaryid);
		// 乘客的当前纬度
		requestParam.put("latitude",
				String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
		// 乘客的当前经度
		requestParam.put("longitude",
				String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
		// 见证人昵称，默认为用户的姓名
		if (StringUtil.isEmpty(nicknameedit.getText().toString())) {
			requestParam.put("nickName", SymeZaUtil.userModel.getFirstName()
					+ SymeZaUtil.userModel.getLastName());
		} else {
			requestParam.put("nickName", nicknameedit.getText().toString());
		}
		// 内容 不超过280个字。
		requestParam.put("content", contentedit.getText().toString());

		UpdateMyTestimonialsTask getMyInfo = new UpdateMyTestimonialsTask(
				theURL, requestParam, UpdateMyTestimonialsTask.REQUEST_EVENT);
		getMyInfo.delegate = this;
		getMyInfo.execute("");
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		// Each send method opened the dialog, so it is closed first, whatever the event.
		this.hiddenProgressDialog();

		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "testimonials result : " + result);
		}

		if (requestEvent.equals("GetMyTestimonialsTask")) {
			// Checks for the failure marker before trying to read an entry.
			if (result.indexOf("global.failed") > 0) {
				this.showTimeoutOrSystemError();
			} else {
				// Both markers are tested with indexOf > 0, so they count only when found after
				// the first character. A reply without "Diary" leaves the form empty, ready for a
				// new entry.
				if (result.indexOf("Diary") > 0) {
					XmlPullParser parser = Xml.newPullParser();
					boolean hasError = false;
					try {
						String tempName;
						String tempValue;
						boolean isStarted = false;
						parser.setInput(new ByteArrayInputStream(result
								.getBytes()), "UTF-8");
						// 取得当前节点类型
						for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT
								&& !hasError; eventType = parser.next()) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT: // 文档开始
								break;
							case XmlPullParser.START_TAG: // 标签开始
								tempName = parser.getName();
								// The first start tag must be Diary. Any other root sets hasError,
								// which ends the loop and skips the status handling below.
								if (!isStarted) {
									if ("Diary".equals(parser.getName())) {
										isStarted = true;
									} else {
										hasError = true;
									}
								} else {
									// Every tag after the root is read as text only. nextText
									// throws on nested elements, and the catch below logs that,
									// keeping any values already read; unknown tags are read and
									// discarded.
									tempValue = parser.nextText();
									if ("diaryID".equals(tempName)) {
										diaryid = tempValue;
									} else if ("status".equals(tempName)) {
										status = tempValue;
									} else if ("diaryTime".equals(tempName)) {
										// The time view is shown only when a time is present.
										if (!StringUtil.isEmpty(tempValue)) {
											timetext.setVisibility(View.VISIBLE);
											timetext.setText(tempValue);
										}
									} else if ("content".equals(tempName)) {
										contentedit.setText(tempValue);
									} else if ("nickName".equals(tempName)) {
										nicknameedit.setText(tempValue);
									} else if ("reason".equals(tempName)) {
										reason = tempValue;
									}
								}
								break;
							}
						}
					} catch (Exception e) {
						Log.e(TAG, "info error", e);
					}

					// 处理状态信息
					if (!hasError && !StringUtil.isEmpty(status)) {
						if ("1".equals(status)) {// 审核通过
							savebtn.setVisibility(View.GONE);
							clearbtn.setVisibility(View.INVISIBLE);
							notes.setText(R.string.arround_service_testimonials_has_approve);
							contentedit.setEnabled(false);
							nicknameedit.setEnabled(false);
						} else if ("0".equals(status)) {// 未审核
							notes.setText(R.string.arround_service_testimonials_has_submit);
						} else if ("2".equals(status)) {// 审核未通过
							notes.setText(this
									.getResources()
									.getString(
											R.string.arround_service_testimonials_has_deny)
									+ reason);
						} else {// 未提交
							clearbtn.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		} else if (requestEvent.equals(SaveMyTestimonialsTask.REQUEST_EVENT)) {// 保存提交
			// The save reply counts as success when it mentions diaryID. The new ID is then taken
			// from the text of its value elements, and the last one wins.
			if (result.indexOf("diaryID") > 0) {
				clearbtn.setVisibility(View.VISIBLE);
				this.showMessage(
						R.string.arround_service_testimonials_sub_success,
						Toast.LENGTH_SHORT);
				notes.setText(R.string.arround_service_testimonials_has_submit);

				XmlPullParser parser = Xml.newPullParser();
				try {
					String tempName;
					parser.setInput(new ByteArrayInputStream(result.getBytes()),
							"UTF-8");
					// 取得当前节点类型
					for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
							.next()) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT: // 文档开始
							break;
						case XmlPullParser.START_TAG: // 标签开始
							tempName = parser.getName();
							if ("value".equals(tempName)) {
								diaryid = parser.nextText();
							}
							break;
						}
					}
					notes.setText(R.string.arround_service_testimonials_has_submit);
				} catch (Exception e) {
				}
			} else {
				this.showTimeoutOrSystemError();
			}
		} else if (requestEvent.equals(UpdateMyTestimonialsTask.REQUEST_EVENT)) {// 修改提交
			// Success is judged by the global.success marker. diaryid stays as it is, since the
			// entry keeps its ID.
			if (result.indexOf("global.success") > 0) {
				clearbtn.setVisibility(View.VISIBLE);
				this.showMessage(
						R.string.arround_service_testimonials_update_success,
						Toast.LENGTH_SHORT);
				notes.setText(R.string.arround_service_testimonials_has_submit);
			} else {
				this.showTimeoutOrSystemError();
			}
		} else if (requestEvent.equals("ClearMyTestimonialsTask")) {// 清除
			if (result.indexOf("global.success") > 0) {
				this.showMessage(
						R.string.arround_service_testimonials_clear_success,
						Toast.LENGTH_SHORT);
				clearbtn.setVisibility(View.INVISIBLE);
				// Resetting diaryid makes the next Save create a new entry, and Clear does nothing
				// until then.
				diaryid = null;
				contentedit.setText("");
				nicknameedit.setText("");
				notes.setText("");
			} else {
				this.showTimeoutOrSystemError();
			}
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		this.hiddenProgressDialog();
		this.showTimeoutOrSystemError();
	}

}
