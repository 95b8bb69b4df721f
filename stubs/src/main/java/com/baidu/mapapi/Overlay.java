// Stand-in for the Baidu map SDK's Overlay: a layer a MapView draws and offers taps to.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when this layer handled the tap, which then goes to no layer below. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
