// Stand-in for the Baidu map SDK's MKRoute: one route, kept as the points of its line.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoute {
	final ArrayList<GeoPoint> mPoints = new ArrayList<GeoPoint>();
}
