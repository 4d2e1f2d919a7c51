// Stand-in for the Baidu Map SDK's MKRoutePlan: one plan made of routes.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoutePlan {
	final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();

	public int getNumRoutes() {
		return routes.size();
	}

	public MKRoute getRoute(int index) {
		return index >= 0 && index < routes.size() ? routes.get(index) : null;
	}
}
