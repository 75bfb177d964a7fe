/*
 * Binds QQService_2 in-process and talks to it through the IQQService stub, as another app would.
 * Once the fresh core has loaded buddy 10002, the binder must report the service as running and
 * know 10002 but not 10011 as a buddy. Buddy infos come back as a flat array in which each uin is
 * followed by its nickname.
 */
package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.gqq2010.core.IQQService;
import com.tencent.gqq2010.core.im.QQ;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another app binds "android.qq.service" and asks about the running client and its buddies. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {
    @After
    public void end() throws Exception {
        ImLoginTest.stop();
    }

    @Test
    public void binderAnswersForABuddyInUserData() throws Exception {
        RestoreManagerTest.freshCore();
        // The nickname arrives asynchronously, so the test waits for it before it asks the binder.
        assertTrue(ImLoginTest.waitFor(() -> "Bob".equals(QQ.findBuddy(10002).getNickname())));
        QQService_2 service = Robolectric.buildService(QQService_2.class).create().get();
        service.setRunning(true);
        IQQService remote = IQQService.Stub.asInterface(service.onBind(new Intent("android.qq.service")));
        assertTrue(remote.isRunning());
        assertTrue(remote.isBuddy("10002"));
        assertFalse(remote.isBuddy("10011"));
        java.util.List<String> infos = java.util.Arrays.asList(remote.getBuddyInfos());
        // The nickname is the entry just after the uin: "10002" at index i gives "Bob" at i + 1.
        assertEquals("Bob", infos.get(infos.indexOf("10002") + 1));
    }
}
