/*
 * Keeps the shared device coordinates in SymeZaUtil current from the GPS provider. The constructor
 * seeds them from the last known GPS fix, if there is one, and then registers this object for
 * updates, so the coordinates can stay 0 until the first fix arrives. Each fix overwrites both
 * fields, while status and provider changes are ignored.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/*
 * 监听设备位置，存到 SymeZaUtil.deviceLatitudu / deviceLongitude；用 locationManager.removeUpdates(this) 停止
 */
public class LocationService implements LocationListener {
	private static final String TAG = "LocationService";
	/**
	 * Passed to requestLocationUpdates as the wanted spacing between updates: 60 000 ms of time
	 * and 20 m of movement.
	 */
	private static final long minTime = 60 * 1000;
	private static final float minDistance = 20f;

	public LocationManager locationManager;

	public LocationService(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			onLocationChanged(last);
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
	}

	@Override
	public void onLocationChanged(Location location) {
		SymeZaUtil.deviceLatitudu = location.getLatitude();
		SymeZaUtil.deviceLongitude = location.getLongitude();
		if (SymeZaUtil.isDebug) {
			Log.i(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
