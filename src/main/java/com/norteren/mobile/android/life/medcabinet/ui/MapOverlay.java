/*
 * Draws one bitmap marker on a Baidu map, centred on a fixed geographic point, and reports taps to
 * a Handler. The constructor decodes the bitmap once; draw reuses it and converts the point to
 * screen pixels on every frame, so the marker follows panning and zooming. onTap compares the
 * tapped location with the marker in pixel space. It then sends either an item-tap message
 * carrying this marker's index or a plain map-tap message.
 */
package com.norteren.mobile.android.life.medcabinet.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

class MapOverlay extends Overlay {

    private Bitmap mBmp = null;
    private GeoPoint mGeoPoint = null;
    private Paint mPaint = new Paint();
    private Context mCtx = null;
    private String mToastStr = null;
    /**
     * The caller's index for this marker. It is sent as obj of MESSAGE_ITEM_TAP so the handler can
     * tell which marker was hit.
     */
    private int position;
    private Handler mHandler = null;

    public MapOverlay(Context context, Handler handler, int res_id, GeoPoint point, String toast, int index) {
        mBmp = BitmapFactory.decodeResource(context.getResources(), res_id);
        mGeoPoint = point;
        mCtx = context;
        mToastStr = toast;
        position = index;
        mHandler = handler;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Projection pro = mapView.getProjection();
        Point ps = pro.toPixels(mGeoPoint, null);

        // Subtracting half the bitmap's size centres it on the point. For example, a 40x40 bitmap
        // at pixel (200,300) is drawn from (180,280).
        canvas.drawBitmap(mBmp, ps.x - mBmp.getWidth() / 2, ps.y - mBmp.getHeight() / 2, mPaint);
    }

    @Override
    public boolean onTap(GeoPoint geopoint, MapView mapview) {
        boolean result = false;
        super.onTap(geopoint, mapview);

        Point point = new Point();
        Point my_point = new Point();

        mapview.getProjection().toPixels(geopoint, point);
        mapview.getProjection().toPixels(mGeoPoint, my_point);

        // A hit means being under 50 pixels away on each axis. A tap at (230,310) against a marker
        // at (200,300) gives dx 30 and dy 10, which is a hit. A tap at (260,300) gives dx 60,
        // which is a miss.
        if ((Math.abs(point.x - my_point.x) < 50) && Math.abs(point.y - my_point.y) < 50) {
            Log.d("overlay", "popup idx: " + position);
            Toast.makeText(mCtx, mToastStr, Toast.LENGTH_SHORT).show();
            // dispatchMessage runs the handler immediately on this thread rather than queueing. A
            // hit sends MESSAGE_ITEM_TAP with the index in obj; a miss sends MESSAGE_MAP_TAP.
            mHandler.dispatchMessage(mHandler.obtainMessage(Utils.MESSAGE_ITEM_TAP, position));
            result = true;
        } else {
            mHandler.dispatchMessage(mHandler.obtainMessage(Utils.MESSAGE_MAP_TAP));
        }
        // True only for a hit, so the tap is reported as handled only when it lands on this
        // marker.
        return result;
    }
}
