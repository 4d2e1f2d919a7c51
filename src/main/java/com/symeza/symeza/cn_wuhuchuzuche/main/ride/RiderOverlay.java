/*
 * Turns whichever PersonItem list getList picks from the RideController into Baidu overlay items,
 * building each item on demand from the current list. populate, called by the constructor and by
 * popu, must run again after that list changes so the base class rebuilds its items through size
 * and createItem. draw then paints one pin bitmap per item on top of the base drawing, choosing
 * the bitmap per person.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.ImageUtil;

import java.util.List;

/**
 * The people of the ride map. With a task it shows the task pair (counterpart, self), otherwise
 * the nearby riders (driver user) or drivers (rider user); the user's own item is always last.
 */
public class RiderOverlay extends ItemizedOverlay<RiderOverlayItem> {
	private static final String TAG = "RiderOverlay";
	public RideController rideController;
	public Resources resources;

	public RiderOverlay(Drawable defaultMarker) {
		super(defaultMarker);
		setDrawFocusedItem(false);
		populate();
	}

	/**
	 * Returns null until rideController is set and a user model exists, which makes size 0 and
	 * leaves the overlay empty.
	 */
	private List<PersonItem> getList() {
		if (rideController == null || SymeZaUtil.userModel == null) {
			return null;
		}
		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getTaskID())) {
			return rideController.getPersonArray();
		}
		if (SymeZaUtil.userModel.getUserType() == 2) {
			return rideController.getRiderArray();
		}
		return rideController.getDriverArray();
	}

	@Override
	protected RiderOverlayItem createItem(int i) {
		List<PersonItem> list = getList();
		// An index past the list's end or a null entry yields a placeholder at 0,0 with empty
		// texts, so a list that shrank between size and createItem does not throw.
		if (list == null || i >= list.size() || list.get(i) == null) {
			return new RiderOverlayItem(new GeoPoint(0, 0), "", "");
		}
		PersonItem person = list.get(i);
		// Degrees scaled by 1E6 and truncated to int, the GeoPoint unit: 117.5 becomes 117500000.
		GeoPoint point = new GeoPoint((int) (person.getLatitude() * 1E6), (int) (person.getLongitude() * 1E6));
		RiderOverlayItem item = new RiderOverlayItem(point, person.getTitle(), person.getSubtitle());
		item.personItem = person;
		item.index = i;
		return item;
	}

	@Override
	public int size() {
		List<PersonItem> list = getList();
		return list == null ? 0 : list.size();
	}

	public int getListCount() {
		return size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Pins are drawn only in the non-shadow pass, and only after resources has been set.
		if (shadow || resources == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Paint paint = new Paint();
		for (int i = 0; i < size(); i++) {
			try {
				RiderOverlayItem item = getItem(i);
				// index is reset to the drawing position on every pass.
				item.index = i;
				// Red is the default; the user's own entry gets the from pin, and otherwise
				// vehicle type "7" gets the taxi pin.
				int pin = R.drawable.mark_red;
				if (item.personItem != null) {
					if (SymeZaUtil.userModel != null
							&& SymeZaUtil.userModel.getUserId().equals(item.personItem.getUserId())) {
						pin = R.drawable.v2_from_pin;
					} else if ("7".equals(item.personItem.getVehicleType())) {
						pin = R.drawable.v2_taxi_pin;
					}
				}
				Bitmap bitmap = ImageUtil.getBitmapFromResource(resources, pin);
				Point p = projection.toPixels(item.getPoint(), null);
				// The offsets put the bitmap's bottom center on the point: a 40x60 bitmap at pixel
				// (200,300) is drawn from (180,240).
				canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(), paint);
			} catch (Exception e) {
				// A failure on one item is logged and the loop goes on with the next, so one bad
				// entry does not stop the other pins.
				Log.e(TAG, "draw pin error : " + e.getMessage());
			}
		}
	}

	public void popu() {
		setDrawFocusedItem(false);
		populate();
	}

	public void setLastFocusedIndexForOther(int index) {
		setLastFocusedIndex(index);
	}

	public void focusSelectedAnnotation(int index) {
		try {
			RiderOverlayItem item = getItem(index);
			if (item != null) {
				setFocus(item);
			}
		} catch (Exception e) {
			Log.e(TAG, "focus item error : " + e.getMessage());
		}
	}
}
