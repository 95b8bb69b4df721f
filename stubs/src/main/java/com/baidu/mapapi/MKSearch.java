// Stand-in for the Baidu map SDK's MKSearch: geocoding from the MKPlaces table and a driving
// route on the straight line between two nodes. Answers reach the listener on the main thread.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	/** Error code of an address the table does not know. */
	private static final int ERROR_NOT_FOUND = 100;
	private static final int ROUTE_POINTS = 5;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	public int geocode(final String address, String city) {
		final GeoPoint point = MKPlaces.find(address, city);
		mHandler.post(new Runnable() {
			public void run() {
				if (point == null) {
					mListener.onGetAddrResult(null, ERROR_NOT_FOUND);
				} else {
					MKAddrInfo info = new MKAddrInfo();
					info.geoPt = point;
					info.strAddr = address;
					mListener.onGetAddrResult(info, 0);
				}
			}
		});
		return 0;
	}

	/**
	 * The policy is ignored: every driving search gives the same straight line, whereas the SDK's
	 * search chooses routes by this policy.
	 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		GeoPoint a = start.pt;
		GeoPoint b = end.pt;
		MKRoute route = new MKRoute();
		for (int i = 0; i < ROUTE_POINTS; i++) {
			double f = i / (double) (ROUTE_POINTS - 1);
			route.mPoints.add(new GeoPoint(
					(int) Math.round(a.getLatitudeE6() + (b.getLatitudeE6() - a.getLatitudeE6()) * f),
					(int) Math.round(a.getLongitudeE6() + (b.getLongitudeE6() - a.getLongitudeE6()) * f)));
		}
		MKRoutePlan plan = new MKRoutePlan();
		plan.mRoutes.add(route);
		final MKDrivingRouteResult result = new MKDrivingRouteResult();
		result.mPlans.add(plan);
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}
}
