/*
 * Shows the rider's start screen for a real-time taxi request: a map with the nearby taxis, a
 * pickup point, and buttons to change that point or move on to choosing a destination. When the
 * screen is created, the pickup point is seeded from the signed-in user's location or the GPS fix,
 * then reverse-geocoded into an address and sent with a request for nearby drivers. The pickup
 * point lives in fromLati, fromLong and fromPlace. Map drags, favourite places, the edit-address
 * screen and the my-place button all overwrite it, and the next-step button reads it. The driver
 * XML that comes back fills the taxi overlay and the count boxes, and decides whether the
 * next-step button is active.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapView;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseUpdateLocationMapActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapSearchListener;
import com.symeza.symeza.cn_wuhuchuzuche.base.SelectPlaceByMoveMapUtil;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.favoriteplace.FavoritePlaceDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.favoriteplace.FavoritePlaceData;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.login.LoginActivity;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as its own click listener and as the HTTP delegate, so the nearby-driver task reports back
 * through requestFinished or requestFail on this instance.
 */
public class RealTimeRiderMainActivity extends BaseUpdateLocationMapActivity
		implements View.OnClickListener, HttpRequestDelegate {

	private ImageButton mBackBtn;// 返回按钮
	private ImageButton mRefreshBtn;// ShuaXin按钮
	private TextView mTaxiCountLeftValue;// 左边显示可乘车数量的方框
	private TextView mTaxiCountRightValue;// 右边边显示可乘车数量的方框

	private ImageButton mTipImageBtn;// 界面初始显示TIP的按钮

	private Button mPickupMeHereBtn;// 确定按钮
	private Button mVehicleTypeBtn;// 车型按钮
	private ImageButton mHistoryBtn;// 历史纪录按钮

	private Button mSelectFromPlaceBtn;// 选择地点
	private ImageButton mMyPlaceBtn;// 我的位置定位按钮
	private TextView mMapTextTipTextView;// 地图上方中间显示tip的textview

	private TextView mFromPlaceText;// from地址

	private MKSearch mMkSearch;

	/**
	 * Latitude and longitude of the current pickup point in degrees; they are multiplied by 1E6
	 * whenever a map GeoPoint is built from them.
	 */
	private double fromLati;
	private double fromLong;
	/**
	 * Pickup address text with blanks stripped; an empty value blocks the next step with an alert.
	 */
	private String fromPlace = "";

	private RealTimeRiderOverlay overlay;// 用于显示出租车的图层

	private boolean haveIdelTaxi;// 如果显示界面后，有空车，则需要显示下一步按钮可以用，否则不可用

	/**
	 * Drivers parsed from the last successful response, rebuilt from scratch on every parse.
	 */
	private List<DriverModel> arroundTaxiList;

	/**
	 * Compared against SymeZaUtil.getDistance in the same units. Favourites farther than this
	 * are hidden, and a pickup point farther than this needs confirmation.
	 */
	private static final double MAX_DISTANCE = 1000;
	/**
	 * Pickup points farther than this from the user's location are refused outright with an alert
	 * instead of being offered for confirmation.
	 */
	private static final double MAX_DISTANCE_5000 = 5000;

	/**
	 * After the favourites dialog is built, this holds only the nearby places, in the same order
	 * as the dialog labels, so a dialog index maps straight into it.
	 */
	private List<FavoritePlaceData> myFavoritePlaceRecords = null;
	private FavoritePlaceDaoHelper favoritePlaceDaoHelper;

	private SymeZaDaoHelper mDao;

	private Button mMaskBtn;

	/**
	 * Static so that it outlives this instance; the parser sets it from the server's
	 * temporaryDisable flag and onResume uses it to restore the mask button.
	 */
	public static boolean isDisabledByServer = false;

	/**
	 * Request code under which the edit-address screen is started, and the only one
	 * onActivityResult acts on.
	 */
	public static final int EDIT_FROM_PLACE_REQUEST = 1011;

	/**
	 * Shared listener for every reverse-geocode request; it is handed this activity through
	 * mBaseMapActivity before each search.
	 */
	private SelectPlaceByMoveMapSearchListener mapSearchListener;

	private Timer mHiddenTipTimer;// 隐藏tip的
	private Timer mHiddenMapTipTimer;

	/**
	 * The application's map manager is re-initialized and started before the layout is inflated
	 * and before initMapActivity, because the map view and the MKSearch below are bound to that
	 * same manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((SymeZaApplication) getApplication()).reInitBMapManager();
		((SymeZaApplication) getApplication()).getmBMapMager().start();
		setContentView(R.layout.real_time_rider_main_view);
		super.initMapActivity(((SymeZaApplication) this.getApplication())
				.getmBMapMager());

		TextView titleText = (TextView) this
				.findViewById(R.id.header_picitem_title_text);
		titleText
				.setText(R.string.real_time_rider_main_setting_from_address_title);

		this.mMapTextTipTextView = (TextView) this
				.findViewById(R.id.real_time_rider_main_mapview_center_text_tip);

		this.mBackBtn = (ImageButton) this
				.findViewById(R.id.header_picitem_left_btn);
		mBackBtn.setOnTouchListener(this);
		mBackBtn.setOnClickListener(this);
		mBackBtn.setVisibility(View.VISIBLE);

		this.mRefreshBtn = (ImageButton) this
				.findViewById(R.id.header_picitem_right_pic_btn);
		mRefreshBtn.setOnClickListener(this);
		mRefreshBtn.setOnTouchListener(this);
		mRefreshBtn.setVisibility(View.VISIBLE);

		this.mPickupMeHereBtn = (Button) this
				.findViewById(R.id.real_time_ride_main_pickup_me_here_btn);
		this.mPickupMeHereBtn.setOnClickListener(this);
		this.mPickupMeHereBtn.setOnTouchListener(this);

		this.mVehicleTypeBtn = (Button) this
				.findViewById(R.id.real_time_ride_main_vehicle_type_btn);
		this.mVehicleTypeBtn.setOnClickListener(this);
		this.mVehicleTypeBtn.setOnTouchListener(this);

		this.mHistoryBtn = (ImageButton) this
				.findViewById(R.id.real_time_ride_main_history_btn);
		this.mHistoryBtn.setOnClickListener(this);
		this.mHistoryBtn.setOnTouchListener(this);

		this.mSelectFromPlaceBtn = (Button) this
				.findViewById(R.id.real_time_ride_main_from_point_btn);
		this.mSelectFromPlaceBtn.setOnClickListener(this);

		this.mMyPlaceBtn = (ImageButton) this
				.findViewById(R.id.real_time_rider_main_my_place_btn);
		this.mMyPlaceBtn.setOnClickListener(this);
		this.mMyPlaceBtn.setOnTouchListener(this);

		this.mTaxiCountLeftValue = (TextView) this
				.findViewById(R.id.real_time_ride_main_taxi_count_left_value);
		this.mTaxiCountRightValue = (TextView) this
				.findViewById(R.id.real_time_ride_main_taxi_count_right_value);
		this.mTaxiCountLeftValue.setText("");
		this.mTaxiCountRightValue.setText("");

		this.mTipImageBtn = (ImageButton) this
				.findViewById(R.id.real_time_ride_main_tip_btn);
		this.mTipImageBtn.setOnClickListener(this);

		this.mFromPlaceText = (TextView) this
				.findViewById(R.id.real_time_ride_main_from_address);

		this.mMaskBtn = (Button) this
				.findViewById(R.id.real_time_rider_main_mask_btn);
		this.mMaskBtn.setOnClickListener(this);

		// Signed-in users start from the location stored in their model; everyone else starts from
		// the last GPS fix and sees the next-step label on the pickup button.
		if (SymeZaUtil.isLogined()) {
			this.fromLati = SymeZaUtil.userModel.getMyLatitude();
			this.fromLong = SymeZaUtil.userModel.getMyLongitude();
		} else {
			this.fromLati = StaticUtil.gpsLatitude;
			this.fromLong = StaticUtil.gpsLongitude;

			mPickupMeHereBtn.setText(R.string.next_step);
		}

		if (mMkSearch == null) {
			mMkSearch = new MKSearch();
		}

		if (this.mapSearchListener == null) {
			this.mapSearchListener = new SelectPlaceByMoveMapSearchListener();
		}
		this.mapSearchListener.mBaseMapActivity = this;

		mMkSearch.init(
				((SymeZaApplication) this.getApplication()).getmBMapMager(),
				mapSearchListener);

		// The map must exist before the reverse geocode and the taxi request, because both of
		// their results update the map view and its overlay.
		initMapview();
		getMyPlaceFromBaidu();

		sendGetArroundTaxiRequest();
	}

	/**
	 * Adds the taxi overlay to the map and makes the activity the map's touch listener, so that
	 * releasing a drag picks a new pickup point in onTouch.
	 */
	private void initMapview() {
		mapView = (MapView) this.findViewById(R.id.real_time_rider_main_mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(defaultMapSize);

		overlay = new RealTimeRiderOverlay(this.getResources().getDrawable(
				R.drawable.point_alpha_0));
		overlay.setmResources(this.getResources());
		mapView.getOverlays().add(overlay);
		this.mapView.invalidate();
		mapView.setOnTouchListener(this);
	}

	/**
	 * Posts the rider's position to the nearby-drivers endpoint with filterType B, and the result
	 * comes back through requestFinished under the event name given here. The progress dialog
	 * opens first and is closed again either by the delegate callbacks or by the early return.
	 */
	private void sendGetArroundTaxiRequest() {
		showProgressDialogWithMessage(R.string.waitting,
				R.string.real_time_rider_main_gettaxi_text);
		String url = SymeZaUtil
				.getFullUrl("/mobileapp/showAllAroundDrivers.do");
		Map<String, String> map = new HashMap<String, String>();

		if (SymeZaUtil.isLogined()) {
			map.put("key", SymeZaUtil.userModel.getKey());
			map.put("filterType", "B");

			// A stored location of exactly (0, 0) counts as unknown, so the GPS fix is sent in its
			// place.
			if (SymeZaUtil.userModel.getMyLatitude() == 0
					&& SymeZaUtil.userModel.getMyLongitude() == 0) {
				map.put("lastLatitude", String.valueOf(StaticUtil.gpsLatitude));
				map.put("lastLongitude",
						String.valueOf(StaticUtil.gpsLongitude));
			} else {
				map.put("lastLatitude",
						String.valueOf(SymeZaUtil.userModel.getMyLatitude()));
				map.put("lastLongitude",
						String.valueOf(SymeZaUtil.userModel.getMyLongitude()));
			}

		} else {

			// A guest without a GPS fix sends nothing at all, so the progress dialog opened above
			// has to be closed here.
			if (StaticUtil.gpsLatitude == 0 && StaticUtil.gpsLongitude == 0) {
				hiddenProgressDialog();
				return;

			}
			map.put("key", "");
			map.put("filterType", "B");
			map.put("lastLatitude", String.valueOf(StaticUtil.gpsLatitude));
			map.put("lastLongitude", String.valueOf(StaticUtil.gpsLongitude));
		}

		// The event string must match the one compared in requestFinished, or the response is
		// silently ignored.
		RealTimeRiderGetArroundTaxiTask task = new RealTimeRiderGetArroundTaxiTask(
				url, map, "RealTimeRiderGetArroundTaxiTask", true);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * Starts a reverse geocode of the current pickup point, lazily creating the search and the
	 * listener if they are still null. The listener returns the address, which then updates
	 * fromPlace through setMyAddressFromSearchListener.
	 */
	private void getMyPlaceFromBaidu() {

		if (this.mMkSearch == null) {
			this.mMkSearch = new MKSearch();
		}
		if (this.mapSearchListener == null) {
			this.mapSearchListener = new SelectPlaceByMoveMapSearchListener();
		}
		this.mapSearchListener.mBaseMapActivity = this;
		mMkSearch.init(
				((SymeZaApplication) this.getApplication()).getmBMapMager(),
				this.mapSearchListener);
		// Degrees are scaled to the integer micro-degrees that GeoPoint takes, truncating the
		// value: for example, 30.5 becomes 30500000.
		Double lati = fromLati * 1E6;
		Double longi = fromLong * 1E6;
		GeoPoint point = new GeoPoint(lati.intValue(), longi.intValue());
		mMkSearch.reverseGeocode(point);
	}

	/**
	 * Each resume schedules a fresh 8-second hide of the tip, clears all notifications, restarts
	 * the map manager and the GPS service, and recenters the map on the pickup point.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		this.startHiddenTipTimer();

		NotificationManager sNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		sNotificationManager.cancelAll();

		((SymeZaApplication) getApplication()).getmBMapMager().start();
		this.startService(new Intent(this.getApplicationContext(),
				GPSService.class));

		// Android delivers onActivityResult before onResume, so a point chosen on the edit-address
		// screen is already in fromLati and fromLong when the map is recentered here.
		Double la = fromLati * 1E6;
		Double lo = fromLong * 1E6;
		GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
		mapView.getController().animateTo(point);
		mapView.setOnTouchListener(this);

		startUpdateLocation();

		// The mask button covers the screen's actions while the server has disabled real-time
		// requests; tapping it only shows an explanation.
		if (isDisabledByServer) {
			this.mMaskBtn.setVisibility(View.VISIBLE);
		} else {
			this.mMaskBtn.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Mirrors onResume: stops the map manager, the GPS service and the location updates, and
	 * closes the favourites DAO so it is reopened the next time it is needed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((SymeZaApplication) this.getApplication()).getmBMapMager().stop();
		this.stopService(new Intent(this.getApplicationContext(),
				GPSService.class));
		this.stopUpdateLocation();
		this.closeFavoriteDao();
	}

	/**
	 * The result code is not checked, so any returned intent counts as a new pickup point.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// RequestCode标识调用者
		if (EDIT_FROM_PLACE_REQUEST == requestCode && data != null) {
			this.fromPlace = data.getStringExtra("place_name");
			this.fromLati = data.getDoubleExtra("latitude", 0);
			this.fromLong = data.getDoubleExtra("longitude", 0);

			// Coordinates of (0, 0) are treated as missing and replaced by the user's stored
			// location, while the returned place name is kept.
			if (this.fromLati == 0 && this.fromLong == 0) {
				this.fromLati = SymeZaUtil.userModel.getMyLatitude();
				this.fromLong = SymeZaUtil.userModel.getMyLongitude();

			}

			mFromPlaceText.setText(getResources().getString(
					R.string.real_time_rider_edit_from_address_prefix)
					+ this.fromPlace);
		}
	}

	/**
	 * One-shot timer that hides the tip button 8000 ms after it is scheduled.
	 */
	private void startHiddenTipTimer() {
		this.mHiddenTipTimer = new Timer();
		this.mHiddenTipTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				HiddenTipTask task = new HiddenTipTask();
				task.execute("");
			}

		}, 8000);
	}

	/**
	 * Performs no background work; it exists so that the view change happens in onPostExecute
	 * rather than on the Timer's own thread.
	 */
	private class HiddenTipTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			mTipImageBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a dialog of favourite places that have GPS data and lie within MAX_DISTANCE of the
	 * user's stored location. Picking one hands the index to setPlaceFromFavorite. An empty list,
	 * or no place close enough, shows a toast instead, and any exception is only logged.
	 */
	private void selectGotoFromMyFavoritePlace() {
		try {
			if (this.initFavoritePlaceDao()) {
				myFavoritePlaceRecords = favoritePlaceDaoHelper
						.getPlaceHaveGPSInfo();
			}

			List<String> labels = new ArrayList<String>();

			if (myFavoritePlaceRecords == null
					|| myFavoritePlaceRecords.size() < 1) {
				showMessage(R.string.real_time_rider_main_no_favorite_place_tip,
						Toast.LENGTH_SHORT);
				return;
			} else {

				// Filters by distance: with MAX_DISTANCE at 1000, a place 800 away is kept and one
				// 1200 away is dropped.
				List<FavoritePlaceData> tempList = new ArrayList<FavoritePlaceData>();

				double currentLati = SymeZaUtil.userModel.getMyLatitude();
				double currentLong = SymeZaUtil.userModel.getMyLongitude();
				for (FavoritePlaceData place : myFavoritePlaceRecords) {
					double lati = place.getLatitude();
					double longi = place.getLongitude();

					double distance = SymeZaUtil.getDistance(lati, longi,
							currentLati, currentLong);

					if (distance > MAX_DISTANCE) {
						continue;
					}
					
					tempList.add(place);
				}

				if (tempList.size() < 1) {
					showMessage(
							R.string.real_time_rider_main_no_favorite_place_tip,
							Toast.LENGTH_SHORT);
					return;
				} else {
					// The stored list is replaced by the filtered one so that the index the dialog
					// returns addresses the same entries as the labels built below.
					myFavoritePlaceRecords = new ArrayList<FavoritePlaceData>(
							tempList);
				}

				for (FavoritePlaceData data : myFavoritePlaceRecords) {

					if (data.getLatitude() == 0 && data.getLongitude() == 0) {
						String s = data.getPlaceName();
						labels.add(s);
						continue;
					}
					String s = data.getPlaceName();

					labels.add(s);
				}
			}

			int length = myFavoritePlaceRecords.size();
			String[] array = new String[length];

			// The labels are built in list order, so item `which` in the dialog is
			// myFavoritePlaceRecords.get(which).
			new AlertDialog.Builder(this)
					.setTitle(R.string.ride_select_goto_my_favorite_subtitle)
					.setItems((String[]) labels.toArray(array),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									setPlaceFromFavorite(which);
									dialog.dismiss();
								}

							}).setNegativeButton(R.string.cancel_test, null)
					.show();

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Moves the pickup point to the chosen favourite, shows its blank-stripped name and pans the
	 * map to it. No reverse geocode runs here, so the favourite's own name becomes fromPlace.
	 */
	private void setPlaceFromFavorite(int index) {
		if (myFavoritePlaceRecords == null
				|| myFavoritePlaceRecords.size() < 1) {
			return;
		}

		int count = myFavoritePlaceRecords.size();

		// Guards against an index from a dialog whose list has since changed size.
		if (index >= count) {
			return;
		} else {
			FavoritePlaceData model = myFavoritePlaceRecords.get(index);
			if (model != null) {
				this.fromLati = model.getLatitude();
				this.fromLong = model.getLongitude();
				this.fromPlace = StringUtil.replaceAllBlank(model
						.getPlaceName());

				mFromPlaceText.setText(this.getResources().getString(
						R.string.real_time_rider_edit_from_address_prefix)
						+ this.fromPlace);

				Double la = this.fromLati * 1E6;
				Double lo = this.fromLong * 1E6;
				GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
				mapView.getController().animateTo(point);
			}
		}

	}

	/**
	 * Creates the DAO on first use after each close; it returns true whenever a helper is
	 * available afterwards.
	 */
	private boolean initFavoritePlaceDao() {
		if (favoritePlaceDaoHelper == null) {
			favoritePlaceDaoHelper = new FavoritePlaceDaoHelper(
					getApplicationContext());
		}
		return favoritePlaceDaoHelper != null;
	}

	/**
	 * Nulling the helper after closing forces initFavoritePlaceDao to open a new one on next use.
	 */
	private void closeFavoriteDao() {
		if (favoritePlaceDaoHelper != null) {
			favoritePlaceDaoHelper.close();
			favoritePlaceDaoHelper = null;
		}
	}

	/**
	 * Hands the pickup name and coordinates to the destination map screen as extras; CLEAR_TOP
	 * reuses an existing instance of that screen in the task if there is one.
	 */
	private void gotoSelectDesActivity() {
		Intent mIntent = new Intent(this.getApplicationContext(),
				RealTimeRiderGoToMapActivity.class);
		mIntent.putExtra(RealTimeRiderGoToMapActivity.FROM_ADDRESS_KEY,
				this.fromPlace);
		mIntent.putExtra(RealTimeRiderGoToMapActivity.FROM_LATI_KEY,
				this.fromLati);
		mIntent.putExtra(RealTimeRiderGoToMapActivity.FROM_LONG_KEY,
				this.fromLong);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}

	/**
	 * Dispatches first on the widget type and then on identity with the stored fields, so a Button
	 * and an ImageButton are never confused with each other.
	 */
	@Override
	public void onClick(View view) {
		if (view instanceof Button) {
			Button b = (Button) view;
			// Changing the pickup address needs a session key; without one the user is sent to the
			// join screen and this activity finishes.
			if (b == mSelectFromPlaceBtn) {
				if (SymeZaUtil.userModel == null
						|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
					Intent joinOrLoginIntent = new Intent(
							this.getApplicationContext(),
							JoinInFirstActivity.class);
					joinOrLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(joinOrLoginIntent);
					finish();

					return;
				}

				// The current point is both published in the static fields of
				// SelectPlaceByMoveMapUtil and passed as extras, and the edit screen returns the
				// result through onActivityResult.
				SelectPlaceByMoveMapUtil.placeName = fromPlace;
				SelectPlaceByMoveMapUtil.mLatitude = fromLati;
				SelectPlaceByMoveMapUtil.mLongitude = fromLong;

				Intent intent = new Intent(this,
						RealTimeRiderEditFromAddressActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("place_name", this.fromPlace);
				intent.putExtra("latitude", this.fromLati);
				intent.putExtra("longitude", this.fromLong);
				startActivityForResult(intent, EDIT_FROM_PLACE_REQUEST);
			} else if (b == this.mPickupMeHereBtn) {

				// 隐藏tip
				this.mTipImageBtn.setVisibility(View.GONE);

				// For a guest, the saved credentials decide the route: a stored userName leads to
				// the login screen, otherwise to the join screen. The DAO is closed right after
				// the read.
				if (SymeZaUtil.userModel == null
						|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {

					if (mDao == null) {
						mDao = new SymeZaDaoHelper(this.getApplicationContext());
					}

					Map<String, String> map = this.mDao.getUserInfo();
					this.mDao.close();

					if (map != null && !StringUtil.isEmpty(map.get("userName"))) {
						Intent i = new Intent();
						i.setClass(this, LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(i);
						this.finish();
					} else {
						Intent joinOrLoginIntent = new Intent(this,
								JoinInFirstActivity.class);
						joinOrLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(joinOrLoginIntent);
						finish();
					}

					return;
				}

				// Signed-in users with no idle taxi in the last response get no reaction from this
				// button.
				if (this.haveIdelTaxi) {

					if (StringUtil.isEmpty(this.fromPlace)) {
						this.showAlertWithMessage(R.string.real_time_rider_main_no_from_place_text);
					} else {

						// 需要判断本次选择的地址距离当前位置，如果不超过1000米，直接去选择目的地，
						// 如果在1000米到5000米之间，需要提示用户确认距离；如果超过5000米则提示距离太远
						double distance = SymeZaUtil.getDistance(
								this.fromLati, this.fromLong,
								SymeZaUtil.userModel.getMyLatitude(),
								SymeZaUtil.userModel.getMyLongitude());

						// For example, a distance of 3000 asks for confirmation, 6000 is refused,
						// and 800 goes straight to the destination screen.
						if (distance > MAX_DISTANCE_5000) {
							// 提示距离太远
							this.showAlertWithMessage(R.string.real_time_rider_edit_from_address_too_far_tip_5000);
						} else if (distance > MAX_DISTANCE) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setTitle(R.string.remind);
							builder.setMessage(R.string.real_time_rider_edit_from_address_too_far_tip_1000);
							builder.setPositiveButton(R.string.yes_button_label,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											gotoSelectDesActivity();

										}
									});

							builder.setNegativeButton(R.string.no_button_label,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							gotoSelectDesActivity();
						}
					}

				}
			} else if (b == this.mMaskBtn) {
				// The mask only explains why the screen is unavailable; it starts no request.
				this.showDisabledByServerAlert();
			}
		} else if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton) view;

			// Back releases the GPS service, the location updates and the DAO before finishing,
			// the same as onPause.
			if (ib == this.mBackBtn) {
				this.stopService(new Intent(this.getApplicationContext(),
						GPSService.class));
				this.stopUpdateLocation();
				this.closeFavoriteDao();
				finish();
			} else if (ib == this.mHistoryBtn) {
				// Favourites need a session key, so a guest is sent to the join screen first.
				if (SymeZaUtil.userModel == null
						|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
					Intent joinOrLoginIntent = new Intent(
							this.getApplicationContext(),
							JoinInFirstActivity.class);
					joinOrLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(joinOrLoginIntent);
					finish();

					return;
				}

				selectGotoFromMyFavoritePlace();
			} else if (ib == this.mMyPlaceBtn) {
				// Resets the pickup point to the user's stored location, or to the GPS fix for a
				// guest, recenters the map, and then reverse-geocodes so the address label
				// follows.
				if (SymeZaUtil.isLogined()) {
					Double la = SymeZaUtil.userModel.getMyLatitude() * 1E6;
					Double lo = SymeZaUtil.userModel.getMyLongitude() * 1E6;
					this.fromLati = SymeZaUtil.userModel.getMyLatitude();
					this.fromLong = SymeZaUtil.userModel.getMyLongitude();
					GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
					mapView.getController().animateTo(point);
				} else {
					this.fromLati = StaticUtil.gpsLatitude;
					this.fromLong = StaticUtil.gpsLongitude;
					Double la = this.fromLati * 1E6;
					Double lo = this.fromLong * 1E6;
					GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
					mapView.getController().animateTo(point);
				}

				this.getMyPlaceFromBaidu();

			} else if (ib == this.mRefreshBtn) {
				sendGetArroundTaxiRequest();
			} else if (ib == this.mTipImageBtn) {
				this.mTipImageBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Closes the progress dialog and parses only a non-empty body in which "Users" appears after
	 * the first character; an empty result or any other body is reported as a timeout or system
	 * error.
	 */
	public void requestFinished(String requestEvent, String result) {
		hiddenProgressDialog();
		if ("RealTimeRiderGetArroundTaxiTask".equals(requestEvent)) {

			if (StringUtil.isEmpty(result)) {
				this.showTimeoutOrSystemError();
				return;
			} else {
				if (result.indexOf("Users") > 0) {
					parseArroundTaxi(result);
				} else {
					showTimeoutOrSystemError();
				}
			}
		}
	}

	/**
	 * Receives a resolved address name, lets the base class handle it first, and then updates this
	 * screen's pickup label and fromPlace.
	 */
	public void setMyAddressFromSearchListener(String addressName) {
		super.setMyAddressFromSearchListener(addressName);
		this.setPlaceValue(addressName);
	}

	/**
	 * Drops everything up to and including the first 市 character, so "A市B路" becomes "B路"; a 市 at
	 * index 0 is left in place because the check needs an index above 0. An empty name only shows
	 * the no-address tip and keeps the old fromPlace.
	 */
	private void setPlaceValue(String addressName) {
		if (!StringUtil.isEmpty(addressName)) {
			if (addressName.indexOf("市") > 0) {
				addressName = addressName.substring(addressName.indexOf("市") + 1);
			}
			mFromPlaceText.setText(getResources().getString(
					R.string.real_time_rider_edit_from_address_prefix)
					+ StringUtil.replaceAllBlank(addressName));

			this.fromPlace = StringUtil.replaceAllBlank(addressName);
		} else {
			mFromPlaceText
					.setText(R.string.real_time_rider_no_from_address_tip);
		}
	}

	/**
	 * Any touch on a registered view hides the tip button before the map-specific handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouch(v, event);

		// 点击界面，隐藏上面提示图标
		mTipImageBtn.setVisibility(View.GONE);

		// When a map drag is released, the pixel at the centre of the map becomes the new pickup
		// point, and that point is reverse-geocoded.
		if (v instanceof MapView) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mMkSearch == null) {
					mMkSearch = new MKSearch();
					mapSearchListener = new SelectPlaceByMoveMapSearchListener();
					mapSearchListener.mBaseMapActivity = this;
				}
				mMkSearch.init(((SymeZaApplication) this.getApplication())
						.getmBMapMager(), mapSearchListener);
				// The E6 values are divided back to degrees, so 30500000 gives 30.5.
				GeoPoint p = mapView.getProjection().fromPixels(
						mapView.getWidth() / 2, mapView.getHeight() / 2);
				this.fromLati = p.getLatitudeE6() / 1E6;
				this.fromLong = p.getLongitudeE6() / 1E6;

				mMkSearch.reverseGeocode(p);
			}
		}
		// Returning false lets the map still handle the touch itself, so panning and zooming keep
		// working.
		return false;
	}

	/**
	 * Explains the server-side disable; the only button dismisses the dialog.
	 */
	private void showDisabledByServerAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.real_time_rider_disabled_by_server);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Walks the response with a pull parser. It rebuilds arroundTaxiList from User elements, reads
	 * the free-driver flag, a promotional tip and the server-disable flag, and then updates the
	 * overlay, the two count boxes and the pickup button.
	 */
	private void parseArroundTaxi(String result) {
		// Reset first so that a response without isHaveFreeDrivers counts as having no idle taxi.
		this.haveIdelTaxi = false;
		boolean hasError = false;
		XmlPullParser parser = Xml.newPullParser();

		String tip = "";

		try {
			// The body is converted with the platform default charset but parsed as UTF-8.
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			int event = parser.getEventType();// 触发第一个事件
			arroundTaxiList = new ArrayList<DriverModel>();
			DriverModel model = new DriverModel();
			while (event != XmlPullParser.END_DOCUMENT && !hasError) {

				String tagName = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("isHaveFreeDrivers".equals(tagName)) {
						// nextText consumes the element up to its end tag, so END_TAG handling
						// below only ever sees elements such as User that are not read this way.
						String value = parser.nextText();
						if ("true".equals(value)) {
							this.haveIdelTaxi = true;
						} else {
							this.haveIdelTaxi = false;
						}
					} else if ("User".equals(tagName)) {
						// A fresh model per User element keeps the coordinates of one driver from
						// overwriting the previous one's.
						model = new DriverModel();
					} else if ("longitude".equals(tagName)) {
						// An empty coordinate becomes 0 rather than being skipped.
						String value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						double lo = SymeZaUtil.stringToDouble(value);
						model.setLongitude(lo);
					} else if ("latitude".equals(tagName)) {
						String value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						double la = SymeZaUtil.stringToDouble(value);
						model.setLatitude(la);
					} else if ("popularizeAlert".equals(tagName)) {
						String value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						tip = value;
					} else if ("temporaryDisable".equals(tagName)) {
						// The flag takes effect immediately, showing the alert and the mask, and
						// it is also stored statically for later resumes.
						String v = parser.nextText();
						if (StringUtil.isEmpty(v)) {
							v = "";
						}
						if ("true".equals(v)) {
							RealTimeRiderMainActivity.isDisabledByServer = true;
							showDisabledByServerAlert();
							mMaskBtn.setVisibility(View.VISIBLE);
						} else {
							RealTimeRiderMainActivity.isDisabledByServer = false;
							mMaskBtn.setVisibility(View.INVISIBLE);
						}
					}
					break;
				// A driver is added only when its User element closes, after its coordinates have
				// been read.
				case XmlPullParser.END_TAG:
					if ("User".equals(tagName) && model != null) {
						arroundTaxiList.add(model);
					}
					break;
				}
				event = parser.next(); // 进入下一个元素并触发相应事件
			}
		} catch (Exception e) {
			hasError = true;
			Log.e(TAG, "parser arround taxi error : " + e.getMessage());
		}

		// A copy goes to the overlay so that later rebuilds of arroundTaxiList do not change what
		// it is drawing.
		if (!hasError) {
			this.overlay.list = new ArrayList<DriverModel>(arroundTaxiList);
			if (this.arroundTaxiList.size() < 1) {
				mTaxiCountLeftValue.setText("0");
				mTaxiCountRightValue.setText("0");
				mPickupMeHereBtn
						.setText(R.string.real_time_rider_main_no_taxi_tip);
				mPickupMeHereBtn.setTextColor(getResources().getColor(
						R.color.black_color));

			} else {
				mPickupMeHereBtn.setText(R.string.next_step);
				mPickupMeHereBtn.setTextColor(getResources().getColor(
						R.color.white_color));
				// The count is split into two single-digit boxes: 7 shows as 0 and 7, 23 as 2 and
				// 3, and 123 as 12 and 3.
				int taxiCount = this.arroundTaxiList.size();

				if (taxiCount < 10) {
					mTaxiCountLeftValue.setText("0");
					mTaxiCountRightValue.setText(String.valueOf(taxiCount));
				} else {
					int leftV = taxiCount / 10;
					int rightV = taxiCount % 10;
					mTaxiCountLeftValue.setText(String.valueOf(leftV));
					mTaxiCountRightValue.setText(String.valueOf(rightV));
				}

			}
			// popu is called on the overlay after its list has been replaced.
			this.overlay.popu();

			// The free-driver flag overrides the button text set from the list size just above, so
			// a non-empty list can still show the no-taxi label.
			if (haveIdelTaxi) {
				mPickupMeHereBtn.setText(R.string.next_step);
				this.mPickupMeHereBtn
						.setBackgroundResource(R.drawable.v2_orange_long_btn);

			} else {
				mPickupMeHereBtn
						.setText(R.string.real_time_rider_main_no_taxi_tip);
				mPickupMeHereBtn.setBackgroundResource(R.drawable.v2gray_btn);

				// The server's tip is shown only when no taxi is free, and only if it is not
				// empty.
				if (!StringUtil.isEmpty(tip)) {
					this.showAlertWithMessage(tip);
				}
			}
		} else {
			// On a parse failure the list is not handed to the overlay and the button is greyed
			// out.
			this.showTimeoutOrSystemError();
			// 显示下一步按钮为灰色，不可用
			mPickupMeHereBtn.setText(R.string.real_time_rider_main_no_taxi_tip);
			this.mPickupMeHereBtn
					.setBackgroundResource(R.drawable.v2gray_btn);
		}
	}

	/**
	 * Called by the request task on failure; it closes the dialog and shows the generic error.
	 */
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		this.showTimeoutOrSystemError();
	}

}
