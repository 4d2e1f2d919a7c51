/*
 * Baidu map overlay item that also carries a public index and user ID, which callers set after
 * construction.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class RealTimeForTaxiOverlayItem extends OverlayItem{

	public int index = 0;
	public String userId = "";
	
	public RealTimeForTaxiOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

}
