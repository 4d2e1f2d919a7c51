// Stand-in for the Baidu Map SDK's MapController: sets the centre and zoom of a MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Clamps the level to 3..18 and returns the level set. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(3, Math.min(18, zoomLevel));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point == null) {
			return;
		}
		mapView.center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		mapView.requestLayout();
		mapView.invalidate();
	}
}
