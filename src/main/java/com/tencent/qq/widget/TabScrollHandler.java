/*
 * Animates a tab indicator toward the touched tab. Each message moves the indicator's rectangle by
 * one step and sends the message again until less than a step remains, then snaps the indicator to
 * the target and selects the view.
 */
package com.tencent.qq.widget;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

class TabScrollHandler extends Handler {
    final CustomedTabWidget tabWidget;
    
    TabScrollHandler( CustomedTabWidget tabWidget ) {
        this.tabWidget = tabWidget;
    }
    
    @Override
    public void handleMessage(Message msg) {
        this.tabWidget.invalidate();
        synchronized(this.tabWidget.scrollHandler) {
            Rect indicator = this.tabWidget.indicatorRect;
            indicator.left = (int)((float)indicator.left + this.tabWidget.scrollStep);
            Rect indicatorRight = this.tabWidget.indicatorRect;
            indicatorRight.right = (int)((float)indicatorRight.right + this.tabWidget.scrollStep);
        }
        // Works in both directions, because a negative step and a negative distance give a
        // positive ratio. Starting 100px away with a step of 30, the gap goes to 70, 40 and then
        // 10, and the snap follows.
        if( (this.tabWidget.hitRect.left - this.tabWidget.indicatorRect.left) / this.tabWidget.scrollStep >= 1.0F )
            this.sendEmptyMessage(0);
        else {
            this.tabWidget.indicatorRect.set( this.tabWidget.hitRect.left, 
                                              this.tabWidget.hitRect.top, 
                                              this.tabWidget.hitRect.right, 
                                              this.tabWidget.hitRect.bottom);
            this.tabWidget.selectedView.setSelected(true);
        }
    }

}
