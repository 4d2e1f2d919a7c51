/*
 * Baidu map search callback that draws the first route of a driving-route search on the detail
 * activity's map. Of all the callbacks, only onGetDrivingRouteResult does anything. It creates one
 * RouteOverlay on the first usable result and reuses it for later results. mapActivity must be set
 * before any result arrives.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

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

public class OrderTaxiForDriverMKSearchListener implements MKSearchListener {

	private static final String TAG = "OrderTaxiForDriverMKSearchListener";
	
	public OrderTaxiForDriverMapDetailActivity mapActivity;
	
	/**
	 * Created lazily and kept between searches so that each new route replaces the previous one
	 * instead of stacking.
	 */
	public RouteOverlay routeOverlay;
			
	@Override
	public void onGetAddrResult(MKAddrInfo result, int arg1) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int arg1) {
		if(SymeZaUtil.isDebug){
			Log.e(TAG, "get result");
		}
		// Guards every step from the result down to plan 0 and route 0, so an empty search cannot
		// cause an out-of-range access.
		if (result != null && result.getNumPlan()>=1 && result.getPlan(0)!=null && result.getPlan(0).getNumRoutes()>=1 && result.getPlan(0).getRoute(0)!=null) {			
			
			if(SymeZaUtil.isDebug){
				Log.e(TAG, "get result : " + result.toString());
			}
			if(routeOverlay == null) {
				routeOverlay = new RouteOverlay(mapActivity,mapActivity.mapView);
				routeOverlay.setData(result.getPlan(0).getRoute(0));
				// Inserted at position 0 of the map's overlay list, ahead of overlays already
				// present.
				mapActivity.mapView.getOverlays().add(0, routeOverlay);
			} else {
				routeOverlay.setData(result.getPlan(0).getRoute(0));
			}
		} else {			
			if(SymeZaUtil.isDebug){
				Log.e(TAG, "null result");
			}
			if(routeOverlay != null) {
				// A failed search clears the drawn route but keeps the overlay in the map's list
				// for reuse.
				routeOverlay.setData(null);
			}
		}

	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {

	}

	@Override
	public void onGetRGCShareUrlResult(String url, int iError) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int iError) {

	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		
	}
}
