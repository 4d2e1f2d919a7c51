/*
 * Draws map pins for a list of position models on a Baidu map overlay. The caller sets list,
 * resources and a drawable ID, then calls popu, which turns off focused-item drawing and
 * populates. The base overlay then asks createItem for each index below size(), and size() stays 0
 * until both list and resources are set. draw lets the base class draw first, then paints a bitmap
 * per item: a self pin for the item whose userId matches the current user, and the configured
 * drawable for all others.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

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
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model.RealTimePointModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;

import java.util.List;

/**
 * 定位司机的Overlay
 */

public class RealTimeTaxiOverlay extends ItemizedOverlay<RealTimeForTaxiOverlayItem> {

	private static final String TAG = RealTimeTaxiOverlay.class.getSimpleName();
	/**
	 * Public list, read on every createItem and size call.
	 */
	public List<RealTimePointModel> list;
	private int listCount;
	
	private Resources mResources;
	
	private int mDrawableId;
	
	public RealTimeTaxiOverlay(Drawable marker) {
		super(marker);
	}

	public void popu() {
		setDrawFocusedItem(false);
		populate();
	}
	
	@Override
	protected RealTimeForTaxiOverlayItem createItem(int i) {
		
		listCount = list.size();
		RealTimePointModel model;
		RealTimeForTaxiOverlayItem item;
		// Out-of-range indices and null models both produce a placeholder item at 0,0 with empty
		// texts, so createItem never returns null.
		if (i >= listCount) {
			item=new RealTimeForTaxiOverlayItem(new GeoPoint(0,0),"","");
		} else {
			model=list.get(i);
			if (model == null) {
				item=new RealTimeForTaxiOverlayItem(new GeoPoint(0,0),"","");
			} else {
				// Degree strings are scaled to integer microdegrees, so 118.3762 becomes
				// 118376200.
				Double lat = Double.valueOf(model.getLatitude()) * 1E6;
				Double lng = Double.valueOf(model.getLongitude()) * 1E6;
				GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
				item=new RealTimeForTaxiOverlayItem(point,"","");
				item.userId=model.getUserId();
			}
		}
		return item;
		
		
	}
	

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		try {
			super.draw(canvas, mapView, shadow);

			Projection projection = mapView.getProjection();
			
			for (int index = 0; index < size(); index++) {
				// 得到item
				RealTimeForTaxiOverlayItem pin = getItem(index);
				// Each item's index is reset to its current position on every draw.
				pin.index = index;
				// 转换图标的显示地点
				Point point = projection.toPixels(pin.getPoint(), null);
				
				Paint paintText = new Paint();
				paintText.setColor(Color.RED);
				
				try {
					// Bitmaps are anchored at their bottom centre so the pin tip sits on the
					// location. For example, a 40 by 60 pin at screen point 200,300 is drawn from
					// 180,240.
					if (pin.userId.equals(SymeZaUtil.userModel.getUserId())) {
						int printwidth = ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_self_pin).getWidth();
						int printheight = ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_self_pin).getHeight();

						// 画自己位置的图标
						canvas.drawBitmap(ImageUtil.getBitmapFromResource(mResources, R.drawable.v2_self_pin), point.x - printwidth / 2, point.y - printheight, paintText);

					} else {
						int printwidth = ImageUtil.getBitmapFromResource(mResources, mDrawableId).getWidth();
						int printheight = ImageUtil.getBitmapFromResource(mResources, mDrawableId).getHeight();
						// drawableId
						canvas.drawBitmap(ImageUtil.getBitmapFromResource(mResources, mDrawableId), point.x - printwidth / 2, point.y - printheight, paintText);

					}
				} catch (Exception ex) {
					// A pin that fails is logged and skipped, so the remaining pins still draw.
					Log.e(TAG, "draw pin error : " + ex.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public int size() {
		// Both resources and list must be set before popu; otherwise the overlay reports no items.
		if(mResources == null || list == null){
			return 0;
		}
		return list.size();
	}

	public Resources getmResources() {
		return mResources;
	}

	public void setmResources(Resources mResources) {
		this.mResources = mResources;
	}

	public int getmDrawableId() {
		return mDrawableId;
	}

	public void setmDrawableId(int mDrawableId) {
		this.mDrawableId = mDrawableId;
	}

}
