/*
 * Marks the current page in a row of indicator views: on every screen change all children are
 * enabled again, and only the one at the screen index is disabled, so the screen index must be a
 * valid child index.
 */
package com.tencent.qq.widget;

import android.widget.LinearLayout;

class EmoPageListener implements WorkSpaceView.OnScreenChangeListener {
    final EmoView emoView;
    final LinearLayout indicatorLayout;
    
    EmoPageListener( EmoView emoView, LinearLayout indicatorLayout ) {
        this.emoView = emoView;
        this.indicatorLayout = indicatorLayout;
    }
    
    @Override
    public void onScreenChange(int screen) {
        int count = this.indicatorLayout.getChildCount();
        for(int i = 0; i < count; i++)
            this.indicatorLayout.getChildAt(i).setEnabled(true);
        this.indicatorLayout.getChildAt(screen).setEnabled(false);
    }

}
