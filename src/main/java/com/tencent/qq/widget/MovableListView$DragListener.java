/*
 * Callback told of the drag target moving, with old and new positions.
 */
package com.tencent.qq.widget;

public abstract interface MovableListView$DragListener {
    public abstract void onPositionChanged(int oldPosition, int newPosition);
}
