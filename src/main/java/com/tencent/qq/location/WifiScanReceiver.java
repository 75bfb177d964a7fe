package com.tencent.qq.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import java.util.Collections;
import java.util.List;

/**
 * Takes the results of the engine's Wi-Fi scan: the access points found, strongest first, replace
 * the engine's earlier results.
 */
class WifiScanReceiver extends BroadcastReceiver {
	final LocationEngine engine;

	WifiScanReceiver(LocationEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (engine.wifi_Manager == null) {
			return;
		}
		List results = engine.wifi_Manager.getScanResults();
		engine.wifiResults.clear();
		if (results == null) {
			return;
		}
		for (int i = 0; i < results.size(); i++) {
			ScanResult r = (ScanResult) results.get(i);
			engine.wifiResults.add(new WifiInfo(r.BSSID, r.SSID, r.level));
		}
		Collections.sort(engine.wifiResults);
	}
}
