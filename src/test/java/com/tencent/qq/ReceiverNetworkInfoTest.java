/*
 * Two tests check NetworkInfoReceiver. The first calls onReceive directly with built connectivity
 * intents and reads back the state it records. The second sends a broadcast for another network
 * type and waits for the server to hold a new login for Alice. change() builds each intent,
 * holding a shadow NetworkInfo whose type name is set by hand. Both tests begin with
 * RestoreManagerTest.freshCore(), and the @After ends the session.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gqq2010.core.im.NetworkInfoReceiver;

import local.imserver.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The network receiver that MainActivity registers follows the connectivity broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverNetworkInfoTest {
    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    /**
     * Only CONNECTED maps to a connected detailed state; every other state passed in is given
     * DISCONNECTED.
     */
    private static Intent change(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
        // The type name is written into the field by reflection: WIFI for Wi-Fi, and mobile_mms
        // for any other type, including the TYPE_MOBILE used by the second test.
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "mobile_mms");
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        return intent;
    }

    @Test
    public void connectivityBroadcastsSetTheRecordedState() throws Exception {
        RestoreManagerTest.freshCore();
        Context app = RuntimeEnvironment.getApplication();
        NetworkInfoReceiver receiver = new NetworkInfoReceiver(app);

        receiver.onReceive(app, change(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        assertEquals(NetworkInfo.State.DISCONNECTED, NetworkInfoReceiver.getState());

        // The state is set to SUSPENDED first, so the CONNECTED read afterwards can only come from
        // the broadcast.
        NetworkInfoReceiver.setState(NetworkInfo.State.SUSPENDED);
        receiver.onReceive(app, change(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkInfo.State.CONNECTED, NetworkInfoReceiver.getState());

        // a multimedia-message network's broadcast leaves the state as it was
        receiver.onReceive(app, change(ConnectivityManager.TYPE_MOBILE_MMS, NetworkInfo.State.DISCONNECTED));
        assertEquals(NetworkInfo.State.CONNECTED, NetworkInfoReceiver.getState());
    }

    /** Moving to a network of another type: the main screen's receiver has the session log in again. */
    @Test
    public void anotherNetworkLogsTheSessionInAgain() throws Exception {
        RestoreManagerTest.freshCore();
        // sessionOf is private in ImServer, so it is reached by reflection to compare server-side
        // sessions.
        java.lang.reflect.Method sessionOf = ImServer.class.getDeclaredMethod("sessionOf", long.class);
        sessionOf.setAccessible(true);
        // Alice's session as it was before the change, kept to tell a new login from the old one.
        Object first = sessionOf.invoke(ImLoginTest.server, 10001L);

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The new type is the opposite of the active network's: mobile when Wi-Fi is active, Wi-Fi
        // otherwise.
        int other = cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        app.sendBroadcast(change(other, NetworkInfo.State.CONNECTED));
        // Idling the main looper delivers the broadcast to the receiver that MainActivity
        // registered.
        ShadowLooper.idleMainLooper();
        // the server holds a new login of Alice's, over the new connection
        assertTrue(ImLoginTest.waitFor(() -> {
            Object now = sessionOf.invoke(ImLoginTest.server, 10001L);
            // The wait ends only when the server holds a different session object for 10001 and
            // the app reports itself connected.
            return now != null && now != first && UICore.getQQ().isConnected();
        }));
    }
}
