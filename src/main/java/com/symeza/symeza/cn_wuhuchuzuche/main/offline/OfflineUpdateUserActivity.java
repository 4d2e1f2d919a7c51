/*
 * Collects a photo and an email before the commute carpool can be used, and posts them to the
 * server. Picking a photo goes through the system content picker; onActivityResult reads the
 * chosen image into memory, previews it and keeps it as Base64 in photo. Submitting checks that
 * some photo exists and the email has an "@", then posts the form. requestFinished copies the
 * returned photo and email into the shared SymeZaUtil.userModel, sets the static
 * OfflineCarpoolSettingController.hasphoto flag, and opens that controller.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.DefaultFormPostRequestTask;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 上下班拼车前补全资料：上传头像并填写真实邮箱。
 */
public class OfflineUpdateUserActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate {
	/**
	 * Request code that ties the picker result back to onActivityResult; results with any other
	 * code are ignored there.
	 */
	private static final int SELECT_PHOTO = 3001;
	private Button backbtn;
	private Button subbtn;
	private ImageButton photobtn;
	private EditText emailedit;
	/**
	 * Stays null until an image is read on this screen; once set, it is sent with the form.
	 */
	private String photo;// 选中图片的Base64

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_update_user_info);
		((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.offline_carpool_update_info_title);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setOnClickListener(this);
		subbtn = (Button) findViewById(R.id.header_item_right_btn);
		subbtn.setText(R.string.submit);
		subbtn.setOnClickListener(this);
		photobtn = (ImageButton) findViewById(R.id.more_update_user_photo_imagebutton);
		photobtn.setOnClickListener(this);
		emailedit = (EditText) findViewById(R.id.more_update_user_email_edittext);
		emailedit.setHint(R.string.offline_carpool_update_email_hint);
	}

	@Override
	public void onClick(View v) {
		if (v == backbtn) {
			finish();
		} else if (v == photobtn) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_PHOTO);
		} else if (v == subbtn) {
			String email = emailedit.getText().toString().trim();
			// A photo counts as present if one was picked here, if the static hasphoto flag is
			// set, or if the user model already has one; submission is blocked only when all three
			// are missing.
			if (StringUtil.isEmpty(photo) && !OfflineCarpoolSettingController.hasphoto
					&& StringUtil.isEmpty(SymeZaUtil.userModel.getPhoto())) {
				showAlertWithMessage(R.string.offline_carpool_update_photo_error);
				return;
			}
			// The "@" must sit at index 1 or later: "a@b" passes, while "@b" (index 0) and "ab"
			// (-1) fail. Nothing after the "@" is checked.
			if (StringUtil.isEmpty(email) || email.indexOf("@") < 1) {
				showAlertWithMessage(R.string.more_user_info_update_email_miss);
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", SymeZaUtil.userModel.getKey());
			// The email goes out through SymeZaUtil.encrypt, while the photo is sent only when a
			// new one was picked here; an existing photo is not uploaded again.
			map.put("emailAddress", SymeZaUtil.encrypt(email));
			if (!StringUtil.isEmpty(photo)) {
				map.put("photo", photo);
			}
			showProgressDialogWithMessage(R.string.prompt, R.string.more_user_info_update_progress_mes);
			DefaultFormPostRequestTask task = new DefaultFormPostRequestTask(
					SymeZaUtil.getFullUrl("/mobileapp/updateUserInfoForCommuter.do"), map, "OfflineUpdateUserTask");
			// With the delegate set before execute, the task reports back through requestFinished
			// or requestFail, and each of them hides the progress dialog shown above.
			task.delegate = this;
			task.execute("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a URI return early, leaving
		// photo as it was.
		if (requestCode != SELECT_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Copies the whole stream in 8 KB chunks, so memory use grows with the size of the
			// image.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			byte[] bytes = out.toByteArray();
			in.close();
			// Decoding only feeds the button preview; if it fails, bm is null and the preview
			// stays, but the raw bytes are still encoded for upload.
			Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bm != null) {
				photobtn.setImageBitmap(bm);
			}
			// NO_WRAP keeps the Base64 on one line, with no newlines inside the form value.
			photo = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "select photo", e);
		}
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		// Success means "<User>" occurs after the reply's first character, for example behind an
		// XML declaration.
		if (result.indexOf("<User>") > 0) {
			// <User><photo>...</photo><emailAddress>...</emailAddress></User>
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if ("photo".equals(parser.getName())) {
							// nextText returns the element's text and stops at its end tag, so the
							// following parser.next() continues with the next element.
							SymeZaUtil.userModel.setPhoto(parser.nextText());
						} else if ("emailAddress".equals(parser.getName())) {
							SymeZaUtil.userModel.setEmailEncoded(parser.nextText());
						}
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				Log.e(TAG, "update user", e);
			}
			// These steps also run when parsing threw, so a malformed success reply still sets
			// hasphoto and leaves this screen.
			OfflineCarpoolSettingController.hasphoto = true;
			Toast.makeText(this, R.string.more_user_info_update_success_mes, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(getApplicationContext(), OfflineCarpoolSettingController.class));
			finish();
		} else if (result.indexOf("user.email.used") > 0) {
			showAlertWithMessage(R.string.more_user_info_update_used_email_mes);
		} else {
			showTimeoutOrSystemError();
		}
	}

	@Override
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		showTimeoutOrSystemError();
	}
}
