// Stand-in for the Baidu Map SDK's MKDrivingRouteResult: the plans answering a driving search.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKDrivingRouteResult {
	final ArrayList<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public int getNumPlan() {
		return plans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return index >= 0 && index < plans.size() ? plans.get(index) : null;
	}
}
