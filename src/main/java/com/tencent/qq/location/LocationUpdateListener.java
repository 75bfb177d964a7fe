package com.tencent.qq.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Position updates asked for by the engine. The first position ends the locating attempt without
 * waiting for its timeout.
 */
class LocationUpdateListener implements LocationListener {
	final LocationEngine engine;

	LocationUpdateListener(LocationEngine engine) {
		this.engine = engine;
	}

	public void onLocationChanged(Location location) {
		if (engine.isStartLocation && location != null) {
			engine.stopLocation();
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
