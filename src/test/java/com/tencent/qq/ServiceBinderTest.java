package com.tencent.qq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.gqq2010.core.IQQService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another app binds "android.qq.service" and asks about the running client and its buddies. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {
    @After
    public void removeAccount() throws Exception {
        new MainScreensTest().removeAccount();
    }

    @Test
    public void binderAnswersForABuddyInUserData() throws Exception {
        RestoreManagerTest.freshCore();
        RestoreManagerTest.addBuddy(10002L, "bob");
        QQService_2 service = Robolectric.buildService(QQService_2.class).create().get();
        service.setRunning(true);
        IQQService remote = IQQService.Stub.asInterface(service.onBind(new Intent("android.qq.service")));
        assertTrue(remote.isRunning());
        assertTrue(remote.isBuddy("10002"));
        assertFalse(remote.isBuddy("10003"));
        assertArrayEquals(new String[] {"10002", "bob"}, java.util.Arrays.copyOf(remote.getBuddyInfos(), 2));
    }
}
