// Stand-in for the Baidu Map SDK's LocationListener: receives position fixes from MKLocationManager.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
