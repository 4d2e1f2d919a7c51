// Stand-in for the Baidu Map SDK's BMapManager: the map engine handle holding the shared location manager and search listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	Context context;
	MKSearchListener searchListener;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Accepts any non-empty key. */
	public boolean init(String key, MKGeneralListener listener) {
		return key != null && key.length() > 0;
	}

	/**
	 * Nothing starts or stops here; both always report success.
	 */
	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	/** Nothing is held outside this object, so destroy may be called in any order. */
	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}
}
