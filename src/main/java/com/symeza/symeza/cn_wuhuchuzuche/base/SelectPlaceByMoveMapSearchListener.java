/*
 * Forwards two kinds of map search results, reverse-geocoded addresses and POI searches, to
 * mBaseMapActivity and ignores every other callback. mBaseMapActivity is a public field set from
 * outside, and while it is null every result is dropped.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

/**
 * 地图选点的搜索回调：反查地址和poi结果交回给mBaseMapActivity
 */
public class SelectPlaceByMoveMapSearchListener implements MKSearchListener {

	public BaseMapActivity mBaseMapActivity;

	public void onGetAddrResult(MKAddrInfo result, int iError) {
		if (mBaseMapActivity != null) {
			// A null result is passed on as an empty address, so the activity always receives a
			// string; iError is not looked at here.
			mBaseMapActivity.setMyAddressFromSearchListener(result == null ? "" : result.strAddr);
		}
	}

	public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		if (mBaseMapActivity != null) {
			// Result, type and error code are passed through unchanged, a null result included.
			mBaseMapActivity.getPoiFromSearchListener(result, type, iError);
		}
	}

	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
	}

	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
	}

	public void onGetPoiDetailSearchResult(int arg0, int arg1) {
	}

	public void onGetRGCShareUrlResult(String arg0, int arg1) {
	}

	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
	}

	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
	}

	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
	}
}
