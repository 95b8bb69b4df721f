/*
 * Turns taps on points of interest in a map overlay into messages for a caller-supplied handler.
 */
package com.norteren.mobile.android.life.medcabinet.adapter;

import android.app.Activity;
import android.os.Handler;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

public class MapOverlayAdapter extends PoiOverlay {

	private Handler mHandler = null;

	public MapOverlayAdapter(Activity activity, MapView mapView, Handler h) {
		super(activity, mapView);
		mHandler = h;
	}

	/**
	 * Runs the base tap handling, then dispatchMessage handles the tapped POI at once on this
	 * thread rather than queueing it.
	 */
	@Override
	protected boolean onTap(int i) {
		super.onTap(i);
		// MESSAGE_ITEM_TAP: message for an item tapped on the map, carrying the tapped POI
		mHandler.dispatchMessage(mHandler
				.obtainMessage(Utils.MESSAGE_ITEM_TAP,
						getPoi(i)));

		return false;
	}
}
