/*
 * Hub screen for nearby services, with buttons that open the designated-driving list, parking
 * list, testimonials and rent-car list. Each of these is started with FLAG_ACTIVITY_CLEAR_TOP. The
 * header's refresh button is always hidden, and the back button is hidden for authenticated taxi
 * users. The rent-car row appears only when the user model marks it as open.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

public class ArroundServiceMainActivity extends BaseActivity implements
		View.OnClickListener {
	private Button arroundparking;
	private Button arroundinstead;
	private Button arroundrentcar;
	private Button testimonials;

	private ImageButton backbtn;
	private ImageButton refreshbtn;
	private TextView title;

	private RelativeLayout parkinglayout;
	private RelativeLayout rentcarlayout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.arround_service_main);
		arroundinstead = (Button) this
				.findViewById(R.id.arround_service_main_designated_btn);
		arroundinstead.setOnClickListener(this);
		arroundparking = (Button) this
				.findViewById(R.id.arround_service_main_parking_btn);
		arroundparking.setOnClickListener(this);
		arroundrentcar = (Button) this
				.findViewById(R.id.arround_service_main_rentcar_btn);
		arroundrentcar.setOnClickListener(this);
		//设置标题栏
		backbtn = (ImageButton) this.findViewById(R.id.header_picitem_left_btn);
		// The null check keeps a missing user model from hiding the back button or throwing.
		if(SymeZaUtil.userModel != null && SymeZaUtil.isAuthenticationTaxi()) {
			backbtn.setVisibility(View.INVISIBLE);
		}
		TextView serveDriveUperTip = (TextView) this.findViewById(R.id.arround_service_main_testimonials_text_tip);
		// The tip is built by formatting a fixed string into the resource template.
		serveDriveUperTip.setText(String.format(getResources().getString(R.string.arround_service_new_share_tip), "\u829c\u6e56\u51fa\u79df\u8f66"));
		// The touch handler is inherited, since this class declares only onClick.
		backbtn.setOnTouchListener(this);
		backbtn.setOnClickListener(this);
		refreshbtn = (ImageButton) this
				.findViewById(R.id.header_picitem_right_pic_btn);
		refreshbtn.setVisibility(View.INVISIBLE);
		title = (TextView) this.findViewById(R.id.header_picitem_title_text);
		title.setText(R.string.arround);
		title.setVisibility(View.VISIBLE);
		testimonials = (Button) this
				.findViewById(R.id.arround_service_main_testimonials_btn);
		testimonials.setOnClickListener(this);
		
		// 定点停车和定点租车布局
		parkinglayout = (RelativeLayout) this
				.findViewById(R.id.arround_service_main_parking_layout);
		rentcarlayout = (RelativeLayout) this
				.findViewById(R.id.arround_service_main_rentcar_layout);
		
		// 预留定点租车版没有开通定点租车,页面只现实定点停车
		if (SymeZaUtil.userModel != null
				&& "true".equals(SymeZaUtil.userModel.getIsopenrentcar())) {
			parkinglayout.setBackgroundResource(R.drawable.v2middlewhite);
			rentcarlayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch goes by widget type and then by reference identity. Refresh has no click
		// listener, so back is the only ImageButton that reaches this branch.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (arroundinstead == b) {
				Intent intent = new Intent();
				intent.setClass(
						getApplicationContext(),
						com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundInsteadListActivity.class);
				// If the target is already in the task, the activities above it are closed and it
				// is brought to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (arroundparking == b) {
				Intent intent = new Intent();
				intent.setClass(
						getApplicationContext(),
						com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundParkingListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (testimonials == b) {
				Intent intent = new Intent();
				intent.setClass(
						getApplicationContext(),
						com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundTestimonialsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (arroundrentcar == b) {
				Intent intent = new Intent(getApplicationContext(),
						ArroundRentcarListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (backbtn == ib) {
				finish();
			}
		}
	}

	/**
	 * These setters only replace the stored reference. onClick compares by identity, so a
	 * replacement button matches only if the same instance was also given this listener.
	 */
	public Button getArroundparking() {
		return arroundparking;
	}

	public void setArroundparking(Button arroundparking) {
		this.arroundparking = arroundparking;
	}

	public Button getArroundinstead() {
		return arroundinstead;
	}

	public void setArroundinstead(Button arroundinstead) {
		this.arroundinstead = arroundinstead;
	}

	public ImageButton getBackbtn() {
		return backbtn;
	}

	public void setBackbtn(ImageButton backbtn) {
		this.backbtn = backbtn;
	}

	public ImageButton getRefreshbtn() {
		return refreshbtn;
	}

	public void setRefreshbtn(ImageButton refreshbtn) {
		this.refreshbtn = refreshbtn;
	}
}
