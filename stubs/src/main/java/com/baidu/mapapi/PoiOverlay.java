// Stand-in for the Baidu map SDK's PoiOverlay: draws a list of places as dots; a tap within 50
// pixels of one calls onTap(index).
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<MKPoiInfo> mPois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		mPaint.setColor(Color.RED);
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	public MKPoiInfo getPoi(int index) {
		return mPois.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (MKPoiInfo poi : mPois) {
			mapView.getProjection().toPixels(poi.pt, p);
			canvas.drawCircle(p.x, p.y, 8, mPaint);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		Point p = new Point();
		for (int i = 0; i < mPois.size(); i++) {
			mapView.getProjection().toPixels(mPois.get(i).pt, p);
			if (Math.abs(p.x - tap.x) < 50 && Math.abs(p.y - tap.y) < 50) {
				return onTap(i);
			}
		}
		return false;
	}
}
