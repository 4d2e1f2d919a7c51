/*
 * OverlayItem with two extra public fields: index, written by the overlay's draw, and userId, set
 * by createItem and left empty for placeholders.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.realtime.rider;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class RealTimeRiderOverlayItem extends OverlayItem {
	public RealTimeRiderOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public int index = 0;
	public String userId = "";
}
