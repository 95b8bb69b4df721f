/*
 * Builds one BMapManager with the map key when the process starts, keeps it in a static for
 * getMapManagerInstance, and resets the shared current_tab to 0.
 */
package com.norteren.mobile.android.life.medcabinet;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

public class MedicineCabinetApplication extends Application {

	private static final String mStrKey = "YOUR_BAIDU_MAP_KEY";

	public static int current_tab;
	private static BMapManager mBMapManager = null;

	public static BMapManager getMapManagerInstance() {
		return mBMapManager;
	}

	@Override
	public void onCreate() {
		mBMapManager = new BMapManager(this);
		mBMapManager.init(mStrKey, null);
		current_tab = 0;
	}
}
