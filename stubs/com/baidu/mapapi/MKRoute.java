// Stand-in for the Baidu Map SDK's MKRoute: a route as a line of points.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoute {
	final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	public MKRoute() {
	}
}
