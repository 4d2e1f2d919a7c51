/*
 * Shows a Baidu map screen for a taxi ride with the rider on board, with header, checkout,
 * destination-select and help controls. onCreate inflates the layout, hands the application's
 * shared map manager to the base map activity, and looks up the views. The map view is assigned to
 * the inherited mapView field. onResume and onPause work as a pair: each starts or stops both the
 * shared map manager and GPSService. As a result, location updates run only while this screen is
 * in the foreground.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseUpdateLocationMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;

public class RealTimeForTaxiNormalRiderOnCarMapActivity extends
		BaseUpdateLocationMapActivity implements HttpRequestDelegate,
		View.OnClickListener {

	private Button mBackBtn;
	private Button mRefreshBtn;

	private RelativeLayout mHelpRelativeLayout;

	private Button mCheckoutBtn;
	private Button mSelectToBtn;

	private Button mHelpBtn;

	/**
	 * 起始地名称
	 */
	private TextView mFromValueTextView;

	/**
	 * 即将抵达名称
	 */
	private TextView mGotoValueTextView;
	/**
	 * 乘客目的地
	 */
	private TextView mGoDefaultTextView;

	/**
	 * 到之间的箭头
	 */
	private ImageView mToArrowImageView;

	/**
	 * 起始地纬度 精度
	 */
	private double mFromLatitude;
	private double mFromLongitude;
	/**
	 * 起始地地址
	 */
	private String mFromAddress;
	
	/**
	 * 乘客即将抵达纬度 精度
	 */
	private double mGotoLatitude;
	private double mGotoLongitude;
	/**
	 * 乘客即将抵达地
	 */
	private String mGotoAddress;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_for_taxi_normal_rider_on);

		// The manager passed here is the same one started in onResume and stopped in onPause,
		// reached through the application object.
		super.initMapActivity(((SymeZaApplication) this.getApplication())
				.getmBMapMager());

		mBackBtn = (Button) findViewById(R.id.header_item_left_btn);
		mBackBtn.setOnClickListener(this);
		// Passing this as the touch listener relies on the base class implementing
		// View.OnTouchListener.
		mBackBtn.setOnTouchListener(this);

		mRefreshBtn = (Button) findViewById(R.id.header_item_right_btn);
		mRefreshBtn.setOnClickListener(this);
		mRefreshBtn.setOnTouchListener(this);
		// Hidden on this screen, though still registered with both listeners.
		mRefreshBtn.setVisibility(View.INVISIBLE);

		mCheckoutBtn = (Button) findViewById(R.id.real_time_for_taxi_normal_rider_on_checkout_btn);
		mCheckoutBtn.setOnClickListener(this);
		mCheckoutBtn.setOnTouchListener(this);

		mSelectToBtn = (Button) findViewById(R.id.real_time_for_taxi_normal_rider_on_select_to_btn);
		mSelectToBtn.setOnClickListener(this);
		mHelpRelativeLayout = (RelativeLayout) findViewById(R.id.real_time_for_taxi_normal_rider_on_bottom_div);

		mHelpBtn = (Button) findViewById(R.id.real_time_for_taxi_normal_rider_on_help_btn);
		mHelpBtn.setOnClickListener(this);

		mFromValueTextView = (TextView) findViewById(R.id.real_time_for_taxi_normal_rider_on_from_value);

		mGotoValueTextView = (TextView) findViewById(R.id.real_time_for_taxi_normal_rider_on_to_value);
		mGoDefaultTextView = (TextView) findViewById(R.id.real_time_for_taxi_normal_rider_on_to_default_value);

		mToArrowImageView = (ImageView) findViewById(R.id.real_time_for_taxi_normal_rider_on_to_arrow);

		mapView = (MapView) findViewById(R.id.real_time_for_taxi_normal_rider_on_map);
	}

	@Override
	protected void onResume() {
		super.onResume();

		((SymeZaApplication) this.getApplication()).getmBMapMager().start();

		Intent startLBSServiceIntent = new Intent(getApplicationContext(),
				GPSService.class);
		// 开始取得位置服务
		startService(startLBSServiceIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((SymeZaApplication) this.getApplication()).getmBMapMager().stop();

		// A fresh intent naming GPSService is enough to stop the service started in onResume,
		// because stopService matches by component, not by intent instance.
		Intent startLBSServiceIntent = new Intent(getApplicationContext(),
				GPSService.class);
		// 停止取得位置服务
		stopService(startLBSServiceIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void requestFinished(String requestEvent, String result) {
	}

	@Override
	public void requestFail(String requestEvent) {

	}

}
