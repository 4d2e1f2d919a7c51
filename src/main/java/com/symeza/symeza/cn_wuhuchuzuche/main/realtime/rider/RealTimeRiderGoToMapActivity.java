/*
 * Lets a rider choose a destination and an optional tip, then publishes the ride requirement to
 * the server and opens the waiting screen once a requirement ID comes back. The start point
 * arrives in intent extras. The destination text and coordinates can come from four sources: a
 * nearby keyword POI search, a reverse geocode of the map centre after a drag, a stored common
 * address, or a saved favourite place. Each of these writes the shared mGotoLati/mGotoLong fields
 * and the edit text. Server replies return through requestFinished or requestFail, keyed by the
 * tag string each task was created with. Common addresses for the current province and city are
 * read from a local DAO and refetched from the server when none is stored and the last fetch time,
 * kept in shared preferences, is old enough.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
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
import com.symeza.symeza.cn_wuhuchuzuche.commonaddress.CommonAddressDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.commonaddress.CommonAddressData;
import com.symeza.symeza.cn_wuhuchuzuche.favoriteplace.FavoritePlaceDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.favoriteplace.FavoritePlaceData;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.GetCommonAddressTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/*
 * 乘客填写乘车需求地址界面
 */
public class RealTimeRiderGoToMapActivity extends BaseUpdateLocationMapActivity implements     HttpRequestDelegate , View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Intent extra keys for the start point. onCreate reads them, and a missing extra gives 0
	 * coordinates and a null address.
	 */
	public static String FROM_LATI_KEY = "FROM_LATI_KEY";
	public static String FROM_LONG_KEY = "FROM_LONG_KEY";
	public static String FROM_ADDRESS_KEY = "FROM_ADDRESS_KEY";
	
	private Button mBackBtn;
	private MKSearch mMKSearch;
	private SelectPlaceByMoveMapSearchListener mSelectPlaceByMoveMapSearchListener;
	private Button mMyLocationBtn;
	private RealTimeRiderGoToListAdator mPoiListAdator;
	private ImageButton mHistoryBtn;
	private Button mSubmitBtn;
	private Button mSearchBtn;
	private EditText mGotoEditText;
	private ImageButton mCloseBtn;
	private ListView mAddressListView;
	private ImageButton mPlusBtn;
	private ImageButton mMinBtn;
	private TextView mPriceTextView;
	/**
	 * Tip in whole units, shown with a fixed ".00" suffix. addPrice and reducePrice keep it
	 * between 0 and the truncated top-tip value.
	 */
	private int mPriceValue = 0;
	
	private FavoritePlaceDaoHelper mFavoritePlaceDaoHelper;
	
	/**
	 * Destination coordinates in degrees. They stay 0 until a map drag, a POI or common-address
	 * pick, or a favourite sets them, and whatever they hold is what sendWantTaxiRequest sends.
	 */
	private double mGotoLati;
	private double mGotoLong;
	private double mFromLati;
	private double mFromLong;
	private String mFromPlace;
	private Button mRightTopSubmitBtn;
	
	private RelativeLayout mTipLayout;
	private TextView mTipLabel;
	
	private ListView mCommonAddressListView;
	private RealTimeRiderGotoCommonAddressAdapter mCommonAddressAdapter;
	private CommonAddressDaoHelper mCommonAddressDaoHelper;
	/**
	 * Backing list for the common-address adapter. Index 0 always holds a placeholder entry built
	 * from a string resource, so real addresses start at index 1.
	 */
	List<CommonAddressData> commonList = null;
	/**
	 * Province and city used both to read stored common addresses and as the server query. They
	 * stay empty unless Content.myAddressModel supplies both.
	 */
	String province = "";
	String city = "";
	
	/**
	 * Loaded each time the favourites dialog opens; setPlaceFromFavorite indexes it with the
	 * dialog's chosen position.
	 */
	private List<FavoritePlaceData> myFavoritePlaceRecords = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_rider_goto_view);
		
		mapView = (com.baidu.mapapi.MapView)findViewById(R.id.real_time_rider_goto_map);
		super.initMapActivity(((SymeZaApplication)getApplication()).getmBMapMager());
		
		// A null or empty start address later blocks sendWantTaxiRequest with an alert, so this
		// screen cannot publish without the FROM_ADDRESS_KEY extra.
		mFromLati = getIntent().getDoubleExtra(FROM_LATI_KEY, 0);
		mFromLong = getIntent().getDoubleExtra(FROM_LONG_KEY, 0);
		mFromPlace = getIntent().getStringExtra(FROM_ADDRESS_KEY);
		
		mRightTopSubmitBtn = (Button)findViewById(R.id.real_time_rider_goto_top_submit_btn);
		mRightTopSubmitBtn.setOnClickListener(this);
		mRightTopSubmitBtn.setOnTouchListener(this);
		
		if(SymeZaUtil.isDebug){
			Log.e(TAG, String.format("%f %f, %s", mFromLati, mFromLong, mFromPlace));
		}
		
		mTipLayout = (RelativeLayout)findViewById(R.id.real_time_rider_goto_price_div);
		mTipLabel = (TextView)findViewById(R.id.real_time_rider_goto_xiaofei_tip);
		String isTipSwitch = SymeZaUtil.userModel.getIsTipSwitch();
		// Tip controls stay visible only when the switch is exactly the string "true"; null or any
		// other value hides them.
		if(!"true".equals(isTipSwitch)){
			
			mTipLayout.setVisibility(View.GONE);
			mTipLabel.setVisibility(View.GONE);
		}
		
		mCommonAddressListView = (ListView)findViewById(R.id.real_time_rider_normal_address_listview);
		mCommonAddressAdapter = new RealTimeRiderGotoCommonAddressAdapter();
		mCommonAddressAdapter.mRealTimeRiderGoToMapActivity  = this;
		mCommonAddressListView.setAdapter(mCommonAddressAdapter);
		mCommonAddressListView.setOnItemClickListener(this);
		
		mAddressListView = (ListView)findViewById(R.id.real_time_rider_goto_listview);
		mPlusBtn = (ImageButton)findViewById(R.id.real_time_rider_goto_price_plus);
		mPlusBtn.setOnClickListener(this);
		mPlusBtn.setOnTouchListener(this);
		mMinBtn = (ImageButton)findViewById(R.id.real_time_rider_goto_price_min);
		mMinBtn.setOnClickListener(this);
		mMinBtn.setOnTouchListener(this);
		mPriceTextView = (TextView)findViewById(R.id.real_time_rider_goto_price_value);
		TextView title = (TextView)findViewById(R.id.header_item_title_text);
		title.setText(R.string.real_time_rider_goto_title);
		
		mBackBtn = (Button)findViewById(R.id.header_item_left_btn);
		mBackBtn.setOnClickListener(this);
		mBackBtn.setOnTouchListener(this);
		mBackBtn.setVisibility(View.VISIBLE);
		
		Button rightBtn = (Button)findViewById(R.id.header_item_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
		
		mHistoryBtn = (ImageButton)findViewById(R.id.real_time_rider_goto_history_btn);
		mHistoryBtn.setOnTouchListener(this);
		mHistoryBtn.setOnClickListener(this);
		
		mSubmitBtn = (Button)findViewById(R.id.real_time_rider_goto_save_btn);
		mSubmitBtn.setOnClickListener(this);
		mSubmitBtn.setOnTouchListener(this);
		
		mSearchBtn = (Button)findViewById(R.id.real_time_rider_goto_search_btn);
		mSearchBtn.setOnClickListener(this);
		mSearchBtn.setOnTouchListener(this);
		mGotoEditText = (EditText)findViewById(R.id.real_time_rider_goto_edit_text);
		
		mGotoEditText.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			// Clearing the text brings the common-address list back in front of the POI result
			// list.
			public void afterTextChanged(Editable s) {
				closeToSearch();
				if(StringUtil.isEmpty(s.toString())){
					mCommonAddressListView.setVisibility(View.VISIBLE);
					mAddressListView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mPoiListAdator = new RealTimeRiderGoToListAdator();
		mPoiListAdator.mRealTimeRiderGoToMapActivity = this;
		mAddressListView.setAdapter(mPoiListAdator);
		mAddressListView.setOnItemClickListener(this);
		
		mGotoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
	        	// Only the keyboard's search action starts a lookup. Returning false lets the
	        	// editor continue with its default handling.
	        	if(actionId == EditorInfo.IME_ACTION_SEARCH){
	            	searchPoi();
	            }
	            return false;
	        }
	    });
		
		mCommonAddressDaoHelper = new CommonAddressDaoHelper(getApplicationContext());
		
		// Both values must be non-empty to be used. If either is missing, both fields keep their
		// empty defaults and no stored addresses are read.
		if(Content .myAddressModel !=null){
			if(!StringUtil.isEmpty(Content.myAddressModel.province) && !StringUtil.isEmpty(Content.myAddressModel.city)){
				province = Content.myAddressModel.province;
				city = Content.myAddressModel.city;
			}
		}
		if(!StringUtil.isEmpty(province) && !StringUtil.isEmpty(city))
		commonList = mCommonAddressDaoHelper.getCommonPlace(province, city);
		// getCommonPlace is skipped when province or city is empty, or may return null. An empty
		// list lets the placeholder insert below still work.
		if(commonList == null){
			commonList = new ArrayList<CommonAddressData>();
		}
		//测试
		CommonAddressData test = new CommonAddressData();
		test.setPlaceName(getResources().getString(R.string.real_time_rider_goto_common_address_test));
		commonList.add(0,test);
		mCommonAddressAdapter.mCommonAddressList = commonList;
		mCommonAddressAdapter.notifyDataSetChanged();
		
		// Because of the placeholder at index 0, a size below 2 means no stored common address for
		// this city. The saved time defaults to 0, so on a first run both elapsed-time checks
		// pass.
		if(commonList.size() < 2){
			SharedPreferences settingPreference = getSharedPreferences("get_common_address_time_file", MODE_PRIVATE);
			if(settingPreference != null){
				long timeGap = settingPreference.getLong("get_common_address_last_time_gap", 0);
				
				// Elapsed milliseconds since the last recorded fetch. Past this larger threshold,
				// the stored records are deleted before the refetch below.
				if(new Date().getTime() - timeGap >= 155520000l){
					mCommonAddressDaoHelper.deleteRecord(commonList);
				}
				// 24*3600*1000 = 86,400,000 ms, one day. The timestamp is written only by
				// parseCommonAddressResult after a parse without per-event errors, so a failed
				// fetch leaves the old time and this check passes again on the next onCreate.
				if(new Date().getTime() - timeGap >= 24*3600*1000l){
					Map<String,String> map = new HashMap<String,String>();
					map.put("state", province);
					map.put("city", city);
					GetCommonAddressTask dataTask = new GetCommonAddressTask(SymeZaUtil.getFullUrl("/queryCommonAddressesForCity.do"),map,"GetCommonAddressTask",false);
					dataTask.delegate = this;
					dataTask.execute("");
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from the DAO after a server refresh. It reads Content.myAddressModel again
	 * rather than the province and city fields, and does nothing if either value is missing there.
	 * It re-inserts the placeholder at index 0, as onCreate does.
	 */
	private void updateCommonList(){
		if(Content .myAddressModel !=null && !StringUtil.isEmpty(Content.myAddressModel.province) && !StringUtil.isEmpty(Content.myAddressModel.city)){
			String province = Content.myAddressModel.province;
			String city = Content.myAddressModel.city;
			commonList = mCommonAddressDaoHelper.getCommonPlace(province, city);
			if(commonList == null){
				commonList = new ArrayList<CommonAddressData>();
			}
			CommonAddressData test = new CommonAddressData();
			test.setPlaceName(getResources().getString(R.string.real_time_rider_goto_common_address_test));
			commonList.add(0,test);
			mCommonAddressAdapter.mCommonAddressList = commonList;
			mCommonAddressAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Called only from onDestroy, so the common-address DAO stays open across pause and resume.
	 */
	private void closeCommonAddressDao(){
		if(mCommonAddressDaoHelper!=null){
			mCommonAddressDaoHelper.close();
			mCommonAddressDaoHelper = null;
		}
	}
	
	/**
	 * Stops what onResume starts: the map manager, the GPS service and location updates. The
	 * favourites DAO is closed here and reopened lazily by initFavoritePlaceDao.
	 */
	@Override
    protected void onPause() {
    	super.onPause();
    	SymeZaApplication app = (SymeZaApplication)this.getApplication();
		app.getmBMapMager().stop();
		
		stopService(new Intent(getApplicationContext(), GPSService.class));
		
		closeFavoriteDao();
		stopUpdateLocation();
    }

	@Override
	protected void onResume() {
		super.onResume();
		SymeZaUtil.userModel.clearV2Status();
		// A logged-out user is sent to startSymeZa and none of the map or GPS services are
		// started.
		if(!SymeZaUtil.isLogined()){
			startSymeZa();
		}else{
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
			SymeZaApplication app = (SymeZaApplication)this.getApplication();
			app.getmBMapMager().start();

			//开启GPS服务，更新位置
			startService(new Intent(getApplicationContext(), GPSService.class));
			
			//初始化MapView
			initMapview();
			startUpdateLocation();
		}
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		closeCommonAddressDao();
	}
    
    /**
     * Centres the map on the user's last known position at zoom defaultMapSize and routes map
     * touches to onTouch. GeoPoint takes microdegrees, so 31.3 becomes 31300000 after *1e6 and
     * intValue, which truncates any further fraction.
     */
    private void initMapview() {
		mapView.setBuiltInZoomControls(false);
		
		Double la = SymeZaUtil.userModel.getMyLatitude()*1e6;
		Double lo = SymeZaUtil.userModel.getMyLongitude()*1e6;

		GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
		mapView.getController().animateTo(point);
		mapView.getController().setZoom(defaultMapSize);
		mapView.setOnTouchListener(this);
	}

	/**
	 * Dispatches first by widget type, then by identity. The bottom and top submit buttons share
	 * one action.
	 */
	public void onClick(View v) {
		if(v instanceof Button){
			Button b = (Button)v;
			if(b == mBackBtn){
				finish();
			}else if(b == mMyLocationBtn){
				Double la = SymeZaUtil.userModel.getMyLatitude()*1e6;
				Double lo = SymeZaUtil.userModel.getMyLongitude()*1e6;
				GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
				mapView.getController().animateTo(point);
			}else if(b == mSubmitBtn || b == mRightTopSubmitBtn){
				sendWantTaxiRequest();
			}else if(b == mSearchBtn){
				searchPoi();
			}
		}else if(v instanceof ImageButton){
			ImageButton ib = (ImageButton)v;
			if(ib == mHistoryBtn){
				selectGotoFromMyFavoritePlace();
			}else if(ib == mMinBtn){
				reducePrice();
			}else if(ib == mPlusBtn){
				addPrice();
			}else if(ib == mCloseBtn){
				mAddressListView.setVisibility(View.INVISIBLE);
				closeToSearch();
			}
		}
	}
	
	/**
	 * Does nothing when the box is empty. The search object and its listener are created once and
	 * reused, and init is called before every search with the app's map manager. The keyword is
	 * searched around the user's own position, not the map centre, with radius 50000 and at most
	 * 10 results per page. getPoiFromSearchListener, overridden below, hides the progress dialog
	 * shown here.
	 */
	private void searchPoi(){
		if(!StringUtil.isEmpty(mGotoEditText.getText().toString())){
			mCommonAddressListView.setVisibility(View.INVISIBLE);
			
			if(mMKSearch == null){
				mMKSearch = new MKSearch();
				mSelectPlaceByMoveMapSearchListener = new SelectPlaceByMoveMapSearchListener();
			}
			
			SymeZaUtil.hiddenKeyBoard(this);
			showProgressDialogWithMessage(R.string.waitting, R.string.real_time_rider_goto_getting_poi);
			
			String keyWord = mGotoEditText.getText().toString();
			mMKSearch.init(((SymeZaApplication)getApplication()).getmBMapMager(), mSelectPlaceByMoveMapSearchListener);
			MKSearch.setPoiPageCapacity(10);
			mSelectPlaceByMoveMapSearchListener.mBaseMapActivity = this;
			Double lat = SymeZaUtil.userModel.getMyLatitude();
			Double lon = SymeZaUtil.userModel.getMyLongitude();
			GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			mMKSearch.poiSearchNearBy(keyWord, p, 50000);
		}
	}
	
	/**
	 * Checks run in order: destination text first, then start address, and the request is sent
	 * only when both are present. Coordinates go out as String.valueOf strings of whatever
	 * mGotoLati/mGotoLong last held, and paymentType is fixed at "1". The reply is handled in
	 * requestFinished under the "RealTimeRiderAddRequirementTask" tag.
	 */
	private void sendWantTaxiRequest(){
		if(StringUtil.isEmpty(mGotoEditText.getText().toString())){
			this.showAlertWithMessage(R.string.real_time_rider_goto_no_goto_info_error);
		}else if(StringUtil.isEmpty(mFromPlace)){
			this.showAlertWithMessage(R.string.real_time_rider_goto_no_from_info_error);
		}else{
			showProgressDialogWithMessage(R.string.waitting, R.string.real_time_rider_goto_add_requirement);
			 
			String url = SymeZaUtil.getFullUrl("/mobileapp/publishRiderRequirement.do");
			Map<String,String> map = new HashMap<String,String>();
			map.put("fromAddress", mFromPlace);
			map.put("destination",mGotoEditText.getText().toString().trim());
			map.put("startLongitude", String.valueOf(mFromLong));
			map.put("startLatitude", String.valueOf(mFromLati));
			map.put("endLongitude", String.valueOf(mGotoLong));
			map.put("endLatitude", String.valueOf(mGotoLati));
			map.put("currency", String.valueOf(SymeZaUtil.userModel.getDefaultCurrency()));
			map.put("paymentType", "1");
			map.put("tip", String.valueOf(mPriceValue));
			map.put("key", SymeZaUtil.userModel.getKey());
			
			RealTimeRiderAddRequirementTask dataTask = new RealTimeRiderAddRequirementTask(url, map, "RealTimeRiderAddRequirementTask");
			dataTask.delegate = this;
			
			dataTask.execute("");
		}
	}
	
	/**
	 * Increments first and then clamps, so at the cap the value stays put. Example: a top tip of
	 * 5.8 truncates to 5. At 5, a press gives 6, which is clamped back to 5 and shown as "5.00".
	 */
	private void addPrice(){
		mPriceValue++;
		double d = SymeZaUtil.userModel.getmTopTipe();
		int maxTip = (int)d;
		if(mPriceValue > maxTip){
			mPriceValue = maxTip;//顶部
		}
		mPriceTextView.setText(String.format("%d.00", mPriceValue));
	}
	
	/**
	 * Never goes below 0. At 0, a press gives -1, which is reset to 0 and shown as "0.00".
	 */
	private void reducePrice(){
		mPriceValue--;
		if(mPriceValue < 1){
			mPriceValue = 0;
		}
		
		mPriceTextView.setText(String.format("%d.00", mPriceValue));
	}
	
	/**
	 * Reloads favourites from the DAO each time. One label is added per record, in list order, so
	 * the dialog's which index matches the record index that setPlaceFromFavorite reads. With no
	 * records, a short toast appears instead. Any exception is only logged.
	 */
	private void selectGotoFromMyFavoritePlace(){
		try{
		if(initFavoritePlaceDao()){
			myFavoritePlaceRecords = mFavoritePlaceDaoHelper.getPlaceHaveGPSInfo();
		}
		List<String> labels = new ArrayList<String>();
		if (myFavoritePlaceRecords != null && myFavoritePlaceRecords.size() >= 1) {
			for (FavoritePlaceData model : myFavoritePlaceRecords) {
				if(model.getLatitude() == 0 && model.getLongitude() == 0)	labels.add(model.getPlaceName());
				else labels.add(model.getPlaceName());
			}
        
			int length = myFavoritePlaceRecords.size();
			String[] items = new String[length];
		
			new AlertDialog.Builder(this).setTitle(R.string.ride_select_goto_my_favorite_subtitle)
								.setItems(labels.toArray(items), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	RealTimeRiderGoToMapActivity.this.setPlaceFromFavorite(which);
		            	dialog.dismiss();
		            }
		        }).setNegativeButton(R.string.cancel_test, null).show();
		} else {
			showMessage(R.string.real_time_rider_main_no_favorite_place_tip, Toast.LENGTH_SHORT);
		}
	    }catch(Exception ex){
	    	Log.e(TAG, ex.getMessage());
	    }
	}
	
	/**
	 * Ignores an index outside the loaded list. The map pans only when at least one coordinate is
	 * non-zero, so a place stored at 0,0 fills the text without moving the map.
	 */
	private void setPlaceFromFavorite(int index){
		if (myFavoritePlaceRecords != null && myFavoritePlaceRecords.size() >= 1) {
			 int count =myFavoritePlaceRecords.size();
			 if(index < count){
				 FavoritePlaceData model = myFavoritePlaceRecords.get(index);
				 if (model != null) {
					 mAddressListView.setVisibility(View.INVISIBLE);
					 mCommonAddressListView.setVisibility(View.INVISIBLE);
					 mGotoLati = model.getLatitude();
					 mGotoLong = model.getLongitude();
				
					 mGotoEditText.setText(StringUtil.replaceAllBlank(model.getPlaceName()));
					 mGotoEditText.setSelection(StringUtil.replaceAllBlank(model.getPlaceName()).length());
					 
					 if(mGotoLati != 0 || mGotoLong != 0){
						 Double la = mGotoLati*1e6;
						 Double lo = mGotoLong*1e6;
						 GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
						 mapView.getController().animateTo(point);
					 }
				 }
			 }
		}
	}
	
	/**
	 * Creates the favourites DAO on first use after creation or after closeFavoriteDao, and
	 * returns whether a helper exists.
	 */
	private boolean initFavoritePlaceDao(){
		if (mFavoritePlaceDaoHelper == null) {
			mFavoritePlaceDaoHelper = new FavoritePlaceDaoHelper(getApplicationContext());
		}
		return mFavoritePlaceDaoHelper != null;
	}
	
	private void closeFavoriteDao() {
		if(mFavoritePlaceDaoHelper != null){
			mFavoritePlaceDaoHelper.close();
			mFavoritePlaceDaoHelper = null;
		}
	}
	
	@Override
	public void setMyAddressFromSearchListener(String adressName) {
		// Runs the base handling first, then copies the reported address name into the destination
		// field.
		super.setMyAddressFromSearchListener(adressName);
		setPlaceValue(adressName);
	}
	
	/**
	 * Keeps only the text after the first "市" when that character is not at index 0. For example,
	 * "A市B路" becomes "B路", while "市B" is kept whole. Blanks are then removed and the cursor is
	 * placed at the end.
	 */
	private void setPlaceValue(String placeValue){
		if(!StringUtil.isEmpty(placeValue)){
			if(placeValue.indexOf("市")>0)
			placeValue = placeValue.substring(placeValue.indexOf("市")+1);
			mGotoEditText.setText(StringUtil.replaceAllBlank(placeValue));
			mGotoEditText.setSelection(StringUtil.replaceAllBlank(placeValue).length());
		}
	}
	
	@Override
	public void getPoiFromSearchListener(MKPoiResult result, int arg1, int error) {
		// Each non-null POI becomes a PoiPlaceModel, with microdegrees converted back to degrees
		// (31300000/1e6 = 31.3), and the adapter gets a fresh copy of the list. A non-zero error
		// code, a null result or an empty POI list hides the list and shows the same no-result
		// alert. A null POI list changes nothing but the dialog.
		hiddenProgressDialog();
		if (error == 0) {
			if (result != null) {
				if(result.getAllPoi() != null){
					List<MKPoiInfo> list = result.getAllPoi();
					List<PoiPlaceModel> pList = new ArrayList<PoiPlaceModel>();
					if(list.size() > 0){
						for(MKPoiInfo info : list){
							PoiPlaceModel model = new PoiPlaceModel();
							if(info != null){
								GeoPoint point = info.pt;
								model.mLatitude = point.getLatitudeE6()/1e6;
								model.mLongitude = point.getLongitudeE6()/1e6;
								model.mTitle = info.name;
								model.mSubTitle = info.address;
								pList.add(model);
							}
						}
						
						if(pList.size() > 0){
							mPoiListAdator.mPoiList = new ArrayList<PoiPlaceModel>(pList);
							mAddressListView.setVisibility(View.VISIBLE);
							searchToClose();
							mPoiListAdator.notifyDataSetChanged();
						}
					}else{
						mAddressListView.setVisibility(View.INVISIBLE);
						closeToSearch();
						showAlertWithMessage(R.string.real_time_rider_goto_no_poi_result);
					}
				}
			} else {
				mAddressListView.setVisibility(View.INVISIBLE);
				closeToSearch();
				showAlertWithMessage(R.string.real_time_rider_goto_no_poi_result);
			}
		} else {
			mAddressListView.setVisibility(View.INVISIBLE);
			closeToSearch();
			showAlertWithMessage(R.string.real_time_rider_goto_no_poi_result);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// When the finger lifts over the map, the pixel at the map's centre becomes the new
		// destination coordinate, and a reverse geocode of that point is started. The search
		// objects are created on first use here, as in searchPoi. Returning false leaves the touch
		// unconsumed.
		super.onTouch(v, event);
		if (v instanceof MapView && event.getAction() == MotionEvent.ACTION_UP) {
			if (mMKSearch == null) {
				mMKSearch = new MKSearch();
				mSelectPlaceByMoveMapSearchListener = new SelectPlaceByMoveMapSearchListener();
				mSelectPlaceByMoveMapSearchListener.mBaseMapActivity = this;
			}

			mMKSearch.init(((SymeZaApplication)getApplication()).getmBMapMager(), mSelectPlaceByMoveMapSearchListener);
			
			GeoPoint p = mapView.getProjection().fromPixels(
					mapView.getWidth() / 2, mapView.getHeight() / 2);
			mGotoLati = p.getLatitudeE6()/1e6;
			mGotoLong = p.getLongitudeE6()/1e6;
			
			mMKSearch.reverseGeocode(p);
		}
		return false;
	}

	/**
	 * 返回是否挂单成功
	 * 挂单成功返回:
	 * <requirementID>
	 * 435645534
	 * </requirementID>
	 */
	public void requestFinished(String requestEvent, String result) {
		// Dispatches on the tag each task was created with. An empty reply counts as a timeout or
		// system error. Server error codes are found by substring search before the success tag is
		// checked.
		hiddenProgressDialog();
		if("RealTimeRiderAddRequirementTask".equals(requestEvent)){
			if(StringUtil.isEmpty(result)){
				showTimeoutOrSystemError();
			}else if(result.indexOf("requirement.startpoint.shifting.too.large")>0){
				showAlertWithMessage(R.string.real_time_rider_goto_from_point_and_current_point_error);
			}else if(result.indexOf("temporary.disable.realtime")>0){
				RealTimeRiderMainActivity.isDisabledByServer = true;
				showAlertWithMessage(R.string.real_time_rider_disabled_by_server);
			}else if(result.indexOf("<requirementID>") >= 0){// 挂单成功
				// After a successful publish, the start point is always saved as a place of type
				// "1". The destination is saved only when both of its coordinates are non-zero.
				if(initFavoritePlaceDao()){
					//保存出发点和目的地到历史记录
					FavoritePlaceData fromD = new FavoritePlaceData();
					fromD.setLatitude(mFromLati);
					fromD.setLongitude(mFromLong);
					fromD.setPlaceName(mFromPlace);
					fromD.setType("1");
					mFavoritePlaceDaoHelper.savePlace(fromD);
					
					if(mGotoLati != 0 && mGotoLong != 0){
						FavoritePlaceData toD = new FavoritePlaceData();
						toD.setLatitude(mGotoLati);
						toD.setLongitude(mGotoLong);
						toD.setPlaceName(mGotoEditText.getText().toString().trim());
						toD.setType("1");
						mFavoritePlaceDaoHelper.savePlace(toD);
					}
				}
				
				// Reads any commission element into the user model, using "0" for an empty value.
				// If parsing throws, the commission is set to "0". hasError is never set to true
				// here, so the loop runs to the end of the document.
				boolean hasError = false;
				try{
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new ByteArrayInputStream(result.getBytes()),"UTF-8");
					for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !hasError;  event = parser.next()){
						switch(event){
						case XmlPullParser.START_TAG:{
							String nodeName = parser.getName();
							if("commission".equals(nodeName)){
								String commission = parser.nextText();
								if(StringUtil.isEmpty(commission)){
									commission = "0";
								}
								SymeZaUtil.userModel.setmCommissionValue(commission);
							}
							break;}
						}
					}
				}catch(Exception ex){
					Log.e(TAG, ex.getMessage());
					SymeZaUtil.userModel.setmCommissionValue("0");
				}
				
				// finish() removes this screen, so going back from the waiting screen does not
				// return to the destination form.
				Intent intent = new Intent(getApplicationContext(), RealTimeRiderWaitingGrabedMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(RealTimeRiderWaitingGrabedMapActivity.KEY_FROM_ADDRESS, mFromPlace);
				startActivity(intent);
				finish();
			}
		}else if("GetCommonAddressTask".equals(requestEvent)){
			parseCommonAddressResult(result);
		}
	}

	/**
	 * A failed common-address fetch shows nothing and saves no timestamp, so onCreate tries again
	 * later. Other failures show the timeout or system error.
	 */
	public void requestFail(String requestEvent) {
		hiddenProgressDialog();
		if("GetCommonAddressTask".equals(requestEvent)){
			
		}else{
			showTimeoutOrSystemError();
		}
	}

	/**
	 * Builds one CommonAddressData per Address element. At the closing tag, it saves the entry
	 * only when province and city are set and both coordinates are non-zero. Province and city are
	 * set from this screen's fields. An exception inside one event, such as a field tag before any
	 * Address tag leaving model null, sets hasError, ends the loop and skips the timestamp. An
	 * exception outside the loop body is only logged, so the timestamp is still written.
	 */
	private void parseCommonAddressResult(String result){
		if(!StringUtil.isEmpty(result)){
			boolean hasError = false;
			
			try{
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new ByteArrayInputStream(result.getBytes()),"UTF-8");
				CommonAddressData model = null;
				for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !hasError;  event = parser.next()){
					try{
						switch(event){
						case XmlPullParser.START_TAG:{
							String nodeName = parser.getName();
							if("Address".equals(nodeName)){
								model = new CommonAddressData();
							}else if("addressed".equals(nodeName)){
								String addressed = parser.nextText();
								if(StringUtil.isEmpty(addressed)){
									addressed = "0";
								}
							}else if("address".equals(nodeName)){
								String address = parser.nextText();
								if(StringUtil.isEmpty(address)){
									address = "";
								}
								model.setPlaceName(address);
							}else if("country".equals(nodeName)){
								String country = parser.nextText();
								if(StringUtil.isEmpty(country)){
									country = "";
								}
							}else if("state".equals(nodeName)){
								String state = parser.nextText();
								if(StringUtil.isEmpty(state)){
									state = "";
								}
								model.setProvince(province);
							}else if("city".equals(nodeName)){
								String cityName = parser.nextText();
								if(StringUtil.isEmpty(cityName)){
									cityName = "";
								}
								model.setCity(city);
							}else if("latitude".equals(nodeName)){
								String latitude = parser.nextText();
								if(StringUtil.isEmpty(latitude)){
									latitude = "0";
								}
								double l = SymeZaUtil.stringToDouble(latitude);
								model.setLatitude(l);
							}else if("longitude".equals(nodeName)){
								String longitude = parser.nextText();
								if(StringUtil.isEmpty(longitude)){
									longitude = "0";
								}
								double l = SymeZaUtil.stringToDouble(longitude);
								model.setLongitude(l);
							}
							break;}
						case XmlPullParser.END_TAG:{
							String nodeName = parser.getName();
							if("Address".equals(nodeName) && model != null){
								if(!StringUtil.isEmpty(model.getProvince()) && !StringUtil.isEmpty(model.getCity()) && model.getLatitude() != 0 && model.getLongitude() != 0){
									mCommonAddressDaoHelper.saveCommonPlace(model);
								}
							}
							break;}
						}
					}catch(Exception ex){
						hasError = true;
						Log.e(TAG, "parse xml error : " + ex.getMessage());
					}
				}
			}catch(Exception ex){
				Log.e(TAG, "parse common xml error : " + ex.getMessage());
			}
			// Records the fetch time read by onCreate's elapsed-time checks, then reloads the list
			// from the DAO.
			if(!hasError){
				SharedPreferences settingPreference = getSharedPreferences("get_common_address_time_file", MODE_PRIVATE);
				if(settingPreference != null){
					SharedPreferences.Editor editor = settingPreference.edit();
					if(editor != null){
						editor.putLong("get_common_address_last_time_gap", new Date().getTime());
						editor.commit();
					}
				}
				updateCommonList();
			}
		}
	}
	
	/**
	 * position indexes the adapter's list directly. Both lists copy the picked item's coordinates
	 * and name into the destination, and the map pans only when a coordinate is non-zero. Both
	 * lists are hidden afterwards, although the common-address branch does so only when its list
	 * is non-null.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == mAddressListView){
			if(mPoiListAdator.mPoiList != null){
			PoiPlaceModel model = mPoiListAdator.mPoiList.get(position);
			if(model != null){
				mGotoLati = model.mLatitude;
				mGotoLong = model.mLongitude;
				String address = "";
				if(!StringUtil.isEmpty(model.mTitle)){
					address = model.mTitle;
				}
				mGotoEditText.setText(StringUtil.replaceAllBlank(model.mTitle));
				mGotoEditText.setSelection(StringUtil.replaceAllBlank(model.mTitle).length());
				
				if(mGotoLati != 0|| mGotoLong != 0){
					Double la = mGotoLati*1e6;
					Double lo = mGotoLong*1e6;
					GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
					mapView.getController().animateTo(point);
				}
			}
			}
			closeToSearch();
			mAddressListView.setVisibility(View.INVISIBLE);
			mCommonAddressListView.setVisibility(View.INVISIBLE);
		}else if(parent == mCommonAddressListView){
			if(mCommonAddressAdapter.mCommonAddressList != null){
				CommonAddressData model =  mCommonAddressAdapter.mCommonAddressList.get(position);
				if(model != null){
					mGotoLati = model.getLatitude();
					mGotoLong = model.getLongitude();
					String address = "";
					if(!StringUtil.isEmpty(model.getPlaceName())){
						address = model.getPlaceName();
					}
					mGotoEditText.setText(StringUtil.replaceAllBlank(model.getPlaceName()));
					mGotoEditText.setSelection(StringUtil.replaceAllBlank(model.getPlaceName()).length());
					
					if(mGotoLati != 0|| mGotoLong != 0){
						Double la = mGotoLati*1e6;
						Double lo = mGotoLong*1e6;
						GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
						mapView.getController().animateTo(point);
					}
				
				}
				mCommonAddressListView.setVisibility(View.INVISIBLE);
				mAddressListView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void searchToClose(){
	}
	
	private void closeToSearch(){
	}
	
	/**
	 * Back hides a visible POI result list instead of leaving the screen; otherwise the base
	 * handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mAddressListView.getVisibility() == View.VISIBLE){
				// 模拟点击关闭
				closeToSearch();
				mAddressListView.setVisibility(View.INVISIBLE);
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
