/*
 * Baidu map search listener that acts only on address results; every other callback is empty.
 * onGetAddrResult publishes province and city in static fields and in the shared
 * Content.myAddressModel. If gpsService has been set, it then broadcasts
 * ACTION_INTENT_UPDATE_LOCATION, limited to receivers holding Content.SOCKET_EVENT_PERMISSION. The
 * static fields are shared by all instances, so the latest result overwrites earlier ones.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main;

import android.content.Intent;
import android.util.Log;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;

public class MyAddressSearchListener implements MKSearchListener 
{

	private static final String TAG = "MyAddressSearchListener";
	
	public static final String ACTION_INTENT_UPDATE_LOCATION = "com.symeza.symeza.cn_wuhuchuzuche.updatelocation";
	
	public static final String LATITUDE_PROVINCE = "ACTION_INTENT_UPDATE_LOCATION_PROVINCE";
	
	public static final String LONGITUDE_CITY = "ACTION_INTENT_UPDATE_LOCATION_CITY";
	
	public static String currentCity; //当前所在城市
	
	public static String currentProvince; //当前所在省份
	
	public static String currentContry;
	
	/**
	 * Optional; when null, results still update the static state, but no broadcast is sent.
	 */
	public GPSService gpsService;
	/**
	 * 搜索地址
	 */
	public void onGetAddrResult(MKAddrInfo result, int iError) 
	{
		try
		{
			// A null result or missing components return early, leaving all earlier values
			// unchanged; iError is not examined.
			if(result == null || result.addressComponents == null )
			{
				return;
			}
		
			
			MKGeocoderAddressComponent addr = result.addressComponents;
			String province = addr.province;
			String city = addr.city;
			// Whatever StringUtil.isEmpty treats as empty becomes "", so readers of these fields
			// do not get null for province or city.
			if(StringUtil.isEmpty(province))
			{
				province = "";
			}
			if(StringUtil.isEmpty(city))
			{
				city = "";
			}
			
			currentCity = city; //把当前所在城市设置好
			
			currentProvince = province; //把当前所在省份设置好
			
			currentContry = "China";
			
			// The model is created lazily and both branches write the same three fields. street
			// and streetNumber are never written here, and district is copied without the
			// empty-to-"" step, so it may hold null.
			if(Content.myAddressModel == null)
			{
				Content.myAddressModel = new MyAddressModel();
				Content.myAddressModel.city = city;
				Content.myAddressModel.district = addr.district;
				Content.myAddressModel.province = province;
					
			}
			else
			{
				Content.myAddressModel.city = city;
				Content.myAddressModel.district = addr.district;
				Content.myAddressModel.province = province;
			}
			// The intent carries no extras; receivers read the new location from the static fields
			// or Content.myAddressModel.
			Intent intent = new Intent(ACTION_INTENT_UPDATE_LOCATION);
			if(this.gpsService != null)
			{
				this.gpsService.sendBroadcast(intent, Content.SOCKET_EVENT_PERMISSION);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG,e.getMessage());
		}
	
	}


	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		
		
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		
		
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

}
