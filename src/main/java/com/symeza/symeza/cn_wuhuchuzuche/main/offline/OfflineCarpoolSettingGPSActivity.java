/*
 * A map screen where the user picks a position for the home or office slot chosen by
 * SymeZaUtil.currentHomeAndOfficeSettingType. onCreate starts from saved temp coordinates or from
 * the user's own position. If it has one, it centres the map there and places a focused overlay
 * item with a floating annotation; if not, it requests a location fix, and onLocationChanged does
 * the same setup. The put-pin button moves the overlay item to the map centre. OK copies the
 * overlay coordinates into SymeZaUtil before finishing, while Back finishes without touching them.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderOverlayItem;

/**
 * Map screen for picking the home or office position. The picked point is handed back through
 * SymeZaUtil.tempHomeOrOfficeLati/Long only when OK is pressed.
 */
public class OfflineCarpoolSettingGPSActivity extends MapActivity implements  View.OnClickListener,  View.OnTouchListener,LocationListener{
	
	
	/**
	 * Zoom level, starting at 15. The zoom click branches keep it within 6..22.
	 */
	private int defaultMapSize = 15;
	private Button backBtn;
	private Button putPinBtn;
	private MapView mapView;
	private GPSAnnotation annotation;
	private Button zoomInBtn;
	private Button zoomOutBtn;
	private LocationManager locationManager;
	
	private Button okBtn;
	private TextView titleTextView;
	private OfflineCarpoolSettingOverlay overlay;
	
	/**
	 * Starting position in degrees. When both are 0 no position is known, and onCreate requests a
	 * location fix.
	 */
	private double latiValue;
	private double longValue;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        
        
        setContentView(R.layout.offline_carpool_setting_home_and_office_gps_activity_view);
        
        // The application's shared map manager is initialised with this activity and started
        // before any map calls. onPause stops it and onResume starts it again.
        super.initMapActivity(((SymeZaApplication)getApplication()).getmBMapMager());
        
        ((SymeZaApplication)getApplication()).getmBMapMager().start();
        
        titleTextView = (TextView)findViewById(R.id.offline_carpool_setting_home_and_office_gps_title_label);
        
        mapView = (MapView)findViewById(R.id.offline_carpool_setting_home_and_office_gps_mapview);
        mapView.getController().setZoom(defaultMapSize);
        
        mapView.setBuiltInZoomControls(true);
        backBtn = (Button)findViewById(R.id.offline_carpool_setting_home_and_office_gps_back_btn);
        putPinBtn = (Button)findViewById(R.id.offline_carpool_setting_home_and_office_gps_put_pin_btn);
        okBtn = (Button)findViewById(R.id.offline_carpool_setting_home_and_office_gps_ok_btn);
       
        backBtn.setOnClickListener(this);
        putPinBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        annotation = new GPSAnnotation(getApplicationContext(), null);
        
      
        
        overlay = new OfflineCarpoolSettingOverlay(getResources().getDrawable(R.drawable.point_alpha_0));
        
        overlay.setResources(getResources());
        
      // A saved pick (temp coordinates not both zero) takes priority over the user's own position.
      // Without a userModel, both values stay 0.
      if (SymeZaUtil.userModel != null) {
			
    	  
    	  if (SymeZaUtil.tempHomeOrOfficeLati == 0 && SymeZaUtil.tempHomeOrOfficeLong == 0) {
			latiValue = SymeZaUtil.userModel.getMyLatitude();
			longValue = SymeZaUtil.userModel.getMyLongitude();  
			
			
		}else{
			
			
			latiValue = SymeZaUtil.tempHomeOrOfficeLati;
			longValue = SymeZaUtil.tempHomeOrOfficeLong;
		}
		
	}
        
        if (latiValue != 0 || longValue != 0) {
        	// Baidu GeoPoints take microdegrees, so 31.5 degrees becomes 31500000.
        	Double lati = latiValue*1E6;
            Double lng = longValue*1E6;
            GeoPoint  pt = new GeoPoint(lati.intValue(),lng.intValue());
            
            
       	 mapView.getController().animateTo(pt);
       	 
       	// The coordinates, focus listener and title are set on the overlay before popu is called
       	// and before item 0 is read for focusing.
       	overlay.setLat(latiValue);
       	overlay.setLng(longValue);
       	
       	overlay.setOnFocusChangeListener(onFocusChangeListener);
           setTitleText();
           
           overlay.popu();
           
          
           mapView.getOverlays().add(overlay);
           
           
            // The annotation is added with MapView.LayoutParams before setFocus runs, because the
            // focus listener casts its layout params to that type.
            mapView.addView(annotation, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
           
       	
           mapView.invalidate();
           
           
           overlay.setFocus((RiderOverlayItem)overlay.getItem(0));
		}
        
        
        // This branch runs only when no starting position is known, and it is the only place the
        // location manager is created. Updates come from the best enabled coarse provider every 10
        // s or 200 m, until the first fix.
        if (latiValue == 0 && longValue == 0) {
        	
        	 String serviceString = Context.LOCATION_SERVICE;// 获取定位服务
        	 
             locationManager = (LocationManager) getSystemService(serviceString);
             
             
            
             Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); // 通过网络获取最后已知位置
             
             Criteria criteria = new Criteria();
             
             criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 粗略精度
             criteria.setAltitudeRequired(false);// 不需要海拔信息
             criteria.setBearingRequired(false);// 不需要方位信息
             criteria.setCostAllowed(true);// 允许付费
             criteria.setPowerRequirement(Criteria.POWER_MEDIUM);// 对电量的要求
           
             
             String provider = locationManager.getBestProvider(criteria, true);// 只返回已启用的provider，没有则为null
       
             if (provider != null) {
                 locationManager.requestLocationUpdates(provider, 10*1000, 200, this);// 监视地理位置变化
             }
             
		}
        
	}
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	protected void onPause() {
        if (((SymeZaApplication)getApplication()).getmBMapMager() != null) {
        	((SymeZaApplication)getApplication()).getmBMapMager().stop();
		}
		
		super.onPause();
	}
    
    protected  void onResume() {
    	if (((SymeZaApplication)getApplication()).getmBMapMager() != null) {
			((SymeZaApplication)getApplication()).getmBMapMager().start();
		}
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// locationManager is null unless a location request was made, hence the check.
    	if (locationManager != null) {
    		locationManager.removeUpdates(this);
    	}
    	super.onDestroy();
    }
    
    
    /**
     * Type 0 sets the home texts and type 1 the office texts on the annotation, the screen title
     * and the overlay. Any other value leaves all three unchanged.
     */
    private void setTitleText(){
    	
    	switch (SymeZaUtil.currentHomeAndOfficeSettingType) {
		case 0:
			
			annotation.getTitleView().setText(R.string.offline_carpool_setting_gps_pin_title_home);
			titleTextView.setText(R.string.offline_carpool_setting_gps_title_home);
			
			overlay.setTitleText(getResources().getString(R.string.offline_carpool_setting_gps_title_home));
			break;
		case 1:
			annotation.getTitleView().setText(R.string.offline_carpool_setting_gps_pin_title_office);
			titleTextView.setText(R.string.offline_carpool_setting_gps_title_office);
			overlay.setTitleText(getResources().getString(R.string.offline_carpool_setting_gps_title_office));
			break;
		default:
			break;
		}
    	
    }

	public void onClick(View v) {
		if (v instanceof Button) {
			
			Button b = (Button) v;
			
			if (b == backBtn) {
				
				// Back leaves SymeZaUtil's temp coordinates as they were.
				finish();
			}else if (b == okBtn) {
				
				
				SymeZaUtil.tempHomeOrOfficeLati = overlay.getLat();
				SymeZaUtil.tempHomeOrOfficeLong = overlay.getLng();
				finish();
			}else if (b == putPinBtn) {
				
				// Takes the map's centre pixel as the new pin position.
				int centerX = mapView.getWidth()/2;
				int centerY = mapView.getHeight()/2;
				
				int topCenterY = mapView.getHeight()/2 - 35;
				
				GeoPoint pt =  mapView.getProjection().fromPixels(centerX, centerY);
				
				if (pt != null) {
					
					
					 // Microdegrees are divided by 1E6 to get degrees again. The refocus
					 // afterwards moves the annotation to the new point.
					 overlay.setLat(pt.getLatitudeE6()/1E6);
			       	 overlay.setLng(pt.getLongitudeE6()/1E6);
			       	 
			           
			           overlay.popu();
			           
			           mapView.invalidate();
			           overlay.setFocus((RiderOverlayItem)overlay.getItem(0));
			           
				}
				
				
			}else if (b == zoomInBtn) {
				
				// Zoom in is capped at 22 and zoom out at 6. Refocusing after the zoom repositions
				// the annotation for the new scale.
				defaultMapSize += 1;
				if (defaultMapSize >22) {
					defaultMapSize = 22;
				}
				mapView.getController().setZoom(defaultMapSize);
				overlay.setFocus((RiderOverlayItem)overlay.getItem(0));
			}else if (b == zoomOutBtn) {
				defaultMapSize -= 1;
				if (defaultMapSize < 6) {
					defaultMapSize = 6;
				}
				mapView.getController().setZoom(defaultMapSize);
				overlay.setFocus((RiderOverlayItem)overlay.getItem(0));
			}
			
		}
	}

	/**
	 * Dims a Button's background to alpha 150 on press and restores 255 on any other action.
	 * Returning false lets the click still go through.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof Button) {
			  Button b = (Button) v;
			  if (event.getAction() == MotionEvent.ACTION_DOWN) {
				  b.getBackground().setAlpha(150);
			  }else{
				  b.getBackground().setAlpha(255);
			  }
			  b.invalidate();
			  
		}
		return false;
	}
	
	/**
	 * Keeps the annotation floating over the focused item. It converts the item's map point to
	 * pixels, offsets it, converts it back, and updates the annotation's layout position.
	 */
	public final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			
			
			if (newFocus != null) {
				 MapView.LayoutParams geoLP = (MapView.LayoutParams) annotation.getLayoutParams();
	                
	                Point point= new Point();
	                mapView.getProjection().toPixels(newFocus.getPoint(), point);
	                
	                // The annotation is lifted 35 pixels above the focused point on screen. For
	                // example, a point at y=400 places it at y=365.
	                point.y = point.y - 35;
	                
	                geoLP.point = mapView.getProjection().fromPixels(point.x, point.y);
	                
	                mapView.updateViewLayout(annotation, geoLP);
	    		
			}
			
		}
	};



	/**
	 * Takes the first fix as the starting position and builds the same overlay, annotation and
	 * focus as onCreate does when a position is known.
	 */
	public void onLocationChanged(Location location) {
		
		latiValue = location.getLatitude();
    	longValue = location.getLongitude();
		
		// Updates are removed at once, so no further fixes arrive after this one.
		locationManager.removeUpdates(this);
		
		
		
		if (SymeZaUtil.isDebug) {
			Log.e("HomeOfficeSetting", "update location : "+latiValue);
		}
		
		
		Double lati = latiValue*1E6;
		Double lng = longValue*1E6;
    GeoPoint pt = new GeoPoint(lati.intValue(),lng.intValue());
		
		
	 mapView.getController().animateTo(pt);
	 
	overlay.setLat(latiValue);
	overlay.setLng(longValue);
	
	overlay.setOnFocusChangeListener(onFocusChangeListener);
   
    setTitleText();
    
    overlay.popu();
    
   
   
   mapView.getOverlays().add(overlay);
   
   
    mapView.addView(annotation, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
            MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
    
   // Focus is set after the annotation is added, so the listener can read its
   // MapView.LayoutParams.
   overlay.setFocus((RiderOverlayItem)overlay.getItem(0));
   
    mapView.invalidate();
    
		
	}


	public void onProviderDisabled(String provider) {
		
	}


	public void onProviderEnabled(String provider) {
		
	}


	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
