/*
 * Shows a toast's view as its own window-manager window. show and showDelayed only post tasks to
 * the toast's handler: the show task calls addViewToWindow, and the delayed task removes the view
 * and clears the current toast. The toast's anchorView records the attached view; an add is
 * skipped when it already equals the toast's view, and removal nulls it.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.view.WindowManager;

class ToastWindow {
    final QqToast toast;
    WindowManager windowManager;
    Runnable showTask;
    Runnable hideTask;
    private final android.view.WindowManager.LayoutParams layoutParams;

    ToastWindow(QqToast qqtoast, Context context) {
        toast = qqtoast;
        showTask = new ToastShowRunnable(this);
        hideTask = new ToastHideRunnable(this);
        layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.height = -2;
        layoutParams.width = -2;
        layoutParams.flags = 152;
        layoutParams.format = -3;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = 2005;
        layoutParams.setTitle("Toast");
    }

    public void show() {
        toast.handler.post(showTask);
    }

    public void showDelayed(int delayMillis) {
        // Posts the hide task, so the view is removed after delayMillis.
        toast.handler.postDelayed(hideTask, delayMillis);
    }

    public void addViewToWindow() {
        if (toast.anchorView != toast.view) {
            removeViewFromWindow();
            toast.anchorView = toast.view;

            windowManager = (WindowManager) toast.context
                .getSystemService("window");

            int i = toast.getGravity();
            layoutParams.gravity = i;
            // Weight 1 lets the window take the extra space when all horizontal gravity bits are
            // set, and likewise below for vertical, e.g. gravity 0x77 sets both.
            if ((i & 7) == 7) {
                layoutParams.horizontalWeight = 1.0F;
            }
            if ((i & 0x70) == 112) {
                layoutParams.verticalWeight = 1.0F;
            }
            layoutParams.x = toast.getXOffset();
            layoutParams.y = toast.getYOffset();
            layoutParams.verticalMargin = toast.getVerticalMargin();
            layoutParams.horizontalMargin = toast.getHorizontalMargin();

            // A view that still has a parent is detached first, because addView fails for it.
            if (toast.anchorView.getParent() != null) {
                windowManager.removeView(toast.anchorView);
            }
            windowManager.addView(toast.anchorView, layoutParams);
        }
    }

    public void removeViewFromWindow() {
        if (toast.anchorView != null) {
            if (toast.anchorView.getParent() != null) {
                // Relies on the window manager fetched by the last add.
                windowManager.removeView(toast.anchorView);
            }
            toast.anchorView = null;
        }
    }
}
