// Stand-in for the Baidu map SDK's MapController: sets the zoom level and moves the map's centre.
package com.baidu.mapapi;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Unclamped here; the SDK limits zoom levels.
	 */
	public int setZoom(int zoom) {
		mMapView.moveTo(mMapView.mCenter, zoom);
		return zoom;
	}

	/** Moves the centre at once; there is no animation. */
	public void animateTo(GeoPoint point) {
		mMapView.moveTo(point, mMapView.mZoom);
	}
}
