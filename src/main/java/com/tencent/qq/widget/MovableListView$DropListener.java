/*
 * Callback for a finished drag, given the start and drop positions.
 */
package com.tencent.qq.widget;

public abstract interface MovableListView$DropListener {
    public abstract void onDrop(int fromPosition, int toPosition);
}
