// Stand-in for the Baidu Map SDK's RouteOverlay: draws a route as a line with its start and end as items.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
	private final MapView mapView;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		super(null);
		this.mapView = mapView;
	}

	/** A null route keeps the one shown; an empty route shows nothing. */
	public void setData(MKRoute route) {
		if (route == null) {
			return;
		}
		this.route = route;
		populate();
		mapView.invalidate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		GeoPoint p = route.points.get(i == 0 ? 0 : route.points.size() - 1);
		return new OverlayItem(p, i == 0 ? "start" : "end", "");
	}

	@Override
	public int size() {
		return route == null || route.points.isEmpty() ? 0 : 2;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && route != null && route.points.size() > 1) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xA00050FF);
			paint.setStrokeWidth(6);
			Point last = null;
			for (GeoPoint g : route.points) {
				Point p = mapView.getProjection().toPixels(g, null);
				if (last != null) {
					canvas.drawLine(last.x, last.y, p.x, p.y, paint);
				}
				last = p;
			}
		}
		super.draw(canvas, mapView, shadow);
	}
}
