// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the plans of a driving search.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKDrivingRouteResult {
	final ArrayList<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	public MKRoutePlan getPlan(int index) {
		return index < mPlans.size() ? mPlans.get(index) : null;
	}
}
