/*
 * Shows the logged-in user's profile, and every value comes from the shared SymeZaUtil.userModel.
 * onCreate only sets up the header and finds the photo view. onResume fills the fields each time
 * the screen comes back, so changes made to userModel elsewhere show up on return, and it closes
 * the screen when nobody is logged in. The photo is requested from RemoteResourceManager with this
 * activity as observer: a bitmap returned at once is shown directly, and one that arrives later
 * comes in through onImageLoaded.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.RemoteResourceManager;

/**
 * 我的个人信息
 */
public class MoreUserInfoActivity extends BaseActivity implements View.OnClickListener, RemoteResourceManager.IImageLoadObserver {
	private Button backbtn;
	/**
	 * Kept as a field because onImageLoaded sets the image after onCreate has returned.
	 */
	private ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_user_info);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		// The left header button becomes the back button; the right one is hidden below because
		// this screen has no action of its own.
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		backbtn.setOnTouchListener(this);
		((TextView) findViewById(R.id.header_item_title_text)).setText(R.string.more_user_info_title_mes);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		photo = (ImageView) findViewById(R.id.more_user_info_photo_image);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login check runs on every resume rather than once in onCreate, so a logout while
		// away closes the screen on return; the return stops the reads from userModel below.
		if (!SymeZaUtil.isLogined()) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.more_user_info_name)).setText(SymeZaUtil.userModel.getFirstName() + SymeZaUtil.userModel.getLastName());
		// 性别"0"为男，其他为女
		((TextView) findViewById(R.id.more_user_info_sex)).setText("0".equals(SymeZaUtil.userModel.getGender()) ? R.string.male : R.string.female);
		((TextView) findViewById(R.id.more_user_info_email)).setText(SymeZaUtil.userModel.getEmail());
		((TextView) findViewById(R.id.more_user_info_phone)).setText(SymeZaUtil.userModel.getPhone());
		((TextView) findViewById(R.id.more_user_info_country)).setText(SymeZaUtil.userModel.getCountry());
		((TextView) findViewById(R.id.more_user_info_province)).setText(SymeZaUtil.userModel.getState());
		((TextView) findViewById(R.id.more_user_info_city)).setText(SymeZaUtil.userModel.getCity());
		// Only a non-empty photo address is requested, and it is trimmed first; a null bitmap
		// means the image is not ready yet and will arrive through onImageLoaded.
		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getPhoto())) {
			Bitmap bitmap = RemoteResourceManager.getInstance().request(SymeZaUtil.userModel.getPhoto().trim(), this, 0, 0);
			if (bitmap != null) {
				photo.setImageBitmap(bitmap);
			}
		}
	}

	public void onClick(View v) {
		if (backbtn == v) {
			finish();
		}
	}

	/**
	 * The url is not compared because onResume asks for only one image; a null bitmap leaves the
	 * current image in place.
	 */
	public void onImageLoaded(String url, Bitmap bitmap) {
		if (bitmap != null) {
			photo.setImageBitmap(bitmap);
		}
	}
}
