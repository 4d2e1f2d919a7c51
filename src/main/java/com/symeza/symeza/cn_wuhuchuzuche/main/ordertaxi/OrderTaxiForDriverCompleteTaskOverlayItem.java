/*
 * Map overlay item with an extra mutable index, which DriverCompleteOverlay sets to the item's
 * position so it can tell the start point apart.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ordertaxi;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class OrderTaxiForDriverCompleteTaskOverlayItem extends OverlayItem {
	public OrderTaxiForDriverCompleteTaskOverlayItem(GeoPoint point, String title, String msg) {
		super(point, title, msg);		
	}
	
	public int index;
}
