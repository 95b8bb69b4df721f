// Stand-in for the Baidu map SDK's location manager: hands listeners on to Android's
// LocationManager (GPS and network providers, where present), fixes arrive on the main thread.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MKLocationManager {
	private final LocationManager mManager;
	private final HashMap<LocationListener, ArrayList<android.location.LocationListener>> mListeners = new HashMap<LocationListener, ArrayList<android.location.LocationListener>>();

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		removeUpdates(listener);
		ArrayList<android.location.LocationListener> registered = new ArrayList<android.location.LocationListener>();
		List<String> providers = mManager.getAllProviders();
		// One platform listener per provider, so each provider keeps its own registration
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (providers.contains(provider)) {
				android.location.LocationListener platform = forward(listener);
				mManager.requestLocationUpdates(provider, 0, 0, platform, Looper.getMainLooper());
				registered.add(platform);
			}
		}
		mListeners.put(listener, registered);
	}

	public void removeUpdates(LocationListener listener) {
		ArrayList<android.location.LocationListener> registered = mListeners.remove(listener);
		if (registered != null) {
			for (android.location.LocationListener platform : registered) {
				mManager.removeUpdates(platform);
			}
		}
	}

	private static android.location.LocationListener forward(final LocationListener listener) {
		return new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
	}
}
