/*
 * The ID lives in one static field that getDeviceId reads and setDeviceId writes, instead of
 * per-instance shadow state. Static state outlives a test, so the resetter restores the default.
 */
package com.norteren.mobile.android.life.medcabinet.host;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Host configuration: the device has one IMEI, whichever context asks (a tab child gets its own TelephonyManager).
 * setDeviceId on any TelephonyManager's shadow changes it.
 */
@Implements(TelephonyManager.class)
public class ShadowDevice extends ShadowTelephonyManager {
	private static final String DEFAULT_ID = "860000000000000";
	private static String sDeviceId = DEFAULT_ID;

	@Implementation
	protected String getDeviceId() {
		return sDeviceId;
	}

	@Override
	public void setDeviceId(String deviceId) {
		sDeviceId = deviceId;
	}

	@Resetter
	public static void reset() {
		// Chains to the parent's resetter so its static state is cleared too.
		ShadowTelephonyManager.reset();
		sDeviceId = DEFAULT_ID;
	}
}
