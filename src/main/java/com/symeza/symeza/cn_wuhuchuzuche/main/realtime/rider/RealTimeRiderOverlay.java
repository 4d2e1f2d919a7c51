/*
 * Shows a list of DriverModel positions as map markers on a Baidu MapView. createItem turns each
 * entry's latitude and longitude into a GeoPoint in integer microdegrees, and size() reports the
 * list length, so the list must be assigned before populate() or popu() for markers to appear.
 * draw lets the base overlay draw first, then paints a pin bitmap per item anchored bottom-centre
 * on its projected pixel: a "from" pin for the item whose userId matches the logged-in user, a
 * taxi pin otherwise. mResources must be set before drawing, because every pin bitmap is loaded
 * through it.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;

import java.util.List;

public class RealTimeRiderOverlay extends ItemizedOverlay<RealTimeRiderOverlayItem> {
	private static final String TAG = "RealTimeRiderOverlay";
	private int listCount;
	public List<DriverModel> list;
	private int selectedIndex;
	private static Bitmap taxiPin;
	private static Bitmap selfPin;
	private Resources mResources;

	public RealTimeRiderOverlay(Drawable defaultMarker) {
		super(defaultMarker);
		setDrawFocusedItem(false);
		populate();
	}

	/**
	 * Builds the marker for position i. An out-of-range index or a null list entry yields a
	 * placeholder at (0,0) with an empty userId instead of throwing.
	 */
	protected RealTimeRiderOverlayItem createItem(int i) {
		RealTimeRiderOverlayItem item;
		// The cached count is refreshed on each call, so the bound check follows the current list.
		listCount = list.size();
		if (i >= listCount) {
			item = new RealTimeRiderOverlayItem(new GeoPoint(0, 0), "", "");
			return item;
		}

		DriverModel model = list.get(i);
		if(model == null){
			item = new RealTimeRiderOverlayItem(new GeoPoint(0, 0), "", "");
			return item;
		}
		// Degrees are scaled by 1E6 and truncated by intValue(), so a latitude of 31.5 becomes
		// 31500000.
		Double la = Double.valueOf(model.getLatitude()) * 1E6;
		Double lo = Double.valueOf(model.getLongitude()) * 1E6;
		GeoPoint point = new GeoPoint(la.intValue(), lo.intValue());
		item = new RealTimeRiderOverlayItem(point, "", "");
		// draw compares this id with the logged-in user's id to choose the pin.
		item.userId = model.getUserId();
		return item;
	}

	public int size() {
		// Guards against a null list, so the constructor's populate() can run before any list is
		// assigned.
		return list == null ? 0 : list.size();
	}

	public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Projection projection = mapView.getProjection();
		for (int i = 0; i < size(); i++) {
			RealTimeRiderOverlayItem overlayItem = getItem(i);
			// Records the item's current position in the list on the item.
			overlayItem.index = i;
			// Converts the geographic point to screen pixels for the current zoom and scroll.
			Point p = projection.toPixels(overlayItem.getPoint(), null);
			Paint paintText = new Paint();
			paintText.setColor(Color.RED);
			// Failures while comparing ids or loading a bitmap are logged, so only that item's pin
			// is skipped and the loop continues.
			try{
				if(SymeZaUtil.userModel != null){
					if(overlayItem.userId.equals(SymeZaUtil.userModel.getUserId())){
						// The offsets centre the pin horizontally and put its bottom on the point:
						// a 40x60 pin at pixel (200,300) is drawn from (180,240).
						int pinWidth = ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_from_pin).getWidth();
						int pinHeight = ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_from_pin).getHeight();
						canvas.drawBitmap(ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_from_pin), p.x - pinWidth/2, p.y - pinHeight, paintText);
					}else{
						int pinWidth = ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_taxi_pin).getWidth();
						int pinHeight = ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_taxi_pin).getHeight();
						canvas.drawBitmap(ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_taxi_pin), p.x - pinWidth/2, p.y - pinHeight, paintText);
					}
				}else{
					int pinWidth = ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_taxi_pin).getWidth();
					int pinHeight = ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_taxi_pin).getHeight();
					canvas.drawBitmap(ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_taxi_pin), p.x - pinWidth/2, p.y - pinHeight, paintText);
				}
			}catch(Exception e){
				Log.e(TAG, "draw pin error : "+e.getMessage());
			}
		}

	}

	/**
	 * Call again after replacing or changing the list so the base overlay rebuilds its items
	 * through size() and createItem.
	 */
	public void popu() {
		setDrawFocusedItem(false);
		populate();
	}

	public Resources getmResources() {
		return mResources;
	}

	public void setmResources(Resources mResources) {
		this.mResources = mResources;
	}

}
