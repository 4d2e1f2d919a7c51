package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

/**
 * A marker of the ride map. personItem stays null for the one- and two-pin overlays.
 */
public class RiderOverlayItem extends OverlayItem {
	public RiderOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	/**
	 * Position in the overlay; RiderOverlay.draw rewrites it on every pass.
	 */
	public int index = 0;
	public PersonItem personItem;
}
