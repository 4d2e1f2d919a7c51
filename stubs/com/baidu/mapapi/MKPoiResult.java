// Stand-in for the Baidu Map SDK's MKPoiResult: the places found by a search.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
