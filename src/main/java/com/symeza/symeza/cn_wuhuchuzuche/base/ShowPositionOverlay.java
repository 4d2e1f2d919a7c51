/*
 * Map overlay with exactly two markers: index 0 is the target position from StaticUtil, and index
 * 1 is the user's own position from myLat and myLng. popu() triggers populate, which builds both
 * items through createItem, so resources and the own coordinates must be set first. draw paints
 * start_point for index 0 and finish_point for index 1, each anchored at its bottom centre. It
 * also stamps each item's index for the activity's focus listener.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.content.res.Resources;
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
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

public class ShowPositionOverlay extends ItemizedOverlay<RiderOverlayItem> {
	
	private static final String TAG = "ShowPositionOverlay";
	
	private String titleText;
	
	private Resources resources ;
	
	private double myLat;
	private double myLng;
	
    public ShowPositionOverlay(Drawable defaultMarker) {
    	super(defaultMarker);
		this.setDrawFocusedItem(false);
		
    }
    
    /**
     * Runs populate(), which calls createItem(0) and createItem(1); run it again after the
     * coordinates change.
     */
    public void popu() {
       
    	populate();
    }
    
	@Override
	protected RiderOverlayItem createItem(int i) {
				
		RiderOverlayItem oi = null;	
			
		// Any index below 1 is the target; every other index is the own point.
		if(i < 1){
			if(SymeZaUtil.isDebug) {
				Log.e(TAG , "lat:"+ StaticUtil.showPositionLatitude);
			}
			
			// Coordinates become truncated microdegrees, e.g. 118.25 becomes 118250000.
			Double latD = (StaticUtil.showPositionLatitude) * 1E6;
			Double lngD = (StaticUtil.showPositionLongitude) * 1E6;
			GeoPoint point = new GeoPoint(latD.intValue(), lngD.intValue());
					
			oi = new RiderOverlayItem(point, titleText,"");
			 
		}else{
			if(SymeZaUtil.isDebug) {
				Log.e(TAG , "lat:"+ myLat);
			}
			
			Double latD = (myLat) * 1E6;
			Double lngD = (myLng) * 1E6;
			GeoPoint point = new GeoPoint(latD.intValue(), lngD.intValue());
			
						
			// The own point's title is read from resources, so setResources must come before
			// populate.
			oi = new RiderOverlayItem(point, resources.getString(R.string.show_position_me),"");
			 
		}
		
		return oi;
	}
	
	
	
	
	 /**
	  * Exposes the protected setLastFocusedIndex to callers outside the overlay.
	  */
	 public void setLastFocusedIndexForOther(int x) {
	    	setLastFocusedIndex(x);
	    }
	    
	    /**
	     * Focuses the item at index; an out-of-range index or any other exception is caught and
	     * logged rather than thrown.
	     */
	    public void focusSelectedAnnotation(int index) {
	    	

			if(SymeZaUtil.isDebug) {
				Log.e(TAG , "Focus RiderOverlayItem is " + index);
			}
	    	try{
        		
        		RiderOverlayItem regionItem = getItem(index);
        		
        		if(regionItem != null){
        			
        			setFocus(regionItem); 
        			
        		} else {

        			if(SymeZaUtil.isDebug) {
    					Log.e(TAG , "RiderOverlayItem is null");
    				}
        		}
        	
        		
        	}catch(Exception e) {
        		Log.e(TAG, "set focus item error : " , e);
        	}
	    
	    }
	
	
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		Projection projection = mapView.getProjection();
		
		int size = size();
		for(int index = 0 ; index < size ; index ++) {
			RiderOverlayItem overLayItem = getItem(index);
			// Stamps the position into the item so the focus listener can tell the target (0) from
			// the own point.
			overLayItem.index = index;
			
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			
			Paint paintText = new Paint();
			paintText.setColor(Color.RED);

			try {
				if(index == 0){
					// Anchors the icon's bottom centre on the point, e.g. a 30x40 icon at (200,
					// 300) is drawn from (185, 260).
					int iconW = ImageUtil.getBitmapFromResource(resources,
							R.drawable.start_point).getWidth();
					int iconH = ImageUtil.getBitmapFromResource(resources,
							R.drawable.start_point).getHeight();
					canvas.drawBitmap(ImageUtil.getBitmapFromResource(resources,
							R.drawable.start_point), point.x - iconW / 2, point.y - iconH,
							paintText);					
				}else{
					int iconW = ImageUtil.getBitmapFromResource(resources,
							R.drawable.finish_point).getWidth();
					int iconH = ImageUtil.getBitmapFromResource(resources,
							R.drawable.finish_point).getHeight();
					canvas.drawBitmap(ImageUtil.getBitmapFromResource(resources,
							R.drawable.finish_point), point.x - iconW / 2, point.y - iconH,
							paintText);	
				}



			}catch(Exception e) {
			    	// A failure is logged per item, so the loop still tries the other marker.
			    	Log.e(TAG , "draw bitmap error : " , e);
			    }
				
			
		
		}
		
		// The base class then draws its default marker for each item, after the custom icons.
		super.draw(canvas, mapView, shadow);
	
	};
	
	
	@Override
	public int size() {
		
		// Fixed at two items, matching the two branches of createItem.
		return 2;
	}

	

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public double getMyLat() {
		return myLat;
	}

	public void setMyLat(double myLat) {
		this.myLat = myLat;
	}

	public double getMyLng() {
		return myLng;
	}

	public void setMyLng(double myLng) {
		this.myLng = myLng;
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	
	

}
