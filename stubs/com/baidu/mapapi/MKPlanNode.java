// Stand-in for the Baidu Map SDK's MKPlanNode: the start or end of a route search.
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;

	public MKPlanNode() {
	}
}
