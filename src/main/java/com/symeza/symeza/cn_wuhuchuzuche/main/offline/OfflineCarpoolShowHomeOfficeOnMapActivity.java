/*
 * Shows a carpool offer's start point and destination on a Baidu map, beside the offerer's name,
 * leave time, distance, remark and rest days, all read from the launching Intent's extras.
 * onCreate starts the map manager and wires the views through initComponent. It then fills the
 * text views, builds both GeoPoints and passes their coordinates and labels to the overlay. Focus
 * changes on that overlay move and retitle one floating annotation. The two toggle buttons switch
 * the highlighted button, the focused overlay item (index 0 for the start, 1 for the destination)
 * and the map centre together, and selectedPoint records the current choice for the zoom handlers.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderOverlayItem;

public class OfflineCarpoolShowHomeOfficeOnMapActivity extends MapActivity implements View.OnClickListener{
	BMapManager mBMapMan = null;
	private TextView headerTitleTextView;
	private TextView nameTextView;
	private TextView distanceTextView;
	private TextView timeTextView;
	private TextView restdayTextView;
	private TextView remarkTextView;
	private Button backBtn;
	private Button rightBtn;
	private ImageButton callup;
	private Button fromBtn;
	private Button gotoBtn;
	private ImageButton zoomInBtn;
	private ImageButton zoomOutBtn;
	private OfflineCarpoolShowHomeAndOfficeMapOverlay overlay;
	private MapView mapView;
	/**
	 * Also the running zoom level that the zoom branches of onClick raise or lower, clamped there
	 * to the range 6 to 22.
	 */
	private int defaultMapSize = 15;//地图显示的默认比例尺
	private double fromLatitude;
	private double fromLongitude;
	private double toLatitude;
	private double toLongitude;
	private String fromString;
	private String toString;
	private String name;
	private String userid;
	private String phone;
	private String time;
	private String distance;
	private String restday;
	private String remark;
	private GeoPoint fromPoint;
	private GeoPoint toPoint;
	/**
	 * One title view shared by both points; its text and map position are rewritten each time the
	 * overlay focus moves.
	 */
	private GPSAnnotation annotation;
	private Bitmap yellowBitmap;
	private Bitmap blueBitmap;
	int selectedPoint;//当前点击的是工作地-0或者居住地-1
	
	/**
	 * Fires when overlay.setFocus is called from onCreate or onClick; a null focus leaves the
	 * annotation where it was.
	 */
	public final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
        @Override
        public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
            if (newFocus != null) {
            	RiderOverlayItem item = (RiderOverlayItem) newFocus;
            	// Items are told apart by their index field, so only item 0 gets the start label
            	// and every other index gets the destination label.
            	if(item.index==0){
            		annotation.getTitleView().setText(OfflineCarpoolShowHomeOfficeOnMapActivity.this.fromString);
            	}else{
            		annotation.getTitleView().setText(OfflineCarpoolShowHomeOfficeOnMapActivity.this.toString);
            	}
               
                MapView.LayoutParams geoLP = (MapView.LayoutParams) OfflineCarpoolShowHomeOfficeOnMapActivity.this.annotation
                                .getLayoutParams();
                // Projecting the focused item's geo point to pixels and back gives the anchor for
                // the annotation, which onCreate added with BOTTOM_CENTER alignment so the view's
                // bottom centre rests on the marker.
                Point point = new Point();
                OfflineCarpoolShowHomeOfficeOnMapActivity.this.mapView.getProjection().toPixels(newFocus.getPoint(), point);
                point.y = point.y;
                geoLP.point = OfflineCarpoolShowHomeOfficeOnMapActivity.this.mapView.getProjection().fromPixels(point.x,
                                point.y);
                OfflineCarpoolShowHomeOfficeOnMapActivity.this.mapView.updateViewLayout(annotation, geoLP);
            }
        }
 };
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.offline_carpool_show_home_office_on_map_view);
		mBMapMan=new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		super.initMapActivity(mBMapMan);
		mBMapMan.start(); 
		
		initComponent();
		//获取工作地和居住地的经纬度
		Intent intent = getIntent();
		// When the activity is started without extras, none of the fields or views below are set
		// and only the empty map at the default zoom is shown.
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			// Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate becomes
			// latitude or longitude zero.
			fromLatitude = bundle.getDouble("from_latitude");
			fromLongitude = bundle.getDouble("from_longitude");
			toLatitude = bundle.getDouble("goto_latitude");
			toLongitude = bundle.getDouble("goto_longitude");
			fromString = bundle.getString("from_string");
			toString  = bundle.getString("to_string");
			name = bundle.getString("name");
			userid = bundle.getString("userid");
			phone = bundle.getString("phone");
			time = bundle.getString("leavetime");
			distance = bundle.getString("distance");
			remark = bundle.getString("remark");
			nameTextView.setText(name);
			timeTextView.setText(time);
			distanceTextView.setText(distance);
			remarkTextView.setText(remark);
			restday = bundle.getString("restday");
			//拼接休息日信息
			String restdayString = "休息日：周";
			// Position i in this array picks the case below, so code "1" prints 六, "7" prints 日
			// and "2" to "6" print 一 to 五; output follows array order, e.g. restday "71" gives
			// "休息日：周六、日、".
			String[] day = {"1","7","2","3","4","5","6"};
			for(int i=0;i<day.length;i++){
				if(restday.indexOf(day[i])>-1){
					switch(i){
					case 0:
						restdayString += "六、";
						break;
					case 1:
						restdayString += "日、";
						break;
					case 2:
						restdayString += "一、";
						break;
					case 3:
						restdayString += "二、";
						break;
					case 4:
						restdayString += "三、";
						break;
					case 5:
						restdayString += "四、";
						break;
					case 6:
						restdayString += "五、";
						break;
					default:
						break;
					}
				}
			}
			
			// Drops the trailing separator, turning "休息日：周六、日、" into "休息日：周六、日"; with no matching
			// code it drops 周 instead.
			restdayTextView.setText(restdayString.substring(0, restdayString.length()-1));
			// getInt yields 0 for a missing key, so the go-to-work title is the default.
			int mapType = bundle.getInt("map_type");
			if(mapType==0){
				headerTitleTextView.setText(R.string.offline_carpool_show_home_office_on_map_title_value_goto_work);
			}else{
				headerTitleTextView.setText(R.string.offline_carpool_show_home_office_on_map_title_value_back_home);
			}
			try{
				// The map API takes integer microdegrees; e.g. 31.35 × 1E6 = 31350000, and
				// intValue truncates any fraction toward zero.
				Double lat1 = fromLatitude * 1E6;
				Double lng1 = fromLongitude * 1E6;
				Double lat2 = toLatitude * 1E6;
				Double lng2 = toLongitude * 1E6;
				
				fromPoint = new GeoPoint(lat1.intValue(), lng1.intValue());
				toPoint = new GeoPoint(lat2.intValue(), lng2.intValue());
				mapView.getController().setCenter(fromPoint);
				mapView.getController().animateTo(fromPoint);
				
				// Matches the initial value 0 of selectedPoint, so the zoom handlers refocus the
				// start point until another button is pressed.
				selectFromButton();//默认首先点击工作地
				
				// Coordinates and labels are given to the overlay before popu() is called.
				overlay.setFromLat(fromLatitude);
				overlay.setFromLng(fromLongitude);
				overlay.setToLat(toLatitude);
				overlay.setToLng(toLongitude);
				
				overlay.setFromText(fromString);
				overlay.setToText(toString);
				
				// The listener is attached before the overlay is shown, so the setFocus call at
				// the end already triggers it and places the annotation on item 0.
				overlay.setOnFocusChangeListener(onFocusChangeListener);
				overlay.popu();
				mapView.getOverlays().add(overlay);
				// The start label is set once more here because the annotation is added to the map
				// before any focus event has fired.
				annotation.getTitleView().setText(fromString);
				mapView.addView(annotation, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
				
				mapView.invalidate();
				overlay.setFocus((RiderOverlayItem) overlay.getItem(0));
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Must run before the extras are read in onCreate, since that code writes into these views,
	 * the overlay and the annotation.
	 */
	private void initComponent(){
		mapView = (MapView)findViewById(R.id.offlice_carpool_show_home_office_on_map_map_view);
		mapView.getController().setZoom(defaultMapSize);   //初始比例尺大小
		mapView.setBuiltInZoomControls(true);	
		// Built here but placed on the map only in onCreate, once the points exist.
		annotation = new GPSAnnotation(getApplicationContext(),null);
		overlay = new OfflineCarpoolShowHomeAndOfficeMapOverlay(getResources().getDrawable(R.drawable.point_alpha_0));
		overlay.setResources(getResources());
		headerTitleTextView = (TextView)findViewById(R.id.header_item_title_text);
		
		nameTextView = (TextView)findViewById(R.id.offlice_carpool_show_home_office_on_map_name);
		distanceTextView = (TextView)findViewById(R.id.offlice_carpool_show_home_office_on_map_distance);
		timeTextView = (TextView)findViewById(R.id.offlice_carpool_show_home_office_on_map_time);
		remarkTextView = (TextView)findViewById(R.id.offlice_carpool_show_home_office_on_map_remark);
		restdayTextView = (TextView)findViewById(R.id.offlice_carpool_show_home_office_on_map_restday);
		
		backBtn = (Button)findViewById(R.id.header_item_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		rightBtn = (Button)findViewById(R.id.header_item_right_btn);
		rightBtn.setVisibility(View.INVISIBLE);
		callup = (ImageButton)findViewById(R.id.offlice_carpool_show_home_office_on_map_phone);
		callup.setOnClickListener(this);
		
		fromBtn = (Button)findViewById(R.id.offlice_carpool_show_home_office_on_map_from_btn);
		gotoBtn = (Button)findViewById(R.id.offlice_carpool_show_home_office_on_map_goto_btn);
		
		backBtn.setOnClickListener(this);
		fromBtn.setOnClickListener(this);
		gotoBtn.setOnClickListener(this);
		
	}
	
	@Override
	protected void onPause() {
		// Stops the map manager while the activity is paused and restarts it on resume; the null
		// checks cover a manager that was never created.
		if(mBMapMan!=null)
			mBMapMan.stop();
		super.onPause();
	}
	@Override
	protected void onResume() {	
		if(mBMapMan!=null)
			mBMapMan.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn here, only two markers.
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v==backBtn){
			finish();
		}else if(v==fromBtn){
			selectFromButton();
			// selectedPoint is updated so that later zoom presses refocus the start item.
			selectedPoint=0;
			annotation.getTitleView().setText(fromString);
      		overlay.setFocus((RiderOverlayItem) overlay.getItem(selectedPoint));
			// Turns off the overlay's built-in focused-item highlight; the button background and
			// the annotation mark the selection instead.
			overlay.setDrawFocusedItem(false);
			// The point is rebuilt from the stored degrees, using the same microdegree conversion
			// as onCreate.
			Double lat1 = fromLatitude * 1E6;
			Double lng1 = fromLongitude * 1E6;
			fromPoint = new GeoPoint(lat1.intValue(), lng1.intValue());
			mapView.getController().animateTo(fromPoint);
		}else if(v==gotoBtn){
			selectGotoButton();
			annotation.getTitleView().setText(toString);
			overlay.setFocus((RiderOverlayItem) overlay.getItem(1));
			overlay.setDrawFocusedItem(false);
          
			selectedPoint=1;
			Double lat2 = toLatitude * 1E6;
			Double lng2 = toLongitude * 1E6;
			toPoint = new GeoPoint(lat2.intValue(), lng2.intValue());
			mapView.getController().animateTo(toPoint);
		}else if(v==zoomInBtn){
			// Zoom steps by one and is clamped to 22 here and to 6 below; refocusing afterwards
			// makes the listener recompute the annotation's anchor for the new scale.
			defaultMapSize++;
			if(defaultMapSize>22){
				defaultMapSize=22;
			}
			mapView.getController().setZoom(defaultMapSize);
			overlay.setFocus((RiderOverlayItem) overlay.getItem(selectedPoint));
		}else if(v==zoomOutBtn){
			defaultMapSize--;
			if(defaultMapSize<6){
				defaultMapSize=6;
			}
			mapView.getController().setZoom(defaultMapSize);
			overlay.setFocus((RiderOverlayItem) overlay.getItem(selectedPoint));
		}else if(v==callup){
			// The task receives this activity, the phone number and the name, and is run with the
			// user id as its argument.
			OfflineCarpoolAddCallTask task = new OfflineCarpoolAddCallTask();
			task.setInactivity(this);
			task.setInphone(phone);
			task.setName(name);
			task.execute(userid);
		}
		
	}
	
	/**
	 * 选中工作地，反灰居住地
	 */
	private void selectFromButton(){
		// The previous decoded bitmap is recycled before a new one is decoded, so repeated taps
		// keep at most one yellow bitmap in the field.
		if(yellowBitmap!=null)
			yellowBitmap.recycle();
		fromBtn.setBackgroundDrawable(getYellowBitmap());
		gotoBtn.setBackgroundDrawable(null);
	}
	
	/**
	 * 选中居住地，反灰工作地
	 */
	private void selectGotoButton(){
		if(blueBitmap!=null)
			blueBitmap.recycle();
		fromBtn.setBackgroundDrawable(null);
		gotoBtn.setBackgroundDrawable(getBlueBitmap());
	}
	
	/**
	 * Decodes the button image afresh on each call and keeps a reference so the next selection can
	 * recycle it.
	 */
	private BitmapDrawable getYellowBitmap() {
		yellowBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.gotowork_yellow_btn);
		return new BitmapDrawable(yellowBitmap);
	}
	
	private BitmapDrawable getBlueBitmap() {
		blueBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.backhome_blue_btn);
		return new BitmapDrawable(blueBitmap);
	}
	
}
