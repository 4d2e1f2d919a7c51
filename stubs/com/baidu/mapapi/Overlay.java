// Stand-in for the Baidu Map SDK's Overlay: something drawn over a MapView.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
