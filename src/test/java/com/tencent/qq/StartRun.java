package com.tencent.qq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import local.imserver.ImServer;
import local.pluginserver.PluginServer;
import local.qzoneserver.QZoneServer;
import local.skinserver.SkinServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program as the host would: the launcher activity from the manifest, then
 * each activity that it starts in turn, accepting the dialogs it shows with their
 * positive button. Prints each screen and its texts. Not a test of its own: AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = QQApplication.class) // the manifest's, not the tests'
public class StartRun {
    static final String LAUNCHER = "com.tencent.qq.SplashActivity";

    @Test
    public void start() throws Exception {
        startServers();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), Class.forName(LAUNCHER));
        for (int screens = 0; next != null && screens < 8; screens++) {
            startServices();
            Activity activity = launch(next);
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (activity.isFinishing() && next == null) {
                System.out.println("The program closed.");
            }
        }
    }

    /**
     * Starts the local IM, QZone, skin and plug-in server replacements and points the app's settings
     * at them; the start stops when they can't be started (the app would turn to its own addresses).
     */
    static void startServers() {
        try {
            ImServer im = new ImServer(0, "stubs/local/imserver/accounts.txt");
            im.start();
            System.setProperty("gqq.server", im.getUrl());
            System.out.println("IM server: " + im.getUrl());
            QZoneServer qz = new QZoneServer(0, new java.io.File("stubs/local/qzoneserver/qzone-data.txt"));
            qz.start();
            System.setProperty("qzone.server.url", qz.getUrl());
            System.setProperty("qzone.upload.url", qz.getUploadUrl());
            System.out.println("QZone server: " + qz.getUrl());
            SkinServer skins = new SkinServer(0, new java.io.File("stubs/local/skinserver/skins"));
            skins.start();
            System.setProperty("skin.server.url", skins.getUrl());
            PluginServer plugins = new PluginServer(0, new java.io.File("stubs/local/pluginserver/plugins.txt"));
            plugins.start();
            System.setProperty("plugin.server.url", plugins.getUrl());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Start stops: local servers not started: " + e, e);
        }
    }

    /**
     * What the host does for the program's services: it creates each one when it is first started
     * or bound (bindService with BIND_AUTO_CREATE), hands its binder to bindService, and runs the
     * start command of each startService.
     */
    static void startServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (servicesApp != app) {
            services.clear();
            started.clear();
            servicesApp = app;
            android.content.pm.ServiceInfo[] declared = app.getPackageManager().getPackageInfo(
                    app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services;
            for (int i = 0; declared != null && i < declared.length; i++) {
                try {
                    service(new Intent().setClassName(app, declared[i].name));
                } catch (ClassNotFoundException e) {
                    // declared, but not in the build
                }
            }
        }
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (started.add(intent.getComponent().getClassName())) {
                System.out.println("Service started: " + intent.getComponent().getClassName());
            }
            service(intent).onStartCommand(intent, 0, 1);
        }
    }

    static final java.util.Map<String, android.app.Service> services = new java.util.HashMap<String, android.app.Service>();
    static final java.util.Set<String> started = new java.util.HashSet<String>();
    static android.app.Application servicesApp;

    @SuppressWarnings("unchecked")
    private static android.app.Service service(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        android.app.Service service = services.get(name);
        if (service == null) {
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(name);
            service = Robolectric.buildService(cls, intent).create().get();
            services.put(name, service);
            Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        String login = System.getProperty("start.login");
        if (login != null && cls.getName().equals("com.tencent.qq.LoginActivity")) {
            System.clearProperty("start.login"); // typed once
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            startServices();
            typeLogin(activity, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            // A try begins behind the licence check, as the tests do (BehindKeyStep).
            new Thread(() -> {
                try {
                    System.out.println("GET_KEY passed: " + com.tencent.gqq2010.core.im.BehindKeyStep.pass());
                } catch (Exception e) {
                    System.out.println("GET_KEY not passed: " + e);
                }
            }).start();
        }
        // A login attempt runs in real time on the core's threads: the connection waits 10 s for a
        // first reply, the login session 60 ticks of 500 ms.
        int limit = cls.getName().equals("com.tencent.qq.LoginProcessActivity") ? 900 : 40;
        Dialog shown = null;
        for (int i = 0; i < limit; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(100); // the program's own threads run in real time
            startServices();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != shown) {
                shown = dialog;
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
                if (!(dialog instanceof AlertDialog)) break; // one of the program's own dialogs: left for the user
                View ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                if (ok != null) ok.performClick();
                ShadowLooper.idleMainLooper();
            }
            if (Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) break;
        }
        System.out.println("Screen: " + cls.getName() + " " + texts(activity.getWindow().getDecorView()));
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    /** Types the account and password into the login screen and presses its login button. */
    static void typeLogin(Activity login, String uin, String password) {
        android.content.res.Resources res = login.getResources();
        ((TextView) login.findViewById(res.getIdentifier("txtUserNum", "id", login.getPackageName()))).setText(uin);
        ((TextView) login.findViewById(res.getIdentifier("txtPwd", "id", login.getPackageName()))).setText(password);
        System.out.println("Login typed: " + uin);
        login.findViewById(res.getIdentifier("cmdLostPwd", "id", login.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean hidden = ((TextView) view).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
            out.add(hidden ? "********" : ((TextView) view).getText().toString());
        } else if (view instanceof android.widget.EditText && ((TextView) view).getHint() != null) {
            out.add("(" + ((TextView) view).getHint() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
