/*
 * Callback told as each visible row is marked expanded or reset while dragging.
 */
package com.tencent.qq.widget;

import android.view.View;

public abstract interface MovableListView$BeforeItemExpansionListener {
    public abstract void onItemExpanded(View expandedItem);
    public abstract void onItemReset(View resetItem);
}
