/*
 * Receives Baidu location callbacks for GPSService. Each non-null fix is written to StaticUtil's
 * GPS fields and marks a fix as found. The first fix seen by this listener instance starts one
 * asynchronous reverse geocode through MKSearch, whose result goes to MyAddressSearchListener.
 * When logged in, the user model's position is updated only when the coordinates change at five
 * decimal places.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.location.Location;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKSearch;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.MyAddressSearchListener;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.text.DecimalFormat;

public class GPSServiceListener implements LocationListener{
	

	private DecimalFormat format = new DecimalFormat("0.00000");
	private GPSService gpsService;
	/**
	 * Static, so the last stored rounded position survives the new listener that each GPSService
	 * start creates, and an unchanged position is not pushed again.
	 */
	private static String shortLatitude;
	private static String shortLongitude;
	/**
	 * Per-instance, so one reverse geocode runs for each listener, meaning once per GPSService
	 * start.
	 */
	private boolean hasSentBroadcast;
	
	private MKSearch mkSearch;
	private MyAddressSearchListener myAddressSearchListener;
	


	@Override
	public void onLocationChanged(Location location) {

		if(location != null)
		{
			
			StaticUtil.gpsLatitude = location.getLatitude();
			StaticUtil.gpsLongitude = location.getLongitude();

			// This flag releases the timer loops in BaseUpdateLocationMapActivity, which skip
			// their ticks while logged in without a fix.
			StaticUtil.isLocationGot = true;
			
			
			//获得当前位置的地址信息，包括县，省，国家
			if(!hasSentBroadcast){
				// If the map manager is not ready yet, the geocode waits for a later fix because
				// hasSentBroadcast stays false.
				if(((SymeZaApplication)gpsService.getApplication()).getmBMapMager() != null){
					hasSentBroadcast = true;
					
					if(myAddressSearchListener == null){
						myAddressSearchListener = new MyAddressSearchListener();
						mkSearch = new MKSearch();
						myAddressSearchListener.gpsService = gpsService;
					}
					
					mkSearch.init(((SymeZaApplication)gpsService.getApplication()).getmBMapMager(), myAddressSearchListener);
					
					
					// GeoPoint takes microdegrees, so for example 31.35 becomes 31350000 after
					// intValue truncation.
					Double lati = StaticUtil.gpsLatitude*1E6;
					Double longi = StaticUtil.gpsLongitude*1E6;
					
					GeoPoint point = new GeoPoint(lati.intValue(), longi.intValue());
					
					mkSearch.reverseGeocode(point);// 异步函数，结果在MyAddressSearchListener中返回
					
					
					
				}
			}

			
			if(SymeZaUtil.isDebug){
				Log.e("GPSServiceListener", "GPSServiceListener location : "+location.getLatitude()+" , "+location.getLongitude());
			}
					
					if(SymeZaUtil.isLogined()){
						try{
							String slati = format.format(location.getLatitude());
							String slong = format.format(location.getLongitude());
							
							// Example: 31.123451 and 31.123453 both format as "31.12345", so the
							// second fix leaves the user model unchanged; only a change in either
							// rounded string writes both coordinates.
							if(!slati.equals(shortLatitude) || !slong.equals(shortLongitude)){
								SymeZaUtil.userModel
								.setMyLatitude(location.getLatitude());
								SymeZaUtil.userModel
								.setMyLongitude(location.getLongitude());
								
								
								shortLatitude = slati;
								shortLongitude = slong;
							}
							
						}catch(Exception e){
							Log.e("GPSServiceListener", "GPSServiceListener double to double error ");
						}
						
					}
		}


	}

	public GPSService getGpsService() {
		return gpsService;
	}

	public void setGpsService(GPSService gpsService) {
		this.gpsService = gpsService;
	}

}
