/*
 * Shows one map marker at the latitude and longitude held in this object's fields. When populate
 * runs, createItem turns those fields into a single RiderOverlayItem in microdegrees, so setLat,
 * setLng and setTitleText must be called before popu(). setResources must be called before the
 * first draw. draw paints the shared red pin bitmap at the item's screen position, then lets the
 * base overlay draw its default marker.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderOverlayItem;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

public class SelectPointOverlay extends ItemizedOverlay<RiderOverlayItem> {
	
	private static final String TAG = "OfflineCarpoolSettingOverlay";
	
	private String titleText;
	
	private Resources resources ;
	
	private double lat  ;
	private double lng;
	
    /**
     * Turns off focused-item drawing, so the base class draws no separate marker for a selected
     * item.
     */
    public SelectPointOverlay(Drawable defaultMarker) {
    	super(defaultMarker);
		this.setDrawFocusedItem(false);
		
    }
    
    /**
     * Exposes the protected populate(), which calls size() and then createItem for each index;
     * call it again after changing lat or lng to rebuild the item.
     */
    public void popu() {
       
    	populate();
    }
    
	@Override
	protected RiderOverlayItem createItem(int i) {
				
		RiderOverlayItem oi = null;	
				
		if(SymeZaUtil.isDebug) {
			Log.e(TAG , "lat:"+ lat);
		}
		
		// GeoPoint takes integer microdegrees and intValue truncates, e.g. a latitude of 31.5
		// becomes 31500000.
		Double latD = (lat) * 1E6;
		Double lngD = (lng) * 1E6;
		GeoPoint point = new GeoPoint(latD.intValue(), lngD.intValue());
		
					
		oi = new RiderOverlayItem(point, titleText,"");
		 
	    	
		return oi;
	}
	
	
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		Projection projection = mapView.getProjection();
		
		int size = size();
		for(int index = 0 ; index < size ; index ++) {
			RiderOverlayItem overLayItem = getItem(index);
			overLayItem.index = index;
			overLayItem.getTitle();
			overLayItem.getSnippet();
			
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			
			Paint paintText = new Paint();
			paintText.setColor(Color.RED);

			try {
				// Decodes the pin once into a static cache that ShowPositionActivity also fills;
				// if resources is unset, the exception is caught and logged below.
				if(StaticUtil.bitmapPin == null){
					StaticUtil.bitmapPin = BitmapFactory.decodeResource(resources, R.drawable.mark_red);
				}
	
				 // Draws the bitmap 6 pixels left of and 33 pixels above the projected point, e.g.
				 // a point at (100, 200) puts the pin's top-left corner at (94, 167).
				 canvas.drawBitmap(StaticUtil.bitmapPin, point.x-6, point.y-33, paintText);
				 
			    }catch(Exception e) {
			    	Log.e(TAG , "draw bitmap error : " , e);
			    }

		
		}
		
		super.draw(canvas, mapView, shadow);
	
	};
	
	
	@Override
	public int size() {
		
		// Fixed at one item, so createItem is only asked for index 0.
		return 1;
	}

	

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	
	

}
