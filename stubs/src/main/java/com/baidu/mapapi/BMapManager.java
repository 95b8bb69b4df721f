// Stand-in for the Baidu map SDK's BMapManager: the engine object the map screens share. There is
// no key check and no engine to start; it only hands out the location manager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context mContext;
	private MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mContext = context;
	}

	/** The key is not checked; the app passes a null listener. */
	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = new MKLocationManager(mContext);
		}
		return mLocationManager;
	}
}
