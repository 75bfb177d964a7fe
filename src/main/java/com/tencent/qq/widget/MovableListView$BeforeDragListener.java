/*
 * Callback asked before a row drag starts; returning false cancels it.
 */
package com.tencent.qq.widget;

import android.view.View;

public abstract interface MovableListView$BeforeDragListener {
    public abstract boolean canDrag(View view);
}
