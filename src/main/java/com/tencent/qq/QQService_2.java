package com.tencent.qq;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.gqq2010.core.IQQService;
import com.tencent.gqq2010.core.im.QQ;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Service that toggles foreground state. It hands out one shared stub for the "android.qq.service"
 * action and a new binder for any other bind.
 */
public class QQService_2 extends Service {
    boolean foregroundFlag = false;
    private boolean autoStart = true;
    Vector notifications = new Vector();
    Vector connections = new Vector();

    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private Object[] startArgs = new Object[2];
    private Object[] stopArgs = new Object[1];
    private static final Class[] startForegroundSig = new Class[] { int.class,
            Notification.class };
    private static final Class[] stopForegroundSig = new Class[] { boolean.class };
    private IQQService.Stub binder = new QQServiceStub(this);

    /** Read by the AIDL stub: whether a login is running, the buddies and the recent contacts. */
    boolean running = false;
    Vector buddyList = new Vector();
    Vector recentList = new Vector();

    /** Binder handed to in-process clients; it gives them the service itself. */
    public static class QQServiceBinder extends Binder {
        private final QQService_2 service;

        public QQServiceBinder(QQService_2 service) {
            this.service = service;
        }

        public QQService_2 getService() {
            return service;
        }
    }

    /** Called by UICore when the bound service is handed to it. */
    public void onAttach() {
        resolveForegroundMethods();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Both methods are looked up by reflection. If either is missing, both are cleared, so they
     * are only ever used as a pair.
     */
    void resolveForegroundMethods()
    {
        try {
            startForegroundMethod = getClass().getMethod("startForeground",
                    startForegroundSig);
            stopForegroundMethod = getClass().getMethod("stopForeground",
                    stopForegroundSig);
        } catch (NoSuchMethodException e) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older APIs if it is not
     * available.
     */
    public void cancelNotification(NotificationManager notiManager, int id) {
        // Errors from invoke are swallowed. Cancelling the notice and setForeground(false) run
        // whether or not the reflective call worked.
        if (stopForegroundMethod != null) {
            stopArgs[0] = Boolean.TRUE;
            try {
                stopForegroundMethod.invoke(this, stopArgs);
            } catch (Exception e) {
            }

        }
        notiManager.cancel(id);
        // Let the system know we are no longer a foreground service.
        setForeground(false);
    }

    /**
     * This is a wrapper around the new startForeground method, using the older APIs if it is not available.
     */
    public void showNotification(NotificationManager notiManager, int id, Notification notification)
    {
        if (startForegroundMethod != null) {
            // The argument array is reused on every call, with the id boxed each time.
            startArgs[0] = Integer.valueOf(id);
            startArgs[1] = notification;
            try {
                startForegroundMethod.invoke(this, startArgs);
            } catch (Exception e) {
            }
        }
        // Let the system know we are a foreground service.
        setForeground(true);
        notiManager.notify(id, notification);
    }

    public void setForegroundFlag(boolean flag) {
        this.foregroundFlag = flag;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only this exact action gets the single stub instance; equals on the constant also
        // handles a null action.
        if ("android.qq.service".equals(intent.getAction()))
        {
            // The stub answers from the current account's buddy and recent lists.
            if (QQ.getUserData() != null) {
                buddyList = QQ.getUserData().getBuddies();
                recentList = QQ.getUserData().getRecentBuddies();
            }
            return binder;
        }
        // ONLY if intent action not equals "android.qq.service" will create
        // new QQServiceBinder object binding to this
        return new QQServiceBinder(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onLowMemory() {
        // Frees cached resources under memory pressure before the default handling.
        ResProvider.release();
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service once all clients have unbound.
        stopSelf() ;
        return super.onUnbind(intent);
    }

}
