/*
 * Draws one red pin on a Baidu map at the position set through setLat and setLng. Callers set the
 * coordinates, title and Resources, then call popu, which runs populate so the base overlay builds
 * its item through createItem. size fixes the item count at one. draw places the pin bitmap itself
 * on every frame and then defers to the base class.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.content.res.Resources;
import android.graphics.Bitmap;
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

public class OfflineCarpoolSettingOverlay extends ItemizedOverlay<RiderOverlayItem> {
	private static final String TAG = "OfflineCarpoolSettingOverlay";
	private String titleText;
	private double lat;
	private double lng;
	private Resources resources;
	private Bitmap bitmapPin;

	
    public OfflineCarpoolSettingOverlay(Drawable defaultMarker) {
        super(defaultMarker);
        
    }
    
	public void popu() {
		populate();
	}
	
	/**
	 * Converts degrees to the integer microdegrees GeoPoint takes: 31.35 becomes 31350000, and
	 * intValue truncates any remaining fraction toward zero.
	 */
	protected RiderOverlayItem createItem(int i) {
		if (SymeZaUtil.isDebug) Log.e(TAG, "lat:" + lat);
		Double latD = lat * 1E6;
		Double lngD = lng * 1E6;
		GeoPoint point = new GeoPoint(latD.intValue(), lngD.intValue());
		RiderOverlayItem oi = new RiderOverlayItem(point, titleText, "");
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
				// draw pin image
				if (bitmapPin == null) {
					// Decoded once and cached for later frames, so Resources must be set before
					// the first draw.
					bitmapPin = BitmapFactory.decodeResource(this.resources, R.drawable.mark_red);
				}
				// The bitmap's top-left corner goes 6 pixels left of and 33 pixels above the
				// projected point; for example, point (100, 200) draws it at (94, 167).
				canvas.drawBitmap(bitmapPin, point.x - 6, point.y - 33, paintText);
			} catch (Exception e) {
				// A decode or draw failure is only logged, and the base draw below still runs.
				Log.e(TAG, "draw bitmap error : ", e);
			}
		}
		super.draw(canvas, mapView, shadow);
	}
	
	public int size() {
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
