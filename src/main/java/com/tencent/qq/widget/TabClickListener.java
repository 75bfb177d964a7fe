/*
 * Forwards a tab click to the tab widget after click feedback, passing the clicked view and the
 * widget's current selection to selectView.
 */
package com.tencent.qq.widget;

import android.view.View;

import com.tencent.qq.UICore;

class TabClickListener implements View.OnClickListener {
    final CustomedTabWidget tabWidget;
    
    TabClickListener( CustomedTabWidget tabWidget ) {
        this.tabWidget = tabWidget;
    }
    
    @Override
    public void onClick(View v) {
    	UICore.vibrateOnClick(v);
        this.tabWidget.selectView(v, this.tabWidget.selectedView);
    }

}
