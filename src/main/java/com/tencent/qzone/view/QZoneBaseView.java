package com.tencent.qzone.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

/**
 * A screen of the QZone tab. QZoneActivity shows one at a time with setContentView(getRootView())
 * and keeps the shown ones on its view stack; messages reach the current view through
 * handleMessage (refreshes and view switches, returning the title to show) and
 * handleOtherMessage (any other message of the activity handler).
 */
public abstract class QZoneBaseView {
    /** The activity handler: commands post their bundles to it. */
    protected Handler handler;
    protected Context context;
    /** The hosting activity, or null when the view was built with another context. */
    protected Activity activity;

    public QZoneBaseView(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /** The view to set as the activity content. */
    public abstract ViewGroup getRootView();

    /**
     * Handles a refresh or show message and returns the title to show, or null/"" to keep the
     * current one.
     */
    public abstract String handleMessage(Message msg);

    /**
     * Handles a key; returns true when the view consumed it.
     */
    public boolean handleAction(int action) {
        return false;
    }

    /**
     * Handles a message of the activity handler before the activity does; returns true when it
     * is consumed.
     */
    public boolean handleOtherMessage(Message msg) {
        return false;
    }

    /** True while the view is working and should not be left. */
    public boolean isBusy() {
        return false;
    }

    /** True when going back must stay on this view. */
    public boolean isCached() {
        return false;
    }

    /** Called when the view is taken off the stack or the activity ends. */
    public void load() {
    }

    /** Requests fresh data for what the view shows (the refresh menu item). */
    public void release() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onDestroy() {
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
