// Stand-in for the Baidu Map SDK's MKSearch: answers reverse geocodes, nearby keyword searches and driving routes from the request, later, on the main thread.
package com.baidu.mapapi;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	public static final int TYPE_POI_LIST = 11;

	private static int poiPageCapacity = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;

	public MKSearch() {
	}

	/** Makes the listener the single search listener of the manager (a null listener keeps the previous one). */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		if (manager == null) {
			return false;
		}
		this.manager = manager;
		if (listener != null) {
			manager.searchListener = listener;
		}
		return true;
	}

	public static void setPoiPageCapacity(int count) {
		if (count >= 1 && count <= 50) {
			poiPageCapacity = count;
		}
	}

	public int reverseGeocode(final GeoPoint point) {
		if (point == null || manager == null) {
			return -1;
		}
		final GeoPoint p = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		handler.post(new Runnable() {
			public void run() {
				MKSearchListener listener = manager.searchListener;
				if (listener != null) {
					listener.onGetAddrResult(address(p), 0);
				}
			}
		});
		return 0;
	}

	/** Places one page of results named after the keyword around the centre, within the radius. */
	public int poiSearchNearBy(final String keyword, GeoPoint center, int radiusMeters) {
		if (keyword == null || keyword.length() == 0 || center == null || radiusMeters <= 0 || manager == null) {
			return -1;
		}
		final MKPoiResult result = new MKPoiResult();
		int n = poiPageCapacity;
		double cos = Math.max(0.01, Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6)));
		for (int i = 0; i < n; i++) {
			double meters = Math.min(radiusMeters, 1000) * (i + 1) / n;
			double angle = 2 * Math.PI * i / n;
			int lat = center.getLatitudeE6() + (int) (meters * Math.sin(angle) / 111320.0 * 1e6);
			int lon = center.getLongitudeE6() + (int) (meters * Math.cos(angle) / (111320.0 * cos) * 1e6);
			MKPoiInfo poi = new MKPoiInfo();
			poi.pt = new GeoPoint(lat, lon);
			poi.name = keyword + (i + 1);
			poi.address = address(poi.pt).strAddr;
			result.pois.add(poi);
		}
		handler.post(new Runnable() {
			public void run() {
				MKSearchListener listener = manager.searchListener;
				if (listener != null) {
					listener.onGetPoiResult(result, TYPE_POI_LIST, 0);
				}
			}
		});
		return 0;
	}

	/** Answers with one plan of one route from the start along the start's latitude, then along the end's longitude. */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (start == null || start.pt == null || end == null || end.pt == null || manager == null) {
			return -1;
		}
		MKRoute route = new MKRoute();
		route.points.add(new GeoPoint(start.pt.getLatitudeE6(), start.pt.getLongitudeE6()));
		route.points.add(new GeoPoint(start.pt.getLatitudeE6(), end.pt.getLongitudeE6()));
		route.points.add(new GeoPoint(end.pt.getLatitudeE6(), end.pt.getLongitudeE6()));
		MKRoutePlan plan = new MKRoutePlan();
		plan.routes.add(route);
		final MKDrivingRouteResult result = new MKDrivingRouteResult();
		result.plans.add(plan);
		handler.post(new Runnable() {
			public void run() {
				MKSearchListener listener = manager.searchListener;
				if (listener != null) {
					listener.onGetDrivingRouteResult(result, 0);
				}
			}
		});
		return 0;
	}

	/** An address made from the point: the whole degrees name province and city, the exact position the district. */
	static MKAddrInfo address(GeoPoint p) {
		double lat = p.getLatitudeE6() / 1e6;
		double lon = p.getLongitudeE6() / 1e6;
		MKGeocoderAddressComponent c = new MKGeocoderAddressComponent();
		c.province = (lat < 0 ? "南纬" : "北纬") + (int) Math.abs(lat) + "度省";
		c.city = (lon < 0 ? "西经" : "东经") + (int) Math.abs(lon) + "度市";
		c.district = String.format(Locale.US, "%.5f,%.5f", lat, lon);
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = p;
		info.addressComponents = c;
		info.strAddr = c.province + c.city + c.district;
		return info;
	}
}
