/*
 * Map overlay that marks one start point plus one point per entry in the detail activity's task
 * list. It reads all of its data from detailActivity, so that field, and from/to, must be set
 * before popu() is called. popu() calls populate(), which asks size() for the count and
 * createItem(i) for each item. Index 0 is built from the activity's start coordinates; index i ≥ 1
 * comes from taskList.get(i - 1). draw() paints a red marker for index 0 and yellow markers for
 * the rest, then lets the base class draw.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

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
import com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi.model.OrderTaxiForDriverCompleteTaskModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;

public class DriverCompleteOverlay extends
		ItemizedOverlay<OrderTaxiForDriverCompleteTaskOverlayItem> {

	/**
	 * Source of every item; while null, size() is 0 and the overlay is empty.
	 */
	public OrderTaxiForDriverMapDetailActivity detailActivity;
	public static final String TAG = "DriverCompleteOverlay";
	
	private String from;
	private String to;

	/**
	 * populate() runs here before detailActivity can be set, so the overlay starts with zero items
	 * until popu() is called.
	 */
	public DriverCompleteOverlay(Drawable marker) {
		super(marker);
		this.setDrawFocusedItem(false);
		populate();
	}

	/**
	 * Rebuilds the items from the current detailActivity, from and to; call it again after any of
	 * these change.
	 */
	public void popu() {
		this.setDrawFocusedItem(false);
		populate();
	}

	@Override
	protected OrderTaxiForDriverCompleteTaskOverlayItem createItem(int i) {
		OrderTaxiForDriverCompleteTaskOverlayItem item = null;
		if (i < 1) {
			// GeoPoint takes integer microdegrees: a latitude of 31.35 becomes 31350000.0, and
			// intValue() gives 31350000.
			Double latitue = detailActivity.startLatitude * 1e6;
			Double longitue = detailActivity.startLongitude * 1e6;
			GeoPoint pt1 = new GeoPoint(latitue.intValue(), longitue.intValue());
			// from and to are concatenated when the item is built, so a null value appears as the
			// text "null".
			item = new OrderTaxiForDriverCompleteTaskOverlayItem(pt1, "从 "+from+" 到 "+to, "");
		} else {
			try {
				OrderTaxiForDriverCompleteTaskModel task = detailActivity.taskList
						.get(i - 1);
				Double latitue = SymeZaUtil.stringToDouble(task
						.getStartLatitude()) * 1e6;
				Double longitue = SymeZaUtil.stringToDouble(task
						.getStartLongitude()) * 1e6;
				GeoPoint pt1 = new GeoPoint(latitue.intValue(), longitue
						.intValue());
				// Title comes from a string resource formatted with the task's driver first name
				// and last name.
				String title = detailActivity
						.getResources()
						.getString(
								R.string.order_detail_completed_order_formatter,
								task.getDriverFirstName(),
								task.getDriverLastName());
				item = new OrderTaxiForDriverCompleteTaskOverlayItem(pt1, title, "");
			} catch (Exception e) {
				Log.e(TAG, "create task item error : ", e);
				// Placeholder at 0,0 so the overlay keeps one item per index.
				item = new OrderTaxiForDriverCompleteTaskOverlayItem(new GeoPoint(0, 0), "", "");
			}
		}
		// Records the position so that draw() can choose the marker colour.
		item.index = i;
		return item;
	}

	/**
	 * One item for the start point plus one per task. A missing or empty list still yields 1, so
	 * the start point is always shown once an activity is set.
	 */
	@Override
	public int size() {
		if (detailActivity == null) {
			return 0;
		}

		if (detailActivity.taskList == null || detailActivity.taskList.isEmpty()) {
			return 1;
		} else {
			return detailActivity.taskList.size() + 1;
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection pj = mapView.getProjection();

		for (int i = 0; i < size(); i++) {
			OrderTaxiForDriverCompleteTaskOverlayItem item = getItem(i);
			item.index = i;
			String title = item.getTitle();
			String msg = item.getSnippet();

			Point dot = pj.toPixels(item.getPoint(), null);
			Paint paintPoint = new Paint();
			paintPoint.setColor(Color.RED);

			// Each bitmap is drawn with its top-left corner at the projected pixel of the item's
			// point.
			try {
				if (item.index < 1) {
					canvas.drawBitmap(ImageUtil.getBitmapById(detailActivity,
							R.drawable.mark_red), dot.x, dot.y, paintPoint);
				} else {
					canvas.drawBitmap(ImageUtil.getBitmapById(detailActivity,
							R.drawable.mark_yellow), dot.x, dot.y, paintPoint);
				}

			} catch (Exception e) {
				Log.e(TAG, "draw bitmap error : ", e);
			}
		}
		// Calling the base draw after the custom bitmaps keeps the ItemizedOverlay's own rendering
		// and focus handling on top.
		super.draw(canvas, mapView, shadow);
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Read only in createItem, so changing it needs a later popu() to take effect.
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

}
