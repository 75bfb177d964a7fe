package com.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import local.imserver.ImServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The login screen as the start reaches it, its check of the input, and a login attempt. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ImServer server;
    private String setting;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
            ImLoginTest.restore("gqq.server", setting);
        }
    }

    /** The start with the consent given before: splash, its services, then the login screen. */
    static LoginActivity reachLogin() throws Exception {
        StartRun.startServices();
        RuntimeEnvironment.getApplication().getSharedPreferences("accept", 0).edit().putInt("isAccepted", 1).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = SplashActivityTest.nextScreen();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StartRun.startServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        StartRun.startServices();
        return login;
    }

    @Test
    public void showsAccountPasswordOptionsAndLoginButton() throws Exception {
        LoginActivity login = reachLogin();
        List<String> texts = StartRun.texts(login.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "(帐号)", "(密码)", "记住密码", "自动登录", "隐身登录", "静音", "接收群消息", "振动", "登录")));
    }

    /**
     * Two saved accounts, each removed through its row's options in the account drop-down:
     * Bob's without its messages, Alice's with them after her password.
     */
    @Test
    public void savedAccountsAreRemovedFromTheDropDown() throws Exception {
        try {
            ImLoginTest.loginToMain("10001", "alice123");
            ImLoginTest.stop();
            ImLoginTest.loginToMain("10002", "bob123");
            ImLoginTest.stop();
            LoginActivity login = reachLogin();
            TextView uin = (TextView) login.findViewById(R.id.txtUserNum);
            Dialog options = accountOptions(login, "10002");
            assertTrue(StartRun.texts(options.getWindow().getDecorView()).containsAll(
                    java.util.Arrays.asList("10002", "同时删除聊天记录", "删除", "取消")));
            options.findViewById(R.id.ok).performClick();
            assertEquals("[10001]", LoginActivity.accountUins.toString());
            assertEquals("10001", uin.getText().toString());

            options = accountOptions(login, "10001");
            options.findViewById(R.id.checkbox).performClick();
            options.findViewById(R.id.ok).performClick();
            Dialog password = ShadowDialog.getLatestDialog();
            ((TextView) password.findViewById(R.id.input)).setText("alice123");
            password.findViewById(R.id.ok4).performClick();
            assertTrue(LoginActivity.accountUins.isEmpty());
            assertEquals("", uin.getText().toString());
            reachLogin();
            assertTrue(LoginActivity.accountUins.isEmpty());
        } finally {
            ImLoginTest.stop();
        }
    }

    /** Opens the account drop-down and the options button of the row showing that account. */
    private static Dialog accountOptions(LoginActivity login, String account) {
        login.findViewById(R.id.imgExX).performClick();
        java.util.ArrayList<View> shown = new java.util.ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, account, View.FIND_VIEWS_WITH_TEXT);
        ((ViewGroup) shown.get(0).getParent()).getChildAt(2).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anEmptyAccountOrPasswordIsRefused() throws Exception {
        LoginActivity login = reachLogin();
        login.findViewById(R.id.cmdLostPwd).performClick();
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.txtUserNum)).setText("10001");
        ((TextView) login.findViewById(R.id.txtPwd)).setText("");
        login.findViewById(R.id.cmdLostPwd).performClick();
        assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /**
     * GET_KEY carries the licence code, which the code keeps hidden: it decrypts to "" here, so
     * no GET_KEY is built and the server never answers. The connection's wait for a first reply
     * (10 s) ends in read error 41, no other server is left, and the login screen's error dialog
     * shows QQError's text for it ("密码错误。客户端错误码=41", buttons 升级 and 取消).
     */
    @Test
    public void aLoginAttemptEndsInTheCodesError() throws Exception {
        server = new ImServer(0, ImServer.DEFAULT_DATA);
        server.start();
        setting = System.setProperty("gqq.server", server.getUrl());
        LoginActivity login = reachLogin();
        // The core is made once per process; an earlier test in this JVM may have made it before
        // the setting was there, so its server lists are read again.
        com.tencent.gqq2010.core.im.QQ.config.load();
        ((TextView) login.findViewById(R.id.txtUserNum)).setText("10001");
        ((TextView) login.findViewById(R.id.txtPwd)).setText("alice123");
        login.findViewById(R.id.cmdLostPwd).performClick();

        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginProcessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("uin"));
        Activity process = Robolectric.buildActivity(LoginProcessActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(StartRun.texts(process.getWindow().getDecorView()).contains("正在连接服务器..."));

        Dialog error = null;
        for (int i = 0; i < 300 && error == null; i++) {
            StartRun.sleep(100);
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) error = d;
        }
        assertNotNull("no error shown", error);
        List<String> texts = StartRun.texts(error.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("密码错误。客户端错误码=41"));
        assertFalse(UICore.getQQ().isConnected());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // its cancel button leads back to the login screen
        ((com.tencent.qq.widget.QqDialog) error).getNegativeButton().performClick();
        ShadowLooper.idleMainLooper();
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(process.isFinishing());
    }
}
