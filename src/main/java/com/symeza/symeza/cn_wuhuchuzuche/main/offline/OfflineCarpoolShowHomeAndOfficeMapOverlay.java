/*
 * Shows two markers on a Baidu map, one for a from position and one for a to position. Callers set
 * both coordinate pairs and the Resources, then call popu so the base overlay builds items 0 and 1
 * through createItem. size fixes the count at two. draw paints each marker bitmap itself and then
 * runs the base draw. focusSelectedAnnotation and setLastFocusedIndexForOther give outside code
 * access to the base class's focus handling.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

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

public class OfflineCarpoolShowHomeAndOfficeMapOverlay extends ItemizedOverlay<RiderOverlayItem> {

	private static final String TAG = "OfflineCarpoolShowHomeAndOfficeMapOverlay";
	private String fromText;
	private String toText;
	private double fromLat;
	private double fromLng;
	private double toLat;
	private double toLng;
	private Resources resources;

	
    public OfflineCarpoolShowHomeAndOfficeMapOverlay(Drawable defaultMarker) {
        super(defaultMarker);
        // Stops the base class from drawing the focused item in a special way.
        setDrawFocusedItem(false);
    }
    
	public void popu() {
		populate();
	}
	
	protected RiderOverlayItem createItem(int i) {
		if (SymeZaUtil.isDebug) Log.e(TAG, "lat:" + toLat);
		
	    RiderOverlayItem oi;
		// Index 0 is built from the from coordinates with title "a", and any other index from the
		// to coordinates with title "b". Degrees become integer microdegrees; for example, 118.38
		// becomes 118380000.
		if(i == 0){
			Double latD = fromLat * 1E6;
			Double lngD = fromLng * 1E6;
			GeoPoint point = new GeoPoint(latD.intValue(), lngD.intValue());
			oi = new RiderOverlayItem(point, "a", "");
		} else {
			Double latD = toLat * 1E6;
			Double lngD = toLng * 1E6;
			GeoPoint point = new GeoPoint(latD.intValue(), lngD.intValue());
			oi = new RiderOverlayItem(point, "b", "");
		}
        return oi;
    }
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		Projection projection = mapView.getProjection();
		int count = this.size();
		for (int i = 0; i < count; i++) {
			RiderOverlayItem overLayItem = getItem(i);
			overLayItem.index = i;
			overLayItem.getTitle();
			overLayItem.getSnippet();
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			Paint paintText = new Paint();
			paintText.setColor(Color.RED);
			try {
				// Item 0, the from point, uses the finish_point image, and item 1 uses
				// start_point.
				if(i==0){
					// Each marker is anchored at its bottom centre: a 40×60 bitmap over point
					// (100, 200) has its top-left corner at (80, 140).
					int width = ImageUtil.getBitmapFromResource(this.resources,R.drawable.finish_point).getWidth();
					int height = ImageUtil.getBitmapFromResource(this.resources,R.drawable.finish_point).getHeight();
					canvas.drawBitmap(ImageUtil.getBitmapFromResource(this.resources,R.drawable.finish_point),point.x - (width/2), point.y - height, paintText);
				}else{
					int width = ImageUtil.getBitmapFromResource(this.resources,R.drawable.start_point).getWidth();
					int height = ImageUtil.getBitmapFromResource(this.resources,R.drawable.start_point).getHeight();
					canvas.drawBitmap(ImageUtil.getBitmapFromResource(this.resources,R.drawable.start_point),point.x - (width/2), point.y - height, paintText);				}
			} catch (Exception e) {
				Log.e(TAG, "draw bitmap error : ", e);
			}
		}
		super.draw(canvas, mapView, shadow);
	}
	
	public int size() {
		return 2;
	}
	
	/**
	 * Exposes the protected setLastFocusedIndex of the base overlay.
	 */
	public void setLastFocusedIndexForOther(int i) {
		setLastFocusedIndex(i);
	}
	
	/**
	 * Looks up the item by index and gives it focus. A null item is only logged in debug builds,
	 * and any exception from the lookup or focusing is caught and logged.
	 */
	public void focusSelectedAnnotation(int itemIndex) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "Focus RiderOverlayItem is " + itemIndex);
		}
		try {
			RiderOverlayItem item = this.getItem(itemIndex);
			if (item != null) {
				this.setFocus(item);
			} else {
				if (SymeZaUtil.isDebug) Log.e(TAG, "RiderOverlayItem is null");
			}
		} catch (Exception e) {
			Log.e(TAG, "set focus item error : ", e);
		}
	}

	
	public String getFromText() {
		return fromText;
	}

	public void setFromText(String fromText) {
		this.fromText = fromText;
	}

	public String getToText() {
		return toText;
	}

	public void setToText(String toText) {
		this.toText = toText;
	}

	public double getFromLat() {
		return fromLat;
	}

	public void setFromLat(double fromLat) {
		this.fromLat = fromLat;
	}

	public double getFromLng() {
		return fromLng;
	}

	public void setFromLng(double fromLng) {
		this.fromLng = fromLng;
	}

	public double getToLat() {
		return toLat;
	}

	public void setToLat(double toLat) {
		this.toLat = toLat;
	}

	public double getToLng() {
		return toLng;
	}

	public void setToLng(double toLng) {
		this.toLng = toLng;
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}
	
	
	
}
