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
public class StartRun {
    static final String LAUNCHER = "com.tencent.qq.SplashActivity";

    @Test
    public void start() throws Exception {
        Class<?> launcher;
        try {
            launcher = Class.forName(LAUNCHER);
        } catch (ClassNotFoundException e) {
            System.out.println("Start stops: " + LAUNCHER + " is not in the build yet (README: files out of the build).");
            return;
        }
        startServers();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), launcher);
        for (int screens = 0; next != null && screens < 8; screens++) {
            Activity activity = launch(next);
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (activity.isFinishing() && next == null) {
                System.out.println("The program closed.");
            }
        }
    }

    /** Starts the local IM and QZone server replacements and points the app's settings at them. */
    static void startServers() {
        try {
            Object im = Class.forName("local.imserver.ImServer").getConstructor(int.class, String.class)
                    .newInstance(0, "stubs/local/imserver/accounts.txt");
            im.getClass().getMethod("start").invoke(im);
            System.setProperty("gqq.server", (String) im.getClass().getMethod("getUrl").invoke(im));
            System.out.println("IM server: " + System.getProperty("gqq.server"));
        } catch (ReflectiveOperationException e) {
            System.out.println("IM server not started: " + e);
        }
        try {
            Object qz = Class.forName("local.qzoneserver.QZoneServer").getConstructor(int.class, java.io.File.class)
                    .newInstance(0, new java.io.File("stubs/local/qzoneserver/qzone-data.txt"));
            qz.getClass().getMethod("start").invoke(qz);
            System.setProperty("qzone.server.url", (String) qz.getClass().getMethod("getUrl").invoke(qz));
            System.setProperty("qzone.upload.url", (String) qz.getClass().getMethod("getUploadUrl").invoke(qz));
            System.out.println("QZone server: " + System.getProperty("qzone.server.url"));
        } catch (ReflectiveOperationException e) {
            System.out.println("QZone server not started: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(100); // the program's own threads run in real time
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
                if (dialog instanceof AlertDialog) {
                    View ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    if (ok != null) ok.performClick();
                }
                ShadowLooper.idleMainLooper();
            }
            if (Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) break;
        }
        System.out.println("Screen: " + cls.getName() + " " + texts(activity.getWindow().getDecorView()));
        return activity;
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
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
