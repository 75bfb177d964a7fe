/*
 * A ListView whose rows can be reordered by dragging a handle and, in slide mode, removed by
 * dragging sideways. On a touch down over a row's handle, onInterceptTouchEvent snapshots the row
 * and startDrag floats that bitmap in its own window. From then on onTouchEvent moves the window,
 * maps the finger to a target with pointToDropPosition, and reshapes rows in
 * adjustChildrenForDrag: the original collapses and a double-height gap opens where it would land.
 * Near the top or bottom of the list it autoscrolls. On release the window is removed, the drop or
 * remove listener is told, and restoreChildren sets every row back to the snapshot's height.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

public class MovableListView extends ListView {
    /**
     * Platform touch slop, used at drag start to keep the scroll bounds clear of the touch point.
     */
    private final int touchSlop;

    View dragView;
    /**
     * 1 selects slide mode, which fades and removes rows dragged right; 0 lets
     * onInterceptTouchEvent create the fling detector.
     */
    private int dragMode = -1;
    /**
     * Adapter position the dragged row would land at, updated on each move.
     */
    private int dragPosition;
    /**
     * Distance from the row's top to the touch point, so the floating image keeps the same grip on
     * the row.
     */
    private int touchOffsetY;
    /**
     * Raw screen Y minus list-local Y at touch down; added to list coordinates to place the
     * floating window on screen.
     */
    private int rawOffsetY;
    /**
     * Adapter position of the dragged row, reported as the source on drop or remove.
     */
    int originalPosition;
    /**
     * List height captured at drag start; the scroll zones are thirds of it.
     */
    private int listHeight;
    /**
     * Touches above topScrollBound or below bottomScrollBound autoscroll the list during a drag.
     */
    private int topScrollBound;
    private int bottomScrollBound;
    /**
     * Y of the last drop-position update; moves of less than 3 pixels from it are ignored.
     */
    private int lastTouchY = -1000;
    private GestureDetector gestureDetector;
    private Bitmap dragBitmap;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;

    /** The handle used to drag the view. We have to keep track of this for (deeper) ViewGroup classes like RelativeLayout */
    private int handleId = 0;

    /**
     * Scratch rect shared by the hit tests, so its contents hold only right after being filled.
     */
    Rect tempRect = new Rect();
    /**
     * Snapshot height; every row is set to it while dragging and on restore.
     */
    private int dragHeight = 0;
    /**
     * Twice dragHeight, given to the gap row so the drop has room.
     */
    private int expandedItemHeight = 0;
    private int dragHalfHeight = 0;
    private Context context;
    private MovableListView$DragListener dragListener;
    private MovableListView$DropListener dropListener;
    MovableListView$RemoveListener removeListener;
    private MovableListView$BeforeDragListener beforeDragListener;
    private MovableListView$BeforeItemExpansionListener beforeItemExpansionListener;

    /**
     * Returns the adapter position of the visible row whose hit rect holds the point, or -1. Above
     * the list it probes one drag height lower and steps back a position: with dragHeight 50,
     * first visible 5 and y -10, y 40 hits position 5, so 4 is returned. A probe that hits
     * position 0 or nothing falls through to the normal scan.
     */
    private int findPositionAt(int x, int y) {

        if (y < 0) { //consider dragHeight above screen
            int result;
            if ((result = findPositionAt(x, y + dragHeight)) > 0) {
                return result - 1;
            }
        }

        int result = -1;
        Rect tmpRect = tempRect;
        // find the position being hovered on
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.getHitRect(tmpRect);
            if (tmpRect.contains(x, y)) {
                result = i + getFirstVisiblePosition();
                break;
            }
        }
        return result;
    }

    private void adjustChildrenForDrag() {
        // Child index of the gap row, one further down when dragging below the original: with
        // first visible 10, original 12 and dragPosition 15, child 6 (position 16) is expanded.
        int adjust2 = dragPosition - getFirstVisiblePosition();
        if (dragPosition > originalPosition) {
            adjust2++;
        }

        View original = getChildAt(originalPosition - getFirstVisiblePosition());

        int i = 0;
        while (true) {
            View child = getChildAt(i);

            if (child == null) {
                break;
            }

            int visibility = View.VISIBLE;
            int itemHeight = dragHeight;

            if (child.equals(original)) {
                if (dragPosition == originalPosition) {
                    // Still over its own spot: the row keeps its space but is hidden, so it reads
                    // as the gap.
                    visibility = View.INVISIBLE;
                } else {
                    visibility = View.VISIBLE;
                    // Moved away: the original shrinks to 1 pixel and the expanded row supplies
                    // the gap.
                    itemHeight = 1;
                }
            } else if (i == adjust2) {
                if (dragPosition < getCount() - 1) { //drag position falls within list boundaries
                    itemHeight = expandedItemHeight;
                }
            }

            ViewGroup.LayoutParams params = child.getLayoutParams();

            if (beforeItemExpansionListener != null) {
                int position = i + getFirstVisiblePosition();
                // Because && binds tighter than ||, a row also counts as expanded when it directly
                // follows the original and dragPosition is one away from it, e.g. original 3, row
                // 4, dragPosition 5.
                if (itemHeight == expandedItemHeight || position - 1 == originalPosition && Math.abs(dragPosition - position) < 2
                        && dragPosition != position) {
                    beforeItemExpansionListener.onItemExpanded(child);
                } else {
                    beforeItemExpansionListener.onItemReset(child);
                }
            }

            params.height = itemHeight;
            child.setLayoutParams(params);
            child.setVisibility(visibility);
            i++;
        }
    }

    /**
     * Creates the floating drag image for list reordering
     *
     * @param bitmap The bitmap to display during the drag
     * @param startY The touch position to start the drag
     */
    private void startDrag(Bitmap bitmap, int startY) {
        // Create floating bitmap
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0;
        // Screen Y of the row's top, so the image starts exactly over the row.
        dragLayoutParams.y = startY - touchOffsetY + rawOffsetY;

        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable or touchable, so touches keep reaching the list under the floating image.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        // Any earlier snapshot is recycled before the new one is taken over; removeDragView
        // recycles the held one at the end.
        if (dragBitmap != null) {
            dragBitmap.recycle();
        }
        dragBitmap = bitmap;
        dragHeight = dragBitmap.getHeight();
        dragHalfHeight = dragHeight / 2;
        // All later row heights and scroll math use these, so startDrag must run before
        // adjustChildrenForDrag.
        expandedItemHeight = dragHeight * 2;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(image, dragLayoutParams);
        dragView = image;
    }

    /**
     * Resets every child to dragHeight and visible. On reaching an index with no child it lays out
     * again, with flush first re-setting the adapter so rows are rebuilt, and goes on only if
     * layout produced a child there.
     */
    void restoreChildren(boolean flush) {
        int i = 0;

        do {
            View v = getChildAt(i);

            if (v != null) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = dragHeight;
                v.setLayoutParams(params);
                v.setVisibility(View.VISIBLE);
            } else {
                if (flush) { // Force children to be recreated where needed
                    int first = getFirstVisiblePosition();
                    // Captured before setAdapter so setSelectionFromTop can put the scroll
                    // position back.
                    int offset = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(first, offset);
                }

                layoutChildren();

                if ((v = getChildAt(i)) == null) {
                    break;
                }

                continue;
            }

            // Do next child
            i++;

        } while (true);
    }

    /**
     * Find the list position where the drop occurred.
     *
     * @param y The drop point in y coordinates
     * @return The drop position in this list
     */
    private int pointToDropPosition(int y) {
        int result;

        // Find the list position where the drop occurred.
        y = y - touchOffsetY - dragHalfHeight;
        result = findPositionAt(0, y);

        if (result >= 0) { // Item hovered
            // Hits at or above the original shift one later; above the list gives 0, and any other
            // miss stays -1 so the caller leaves dragPosition as it was.
            if (result <= originalPosition) {
                result++;
            }
        } else if (y < 0) { // Hover upwards from list top
            result = 0;
        }

        return result;
    }

    /**
     * Removes the floating window and recycles the snapshot; each step is skipped once its field
     * is null, so repeat calls do nothing.
     */
    final void removeDragView() {
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(dragView);
            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    private void updateDragView(int x, int y) {
        // The image fades once x passes half its width: width 400 and x 300 give (400 - 300) / 200
        // = 0.5; x 400 gives 0.
        if (dragMode == 1) { // Slide mode
            int width = dragView.getWidth();
            float alpha;
            if (x > width / 2) {
                alpha = ((float) (width - x)) / (width / 2);
            } else {
                alpha = 1.0f;
            }
            dragLayoutParams.alpha = alpha;
        }
        dragLayoutParams.y = y - touchOffsetY + rawOffsetY;
        windowManager.updateViewLayout(dragView, dragLayoutParams);
    }

    /**
     * Widens the scroll zones back to the thirds once the finger has left them: with listHeight
     * 900 and a drag begun at y 100, slop 16, the top bound stays 84 until y reaches 300, then
     * becomes 300. The bottom bound likewise becomes two thirds plus half a snapshot.
     */
    private void updateScrollBounds(int y) {
        if (y >= listHeight / 3) {
            topScrollBound = listHeight / 3;
        }
        if (y <= (listHeight * 2) / 3 + dragHalfHeight) {
            bottomScrollBound = (listHeight * 2) / 3 + dragHalfHeight;
        }
    }

    /**
     * Id of the handle looked up in each row; a touch counts only when its x is left of the
     * handle's drawing rect right edge.
     */
    public void setHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setBeforeDragListener(MovableListView$BeforeDragListener beforeDragListener) {
        this.beforeDragListener = beforeDragListener;
    }

    public void setBeforeItemExpansionListener(MovableListView$BeforeItemExpansionListener listener) {
        this.beforeItemExpansionListener = listener;
    }

    public void setDropListener(MovableListView$DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Starts a drag on ACTION_DOWN over a row's handle and returns true to take the gesture, so
     * later events reach onTouchEvent; everything else gets ListView's handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The fling detector is built lazily, once a remove listener exists and dragMode is 0.
        if (removeListener != null && gestureDetector == null) {
            if (dragMode == 0) {
                gestureDetector = new GestureDetector(getContext(), new MovableListFlingListener(this));
            }
        }

        if (dragListener == null && dropListener == null) {
            return super.onInterceptTouchEvent(event);
        }

        final int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            final int itemnum = pointToPosition(x, y);
            if (itemnum == AdapterView.INVALID_POSITION) {
                break;
            }

            // Rows must be ViewGroups for the cast and the handle lookup.
            final ViewGroup item = (ViewGroup) getChildAt(itemnum - getFirstVisiblePosition());
            touchOffsetY = y - item.getTop();
            rawOffsetY = (int)event.getRawY() - y;
            lastTouchY = y;

            final View dragHandle = item.findViewById(handleId);

            final Rect tmpRect = tempRect;
            if (dragHandle != null) {
                dragHandle.getDrawingRect(tmpRect);

                // The drawing rect is in the handle's own coordinates, so list x is compared
                // against the handle's width.
                if (x < tmpRect.right) { // Touch was made on dragHandle
                    if (beforeDragListener != null && !beforeDragListener.canDrag(item)) {
                        break;
                    }
                    item.setDrawingCacheEnabled(true);
                    startDrag(Bitmap.createBitmap(item.getDrawingCache()), y);
                    dragPosition = itemnum;
                    originalPosition = dragPosition;
                    listHeight = getHeight();
                    int touchSlop = this.touchSlop;
                    // Bounds start at least touchSlop from the touch, so a drag begun inside a
                    // zone does not scroll at once: listHeight 900, y 100, slop 16 give top 84 and
                    // bottom 600.
                    topScrollBound = Math.min(y - touchSlop, listHeight / 3);
                    bottomScrollBound = Math.max(y + touchSlop, (listHeight * 2) / 3);
                    return true;
                }

                // Touch missed the handle: clear any leftover image and fall back to ListView.
                removeDragView();
            }

        default:
            break;

        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * While an image is floating and a drag or drop listener is set, consumes every event: moves
     * update the image, target, row shapes and autoscroll, and release ends the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        if (dragListener != null || dropListener != null) {
            if (dragView != null) {
                final int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_UP:
                    // $FALL-THROUGH$

                case MotionEvent.ACTION_CANCEL:
                    Rect tmpRect = tempRect;
                    // Width is read before removeDragView clears dragView.
                    dragView.getDrawingRect(tmpRect);

                    removeDragView();

                    // Slide mode: releasing past three quarters of the image width removes the
                    // row, beyond x 300 for a 400-pixel image, and rows are rebuilt from the
                    // adapter.
                    if (dragMode == 1 && event.getX() > 3 * tmpRect.right / 4) {
                        if (removeListener != null) {
                            removeListener.onRemove(originalPosition);
                        }
                        restoreChildren(true);
                    } else {
                        // A drop is reported only for a target inside the adapter's range.
                        if (dropListener != null && dragPosition >= 0 && dragPosition < getCount()) {
                            dropListener.onDrop(originalPosition, dragPosition);
                        }
                        restoreChildren(false);
                    }

                    break;

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    updateDragView(x, y);
                    if (action == MotionEvent.ACTION_DOWN || Math.abs(lastTouchY - y) >= 3) { // Only do stuff if moved enough
                        lastTouchY = y;
                        final int position = pointToDropPosition(y);
                        if (position >= 0) {
                            // The drag listener hears of every change, and of ACTION_DOWN even
                            // when nothing changed.
                            if (action == MotionEvent.ACTION_DOWN || position != dragPosition) {
                                if (dragListener != null) {
                                    dragListener.onPositionChanged(dragPosition, position);
                                }
                            }

                            dragPosition = position;
                            adjustChildrenForDrag();
                            updateScrollBounds(y);

                            int topBound, scrollSpeed = 0;
                            // Below the bottom bound, speed is 16 in the lower half of the
                            // remaining zone, else 4: listHeight 900, bound 600, y 700 scrolls 4,
                            // y 800 scrolls 16. Above the top bound, -16 under half the bound,
                            // else -4.
                            if (y > bottomScrollBound) {
                                if (y > (listHeight + bottomScrollBound) / 2) {
                                    scrollSpeed = 16;
                                } else {
                                    scrollSpeed = 4;
                                }
                            } else if (y < topScrollBound) {
                                if (y < topScrollBound / 2) {
                                    scrollSpeed = -16;
                                } else {
                                    scrollSpeed = -4;
                                }
                            }

                            if (scrollSpeed != 0) {
                                // Scrolls by placing the mid-height row scrollSpeed pixels higher;
                                // if mid-height falls between rows, probes one divider plus one
                                // row lower.
                                topBound = pointToPosition(0, listHeight / 2);
                                if (topBound == AdapterView.INVALID_POSITION) {
                                    topBound = pointToPosition(0, listHeight / 2
                                            + getDividerHeight() + dragHeight);
                                }

                                final View child = getChildAt(topBound - getFirstVisiblePosition());
                                if (child != null) {
                                    setSelectionFromTop(topBound, child.getTop() - scrollSpeed);
                                }
                            }
                        }
                    }

                    break;

                default:
                    break;
                }
                // Consumed so ListView does not scroll or select during the drag.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public MovableListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
    }
}
