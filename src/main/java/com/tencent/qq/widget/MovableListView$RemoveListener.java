/*
 * Callback for a row removed by sliding, given its original position.
 */
package com.tencent.qq.widget;

public abstract interface MovableListView$RemoveListener {
    public abstract void onRemove(int position);
}
