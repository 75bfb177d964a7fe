/*
 * Tests LocationEngine under Robolectric. device() grants the location and phone-state permissions
 * and gives the telephony shadow a serving GSM cell and an operator code. Each test builds an
 * engine with a list that collects status callbacks, a main-looper handler and the value 7, starts
 * locating, and then advances the main looper. The first test feeds a Wi-Fi scan through the
 * scan-results broadcast and checks the cell and Wi-Fi readings. The second test checks that the
 * time-out arrives after exactly the seconds asked for, and that a GPS fix ends an attempt before
 * its time-out.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** One locate attempt: the serving GSM cell and the Wi-Fi scan, strongest first, then success. */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {

    /**
     * Fills only BSSID, SSID and level. Level is in dBm, so -40 is a stronger signal than -80.
     */
    private static ScanResult ap(String bssid, String ssid, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = ssid;
        r.level = level;
        return r;
    }

    /** The device stand-ins: permissions and a serving GSM cell. */
    private static Context device() {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        // The arguments are the LAC then the CID, which is why getLac() is expected to return 4321
        // and getCid() 1234.
        cell.setLacAndCid(4321, 1234);
        Shadows.shadowOf(tm).setCellLocation(cell);
        // The first three digits of an operator code are the MCC, so the engine is expected to
        // report 460.
        Shadows.shadowOf(tm).setNetworkOperator("46000");
        return app;
    }

    @Test
    public void locateReadsCellAndWifi() {
        Context app = device();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The weak access point is listed first, so the check that "strong" comes first shows that
        // the engine orders the scan by level.
        Shadows.shadowOf(wifi).setScanResults(Arrays.asList(ap("00:01", "weak", -80), ap("00:02", "strong", -40)));

        final List<Integer> status = new ArrayList<Integer>();
        LocationEngine engine = new LocationEngine(app, status::add, new Handler(Looper.getMainLooper()), 7);
        engine.startLocating(15, false);
        // Announces the scan as the system would; idling the looper then runs the engine's
        // receiver.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals(460, engine.getOperatorMcc());
        assertEquals(4321, engine.getLac());
        assertEquals(1234, engine.getCid());
        assertEquals(2, engine.getWifiResults().size());
        assertEquals("strong", ((WifiInfo) engine.getWifiResults().get(0)).getSsid());
        assertTrue(engine.stopLocation());
        // After a successful attempt the status callback has run exactly once, with 1.
        assertEquals(Arrays.asList(1), status);
    }

    /** The caller's handler gets the time-out message after the seconds asked; a GPS fix ends the attempt before it. */
    @Test
    public void timesOutAfterItsSecondsUnlessAFixComesFirst() {
        Context app = device();
        final List<Integer> timeouts = new ArrayList<Integer>();
        // Records each message's what value; add returns true, which marks the message as handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> timeouts.add(msg.what));
        final List<Integer> status = new ArrayList<Integer>();
        LocationEngine engine = new LocationEngine(app, status::add, handler, 7);

        engine.startLocating(15, false);
        // Fourteen of the fifteen seconds pass with no message; the next second reaches the
        // deadline and delivers 7 once.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertTrue(timeouts.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(7), timeouts);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the second attempt, which passes true.
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        engine.startLocating(15, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        Shadows.shadowOf(lm).simulateLocation(fix);
        // Idling 20 s goes past the 15 s deadline. The time-out list still holds only the first
        // attempt's 7, and status gets 1, so the fix ended the attempt before its time-out.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1), status);
        assertEquals(Arrays.asList(7), timeouts);
    }
}
