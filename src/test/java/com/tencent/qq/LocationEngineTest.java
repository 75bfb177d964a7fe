package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tencent.qq.location.LocationEngine;
import com.tencent.qq.location.WifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** One locate attempt: the serving GSM cell and the Wi-Fi scan, strongest first, then success. */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {

    private static ScanResult ap(String bssid, String ssid, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = ssid;
        r.level = level;
        return r;
    }

    @Test
    public void locateReadsCellAndWifi() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4321, 1234);
        Shadows.shadowOf(tm).setCellLocation(cell);
        Shadows.shadowOf(tm).setNetworkOperator("46000");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        Shadows.shadowOf(wifi).setScanResults(Arrays.asList(ap("00:01", "weak", -80), ap("00:02", "strong", -40)));

        final List<Integer> status = new ArrayList<Integer>();
        LocationEngine engine = new LocationEngine(app, status::add, new Handler(Looper.getMainLooper()), 7);
        engine.startLocating(15, false);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(460, engine.getOperatorMcc());
        assertEquals(4321, engine.getLac());
        assertEquals(1234, engine.getCid());
        assertEquals(2, engine.getWifiResults().size());
        assertEquals("strong", ((WifiInfo) engine.getWifiResults().get(0)).getSsid());
        assertTrue(engine.stopLocation());
        assertEquals(Arrays.asList(1), status);
    }
}
