package com.tencent.qq.widget;

import android.widget.LinearLayout;

/**
 * Keeps an ad page's dot row in step with its workspace: the shown screen's dot is the disabled
 * one.
 */
class PageIndicatorListener implements WorkSpaceView.OnScreenChangeListener {
    final ADView adView;
    final LinearLayout indicatorLayout;

    PageIndicatorListener(ADView adView, LinearLayout indicatorLayout) {
        this.adView = adView;
        this.indicatorLayout = indicatorLayout;
    }

    @Override
    public void onScreenChange(int screen) {
        int count = this.indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++)
            this.indicatorLayout.getChildAt(i).setEnabled(i != screen);
    }
}
