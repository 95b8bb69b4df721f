// Stand-in for the Baidu map SDK's RouteOverlay: draws one route's points as a line.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public class RouteOverlay extends Overlay {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
		mPaint.setColor(Color.BLUE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6);
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mRoute == null || mRoute.mPoints.isEmpty()) {
			return;
		}
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < mRoute.mPoints.size(); i++) {
			mapView.getProjection().toPixels(mRoute.mPoints.get(i), p);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, mPaint);
	}
}
