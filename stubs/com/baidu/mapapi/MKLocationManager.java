// Stand-in for the Baidu Map SDK's MKLocationManager: passes on the fixes of Android's LocationManager (GPS and network) on the main thread.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Position fixes come from Android's own GPS and network providers, not from the SDK's positioning
 * service, so fixes depend only on what the device's LocationManager reports.
 */
public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private int minSeconds = 10;

	private final android.location.LocationListener androidListener = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
				l.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** GPS (0) and network (1) are both always in use; other values are refused. */
	public boolean enableProvider(int provider) {
		return provider == 0 || provider == 1;
	}

	public boolean setNotifyInternal(int maxSeconds, int minSeconds) {
		if (maxSeconds < minSeconds || minSeconds < 0) {
			return false;
		}
		this.minSeconds = minSeconds;
		if (!listeners.isEmpty()) {
			locationManager.removeUpdates(androidListener);
			register();
		}
		return true;
	}

	/** Adds the listener; it first gets the last known fix, if any, then every new one. */
	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (listeners.size() == 1) {
			register();
		}
		final Location last = lastKnown();
		if (last != null) {
			handler.post(new Runnable() {
				public void run() {
					if (listeners.contains(listener)) {
						listener.onLocationChanged(last);
					}
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		if (listeners.remove(listener) && listeners.isEmpty()) {
			locationManager.removeUpdates(androidListener);
		}
	}

	private void register() {
		List<String> all = locationManager.getAllProviders();
		for (String provider : PROVIDERS) {
			if (all.contains(provider)) {
				locationManager.requestLocationUpdates(provider, minSeconds * 1000L, 0, androidListener,
						Looper.getMainLooper());
			}
		}
	}

	private Location lastKnown() {
		Location best = null;
		List<String> all = locationManager.getAllProviders();
		for (String provider : PROVIDERS) {
			Location l = all.contains(provider) ? locationManager.getLastKnownLocation(provider) : null;
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}
}
