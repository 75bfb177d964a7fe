package com.tencent.qq;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tencent.qq.utils.Tools;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A card mounted or removed: the manifest's SdcardBroadcastReceiver looks the card directory up again. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverSdcardTest {
    @After
    public void forget() {
        Tools.sdCardDir = null;
    }

    @Test
    public void mountAndUnmountLookTheCardUpAgain() {
        for (String action : new String[] {Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED}) {
            Tools.sdCardDir = new File("/card/before");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            // This machine has neither mount point, so the lookup falls back to /mnt/sdcard.
            assertEquals(action, new File("/mnt/sdcard"), Tools.sdCardDir);
        }
    }
}
