/*
 * Turns a fling with x velocity above 1000 during a drag into removal of the dragged item, then
 * notifies the remove listener with its original position and restores the children.
 */
package com.tencent.qq.widget;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

class MovableListFlingListener extends
    GestureDetector.SimpleOnGestureListener {
    final MovableListView view;

    MovableListFlingListener(MovableListView movablelistview) {
        view = movablelistview;
    }

    @Override
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1,
                           float f, float f1) {
        boolean flag = false;
        if (view.dragView != null) {
            flag = true;
            if (f > 1000F) {
                Rect rect = view.tempRect;
                view.dragView.getDrawingRect(rect);
                // Uses integer math on the drag view's rect, e.g. right 480 gives a threshold of
                // 320.
                if (motionevent1.getX() > rect.right * 2 / 3) {
                    view.removeDragView();
                    view.removeListener.onRemove(view.originalPosition);
                    view.restoreChildren(true);
                }
            }
        }
        // True whenever a drag view exists, so the fling is consumed even when nothing is removed.
        return flag;
    }
}
