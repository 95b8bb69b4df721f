// Stand-in for the Baidu map SDK's Projection: a linear projection around the map's centre, with
// 256 * 2^zoom pixels for 360 degrees both ways (north up), so fromPixels undoes toPixels.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	private double pixelsPerE6() {
		return 256.0 * Math.pow(2, mMapView.mZoom) / 360e6;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = pixelsPerE6();
		GeoPoint c = mMapView.mCenter;
		out.x = (int) Math.round(mMapView.getWidth() / 2 + (point.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = (int) Math.round(mMapView.getHeight() / 2 - (point.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = pixelsPerE6();
		GeoPoint c = mMapView.mCenter;
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mMapView.getHeight() / 2) / s),
				(int) Math.round(c.getLongitudeE6() + (x - mMapView.getWidth() / 2) / s));
	}
}
