/*
 * Keeps app-wide state in public static fields that any class can read or overwrite, such as touch
 * and location-loop timestamps, alarm managers, GPS coordinates and display values, and it
 * classifies the current network connection. getNetworkStatus returns the same codes that
 * last_network_status holds: 1 for mobile and 2 for Wi-Fi.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.model.HomeAndOfficeModel;

public class StaticUtil {
	public static final String TAG="StaticUtil";
	public static long last_touch_app_time=0;
	//当前网络状态 1= move 2= wifi
	public static int last_network_status=1;
	public static AlarmManager amForDriver;
	public static AlarmManager amForRider;
	public static AlarmManager amForTaxi;
	public static AlarmManager killProcess;
	public static long lastTimeOfUpdateLocationLoopExecute = 0;
	public static long lastTimeOfAutoworkUpdateLocationLoopExecute = 0;
	public static long lastTimeForUpdateLocationError = 0;
	public static String selectMapTitle="";
	public static int update_location_error_sound_played_count = 0;
	public static long lastUpdateLocationSoundAlert = 0;
	public static boolean isLocationGot = false;
	//Home and Office definition
	public static HomeAndOfficeModel HAOmodel;
	//Drawable.
	public static Drawable redPinDrawable;
	//Bitmap
	public static Bitmap bitmapPin;
  
    public static int showType;
    public static double gpsLatitude = 0.0;
    public static double gpsLongitude = 0.0;
	public static String totalUsers;
	public static double showPositionLatitude;
	public static double showPositionLongitude;
	public static String servicePhone;
	public static String showPositionOtherTitle;
	public static String taxiCitys;
	
	/**
	 * Returns -1 when activity is null or no network is active, and 2 for an available Wi-Fi
	 * network. Every other active network returns 1, so a mobile connection, any other network
	 * type or an unavailable Wi-Fi network all read as 1.
	 */
	public static int getNetworkStatus(Activity activity){
		int res = -1;
		if(activity !=null){
			ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
			NetworkInfo ni = conMan.getActiveNetworkInfo();//当前网络状态信息
			// getActiveNetworkInfo gives null when there is no active default network, which
			// leaves res at -1.
			if(ni != null ){
				if(ni.getType() == ConnectivityManager.TYPE_MOBILE){
					if(SymeZaUtil.isDebug )
					Log.e(TAG,"MOBILE TYPE");
					//ALREADY CONNTECTED TO WAN
					res = 1;
				}else if(ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isAvailable()){
					 //WiFi
					 if(SymeZaUtil.isDebug )
					 Log.e(TAG,"WIFI TYPE");
					 res = 2;
				}else {
					if(SymeZaUtil.isDebug )
					Log.e(TAG,"MOBILE TYPE ELSE");
					res = 1;
				}
			}
		}
		
		return res;
	}

}
