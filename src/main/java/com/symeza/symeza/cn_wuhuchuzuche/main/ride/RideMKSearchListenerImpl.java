/*
 * Receives route search callbacks from the map SDK and draws the first driving route on the map;
 * every other callback is empty. The first usable result creates one route overlay, inserts it at
 * index 0 of the map's overlay list and later results reuse it by replacing its data. An unusable
 * result clears the overlay's data instead. setContent must be called before the first driving
 * result arrives, since content supplies the map view.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.util.Log;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.RouteOverlay;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;

public class RideMKSearchListenerImpl implements MKSearchListener {

	private static final String TAG = RideMKSearchListenerImpl.class.getSimpleName();
	private Content content;

	/**
	 * Public, so RideController can clear it; created here on the first route result.
	 */
	public RouteOverlay routeOverlay;

	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {

		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "get result");
		}

		// A result counts as usable only with at least one plan whose first route exists; only
		// plan 0, route 0 is drawn.
		if (result != null && result.getNumPlan() >= 1 && result.getPlan(0) != null
				&& result.getPlan(0).getNumRoutes() >= 1 && result.getPlan(0).getRoute(0) != null) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "get result : " + result.toString());
			}
			// Creating the overlay only once keeps a single route overlay in the map's list
			// however many results arrive.
			if (this.routeOverlay == null) {
				routeOverlay = new RouteOverlay(content, content.mapView);
				routeOverlay.setData(result.getPlan(0).getRoute(0));
				content.mapView.getOverlays().add(0, routeOverlay);
			} else {
				routeOverlay.setData(result.getPlan(0).getRoute(0));
			}
		} else {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "null result");
			}
			if (routeOverlay != null) {
				// Clearing the data keeps the overlay in the list so the next usable result can
				// reuse it; before any usable result there is nothing to clear.
				routeOverlay.setData(null);
			}
		}
	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

	}

	@Override
	public void onGetRGCShareUrlResult(String arg0, int arg1) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}
}
