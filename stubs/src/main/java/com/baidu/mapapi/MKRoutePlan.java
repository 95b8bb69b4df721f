// Stand-in for the Baidu map SDK's MKRoutePlan: one plan made of routes.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoutePlan {
	final ArrayList<MKRoute> mRoutes = new ArrayList<MKRoute>();

	public MKRoute getRoute(int index) {
		return index < mRoutes.size() ? mRoutes.get(index) : null;
	}
}
