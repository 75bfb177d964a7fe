/*
 * Shows an adapter's items as a horizontal, wrap-around strip of square views that the user drags
 * or flings and that then snaps to an item edge. onMeasure sizes the strip and saves the specs
 * used to measure children later. Each layout drops every child, refills rightwards from
 * firstIndex and selects the child at targetIndex. Touches go through a GestureDetector, and
 * onScroll moves content through scrollBy, which shifts children, drops those past one edge and
 * refills the other. listener is called without null checks, so setCallback must come before
 * layout and touch.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;

import com.tencent.qq.UICore;

public class ChatHeaderGallery extends ViewGroup implements GestureDetector.OnGestureListener {

    private static final String simpleName = ChatHeaderGallery.class.getSimpleName();

    Adapter adapter;
    /**
     * Adapter position of child 0; child i shows (firstIndex + i) % itemCount.
     */
    int firstIndex;
    int itemCount;
    int anchorPosition;
    /**
     * selectedIndex and targetIndex are child indices, not adapter positions; getSelectedPosition
     * converts with firstIndex.
     */
    int selectedIndex;
    int targetIndex;
    int lastCount;
    private View selectedView;
    boolean inLayout;
    boolean canScroll;
    boolean allowScroll;
    int widthMeasureSpec;
    int heightMeasureSpec;
    boolean scrollRequested;
    boolean needsSelectionUpdate;
    int downIndex;
    /**
     * Set by onDown and cleared by onScroll, so only the first scroll after a press posts
     * scrollRunnable.
     */
    private boolean pressDown;
    int spacing;
    private View pressedChild;
    int flingDuration;
    private Rect hitRect;
    int maxRows;
    boolean selectionChanged;
    int gravity;
    GalleryViewRecycler recycler;
    boolean hasPendingSelection;
    private int pendingSkip;
    private GalleryFlingRunner flinger;
    private Runnable scrollRunnable;
    ChatHeaderPanelListener listener;
    private DataSetObserver dataObserver;
    ChatHeaderGallery$LayoutParams defaultParams;
    private GestureDetector gestureDetector;
    private boolean flinging;
    private boolean scrolling;
    private float density;
    /**
     * Direction of the last scroll step over 3 px; true means content moved left, and snapToItem
     * snaps that way.
     */
    private boolean scrollingForward;

    public ChatHeaderGallery(Context context) {
        super(context);
        firstIndex = 0;
        anchorPosition = 0;
        selectedIndex = 0;
        targetIndex = 0;
        inLayout = false;
        canScroll = false;
        allowScroll = true;
        spacing = 0;
        flingDuration = 400;
        maxRows = 6;
        recycler = new GalleryViewRecycler(this);
        pendingSkip = 0;
        flinger = new GalleryFlingRunner(this);
        scrollRunnable = new GalleryResetTask(this);
        listener = null;
        // Shared instance returned by generateDefaultLayoutParams; -2 is WRAP_CONTENT.
        defaultParams = new ChatHeaderGallery$LayoutParams(-2, -2);
        scrollRequested = false;
        flinging = false;
        scrolling = false;
        density = 1.0F;
        scrollingForward = true;
        init(context);
    }

    public ChatHeaderGallery(Context context, AttributeSet attributeset) {
        this(context, attributeset, 0);
    }

    /**
     * Repeats the one-argument constructor's defaults; keep both in step when changing one.
     */
    public ChatHeaderGallery(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        firstIndex = 0;
        anchorPosition = 0;
        selectedIndex = 0;
        targetIndex = 0;
        inLayout = false;
        canScroll = false;
        allowScroll = true;
        spacing = 0;
        flingDuration = 400;
        maxRows = 6;
        recycler = new GalleryViewRecycler(this);
        pendingSkip = 0;
        flinger = new GalleryFlingRunner(this);
        scrollRunnable = new GalleryResetTask(this);
        listener = null;
        defaultParams = new ChatHeaderGallery$LayoutParams(-2, -2);
        scrollRequested = false;
        flinging = false;
        scrolling = false;
        density = 1.0F;
        scrollingForward = true;
        init(context);
    }

    /**
     * Places the item at the given adapter position with one edge at top, which is an x
     * coordinate, and returns the opposite edge. A view cached in recycler is reused; otherwise
     * the adapter builds one, which gets square params and is cached.
     */
    private int fillItem(boolean forward, int position, int top) {
        int h = spacing;
        WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
        Display dis = windowManager.getDefaultDisplay();
        // Items are square; portrait screens get slightly larger items.
        if(dis.getHeight() > dis.getWidth()) {
            // For example, density 2.0 gives (int)(84 + 0.5) = 84 px.
            h = (int)(42F * density + 0.5F);
        } else {
            h = (int)(38F * density + 0.5F);
        }
        View view = recycler.getViewAt(position);
        if(view == null) {
            view = adapter.getView(position, null, this);
            view.setLayoutParams(new ChatHeaderGallery$LayoutParams(h, h));
            recycler.putView(position, view);
        }
        return addAndLayoutView(forward, view, top);
    }

    private int computeChildTop(View view, boolean useCurrentSize) {
        int outerHeight = useCurrentSize ? getMeasuredHeight() : getHeight();
        int childHeight = useCurrentSize ? view.getMeasuredHeight() : view.getHeight();
        // 80 = bottom, 16 = center vertical, 48 = top
        switch(gravity) {
        case 80:
            childHeight = outerHeight - getPaddingBottom() - childHeight;
            break;
        case 16:
            // Example: height 100, padding 10 at top and bottom and a 60 px child give (100 - 10 -
            // 10 - 60) / 2 + 10 = 20.
            childHeight = ((outerHeight - getPaddingBottom()) - getPaddingTop() - childHeight) / 2 + getPaddingTop();
            break;
        case 48:
            childHeight = getPaddingTop();
            break;
        default:
            // Any other value, including an unset gravity of 0, puts the child at y 0.
            childHeight = 0;
        }
        return childHeight;
    }

    /**
     * Forward appends the view with its left edge at top; backward inserts it first with its right
     * edge at top. Returns the far edge, where the next item on that side starts once spacing is
     * added.
     */
    private int addAndLayoutView(boolean forward, View view, int top) {
        ChatHeaderGallery$LayoutParams lp = (ChatHeaderGallery$LayoutParams)view.getLayoutParams();
        if(lp == null) {
            lp = (ChatHeaderGallery$LayoutParams)generateDefaultLayoutParams();
        }
        addViewInLayout(view, forward ? -1 : 0, lp);
        view.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft()+getPaddingRight(),
                lp.width),
                getChildMeasureSpec(heightMeasureSpec, getPaddingTop()+getPaddingBottom(),
                        lp.height));
        int childTop = computeChildTop(view, true);
        int childBottom = childTop + view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        int left;
        int right;
        if(forward) {
            left = top;
            right = left + width;
        } else {
            right = top;
            left = right - width;
        }
        view.layout(left, childTop, right, childBottom);
        if(forward) {
            top = right;
        } else {
            top = left;
        }
        return top;
    }

    /**
     * Drops children lying wholly outside the padded area on the trailing side and returns how
     * many went. Leftwards removes a run from the start and advances firstIndex by that count,
     * wrapping; otherwise it removes a run from the end, e.g. five children with the last two past
     * the right edge remove indices 3 and 4.
     */
    private int removeOffscreenViews(boolean leftwards) {
        int skip = 0;
        int count = getChildCount();
        int first = 0;
        if (!leftwards) {
            int startLimit = getWidth() - getPaddingRight();
            for (int i = count - 1; i >= 0; --i) {
                View child = getChildAt(i);
                if (child.getLeft() > startLimit) {
                    ++skip;
                    first = i;
                } else {
                    break;
                }
            }
        } else {
            int startLimit = getPaddingLeft();
            for (int i = 0; i < count; ++i) {
                View child = getChildAt(i);
                if (child.getRight() < startLimit) {
                    ++skip;
                } else {
                    break;
                }
            }
        }
        removeViewsInLayout(first, skip);
        if (leftwards) {
            firstIndex = (firstIndex + skip) % itemCount;
        }

        return skip;
    }

    /**
     * Keeps the selection on the same child after indices shift. Leftwards, itemsMoved children
     * left the start, so the index drops; otherwise it rises by the same count. Clamping at either
     * end sets needsSelectionUpdate so onSelectionUpdate reselects.
     */
    private void updateSelection(boolean forward, int itemsMoved) {
        if (forward) {
            selectedIndex -= itemsMoved;
            if (selectedIndex < 0) {
                selectedIndex = 0;
                needsSelectionUpdate = true;
            }
        } else {
            int maxCount = getChildCount();
            selectedIndex += itemsMoved;
            if (selectedIndex >= maxCount) {
                selectedIndex = maxCount - 1;
                needsSelectionUpdate = true;
            }
        }
        targetIndex = selectedIndex;
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, this);
        setFocusable(true);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
    }

    private void offsetChildren(int offset) {
        int count = getChildCount();
        for (int i = count - 1; i >= 0; --i) {
            getChildAt(i).offsetLeftAndRight(offset);
        }
    }

    private void resetViews() {
        removeAllViews();
        selectedIndex = firstIndex = 0;
    }

    /**
     * Appends items after the last child, from the adapter position that follows it, until the
     * right padding edge. The local itemCount holds first the child count and then the x of the
     * next item, while this.itemCount is the adapter count.
     */
    private void fillRight() {
        int startAt = firstIndex;
        int rightEdge = getWidth() - getPaddingRight();
        int itemCount = getChildCount();
        int position = (startAt + itemCount) % this.itemCount;
        itemCount = (itemCount == 0) ? getPaddingLeft() : getChildAt(getChildCount() - 1).getRight() + spacing;
        while (itemCount < rightEdge) {
            itemCount = fillItem(true, position, itemCount) + spacing;
            if (++position > this.itemCount - 1) {
                position = 0;
            }
            // Stopping when position comes back to startAt keeps a short adapter from repeating
            // items in the strip.
            if (position == startAt) {
                break;  // Every item has been placed once.
            }
        }
    }

    /**
     * Mirrors fillRight: prepends items before child 0, from the position before firstIndex, until
     * x passes the left padding edge, moving firstIndex to each one. stopAt is the position after
     * the last child, so a full circle stops before duplicates. With no children, filling starts
     * at the right padding edge.
     */
    private void fillLeft() {

        int leftEdge = getPaddingLeft();
        int startAt = getChildCount();
        int stopAt = (firstIndex + startAt) % this.itemCount;
        int i = (firstIndex + this.itemCount - 1) % this.itemCount;
        startAt = (startAt == 0) ? getWidth() - getPaddingRight() : getChildAt(0).getLeft() - spacing;
        for (; startAt > leftEdge;) {
            startAt = fillItem(false, i, startAt) - spacing;
            firstIndex = i;
            if (--i < 0) {
                i = this.itemCount - 1;
            }
            if (i == stopAt) {
                break;  // Every item has been placed once.
            }
        }
    }

    /**
     * Counts slots of child 0's width plus spacing, including a partly visible one. Example: 300
     * px available, width 84, spacing 10: 300, 206 and 112 exceed 84, leaving 18, which adds a
     * fourth slot. Needs at least one child.
     */
    private int calcVisibleCount() {
        int itemWidth = getChildAt(0).getWidth();
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int result = 0;
        while (availableWidth > itemWidth) {
            result++;
            availableWidth -= (itemWidth + spacing);
        }
        result = availableWidth > 0 ? result + 1 : result;
        return result;
    }

    private void updateScrollable() {
        int maxVisibleCount = calcVisibleCount();
        if (itemCount <= maxVisibleCount) {
            canScroll = false;
        } else {
            canScroll = allowScroll;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Sizes the strip to its widest and tallest adapter item, capped at 200 by 66 px, plus
     * padding, resolved against the parent specs. Every item is created anew through the adapter
     * here, without the recycler.
     */
    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        if (adapter == null || adapter.getCount() == 0) {
            super.onMeasure(wSpec, hSpec);
        } else {
            View child = adapter.getView(0, null, this);
            int maxHeight = 0;
            int maxWidth = 0;
            int minHeight = 0;
            int minWidth = 0;
            minHeight = Math.max(0, getSuggestedMinimumHeight());
            minWidth = Math.max(0, getSuggestedMinimumWidth());
            ChatHeaderGallery$LayoutParams lp = child != null ? (ChatHeaderGallery$LayoutParams)child.getLayoutParams() : null;
            if (lp == null) {
                lp = (ChatHeaderGallery$LayoutParams) generateDefaultLayoutParams();
            }
            // Specs come from item 0's params, or the shared default, and are applied to all
            // items.
            int childHeightSpec = getChildMeasureSpec(hSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            int childWidthSpec = getChildMeasureSpec(wSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            for (int idx = 0; idx < adapter.getCount(); ++idx) {
                child = adapter.getView(idx, null, this);
                child.measure(childWidthSpec, childHeightSpec);
                if (getItemWidth(child) >= maxWidth) {
                    maxWidth = getItemWidth(child);
                }
                if (getItemHeight(child) >= maxHeight) {
                    maxHeight = getItemHeight(child);
                }
            }
            maxWidth = maxWidth > 200 ? 200 : maxWidth;
            maxHeight = maxHeight > 66 ? 66 : maxHeight;
            int measuredHeight = maxHeight + getPaddingTop() + getPaddingBottom();
            int measuredWidth = maxWidth + getPaddingLeft() + getPaddingRight();
            int resolvedHeight = resolveSize(measuredHeight, hSpec);
            setMeasuredDimension(resolveSize(measuredWidth, wSpec), resolvedHeight);
            // Saved only on the non-empty path; with no items the earlier specs stay.
            heightMeasureSpec = hSpec;
            widthMeasureSpec = wSpec;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return defaultParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        inLayout = true;
        layoutChildren();
        inLayout = false;
    }

    /**
     * Rebuilds the strip from scratch: clears the recycler and all children, then fills rightwards
     * from firstIndex. If no child exists at targetIndex, selectCurrent changes no view state and
     * only notifies the listener. The empty case skips selectCurrent, so onPanelShown is not
     * called.
     */
    void layoutChildren() {
        itemCount = adapter.getCount();
        recycler.clearViews();
        removeAllViewsInLayout();
        if (itemCount == 0) {
            canScroll = false;
            invalidate();
            return;
        }
        int left = getLeft() + getPaddingLeft();
        fillRight();
        updateScrollable();
        selectCurrent();
        invalidate();
        selectionChanged = false;
        needsSelectionUpdate = false;

    }

    /**
     * Acts only when scrolling is enabled: unless already flinging, drops any pending
     * scrollRunnable and marks the scroll as requested; then tells the listener the panel is
     * hidden and gives the fling runner the negated horizontal velocity.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (canScroll) {
            if (!flinging)
            {
                removeCallbacks(scrollRunnable);
                if (!scrollRequested)
                {
                    scrollRequested = true;
                }
            }
            listener.onPanelHidden();
            flinger.fling((int)(-velocityX));
        }

        return true;
    }

    /**
     * Turns an adapter position into a child index relative to firstIndex; past the last of
     * visibleCount slots, it goes in the last slot and firstIndex moves to match. Example: 10
     * items, firstIndex 2, position 9, 4 slots: (9 + 10 - 2) % 10 = 7 > 3, so targetIndex 3 and
     * firstIndex (9 - 3 + 10) % 10 = 6. Nothing is laid out here.
     */
    public void setSelectionPosition(int selectedPosition, boolean anim, int visibleCount) {

        targetIndex = (selectedPosition + itemCount) - firstIndex;
        targetIndex = targetIndex % itemCount;
        if (targetIndex > visibleCount - 1)
        {
            targetIndex = visibleCount - 1;
            firstIndex = (selectedPosition - targetIndex + itemCount) % itemCount;
        }
    }

    /**
     * Moves pressed, selected and focusable state from the old selected view to the child at
     * targetIndex, requesting focus for it if the gallery holds focus.
     */
    private void selectCurrent() {
        View newSelection = getChildAt(targetIndex);
        View oldSelection = selectedView;
        selectedIndex = targetIndex;
        if (newSelection != null) {
            if(oldSelection != null) {
                oldSelection.setPressed(false);
                oldSelection.setSelected(false);
                oldSelection.setFocusable(false);
            }
            selectedView = newSelection;
            newSelection.setPressed(true);
            newSelection.setFocusable(true);
            newSelection.setSelected(true);
            if(hasFocus()) {
                newSelection.requestFocus();
            }
        }
        listener.onPanelShown();
    }

    /**
     * Unhooks the old adapter's observer and removes all children before switching, then refreshes
     * itemCount and requests a layout.
     */
    public void setAdapter(Adapter adapter) {
        if(this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
            resetViews();
        }
        this.adapter = adapter;
        if(this.adapter != null) {
            itemCount = this.adapter.getCount();
            dataObserver = new GalleryDataObserver(this);
            this.adapter.registerDataSetObserver(dataObserver);
        }
        requestLayout();
    }

    private void clearPressed()
    {
        int i = getChildCount() - 1;
        do
        {
            if (i < 0)
            {
                setPressed(false);
                return;
            }
            getChildAt(i).setPressed(false);
            i--;
        } while (true);
    }

    public void setCallback(ChatHeaderPanelListener callback) {
        listener = callback;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Returns the child index, not the adapter position, whose hit rect holds the point, or -1.
     * Scanning from the last child lets the later-drawn child win where two overlap; the Rect is
     * reused across calls.
     */
    public int pointToPosition(int x, int y) {
        Rect frame = hitRect;
        if (frame == null) {
            hitRect = new Rect();
            frame = hitRect;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    int getItemHeight(View convertView) {
        return convertView.getMeasuredHeight();
    }

    int getItemWidth(View convertView) {
        return convertView.getMeasuredWidth();
    }

    void onTouchCancel() {
        finishScroll();
    }

    /**
     * Snaps only once the fling scroller is idle; pressed state is cleared either way.
     */
    void finishScroll()
    {
        if (flinger.scroller.isFinished())
            snapToItem();
        clearPressed();
    }

    /**
     * Moves content by distance pixels, negative meaning left, removes children gone on the
     * trailing side, refills the leading side and keeps the selection on its child. Steps of 3 px
     * or less leave scrollingForward as it was, so small jitter does not flip the snap direction.
     */
    void scrollBy(int distance)
    {
        if (getChildCount() == 0)
        {
            return;
        } else
        {
            boolean leftwards = distance < 0;
            if (distance != 0 && Math.abs(distance) > 3)
                scrollingForward = leftwards;
            offsetChildren(distance);
            int itemsMoved = removeOffscreenViews(leftwards);
            if (leftwards)
                fillRight();
            else
                fillLeft();
            updateSelection(leftwards, itemsMoved);
            invalidate();
            // scrolling is true from the moment snapToItem starts a snap scroll until a later
            // snapToItem finds nothing to move.
            listener.onSelectionChanged(scrolling, distance);
            return;
        }
    }

    /**
     * When the target differs from the selection, reports the left x of both children, then
     * applies any pending selection. selectedView is re-read because scrolling may have put
     * another view at selectedIndex.
     */
    final void onSelectionUpdate()
    {
        boolean log = false;
        if (!(targetIndex == selectedIndex))
        {
            needsSelectionUpdate = true;
            log = true;
        }
        if (log) {
            int left = getChildAt(selectedIndex).getLeft();
            int right = getChildAt(targetIndex).getLeft();
            listener.onTalkSelectChanged(left, right);
        }
        if (needsSelectionUpdate) {
            selectCurrent();
            needsSelectionUpdate = false;
        }
        selectedView = getChildAt(selectedIndex);
    }

    /**
     * Aligns a child edge with the padding on the side scrolling headed. Forward: child 0 at or
     * right of the left padding is pulled back to it, else child 1 is brought there; padding 0
     * with child 1 at x 64 gives -64. Backward does the same at the right edge with the last or
     * second-to-last child, so both branches need two children.
     */
    final void snapToItem()
    {
        if (getChildCount() == 0 || selectedView == null)
            return;
        int startLimit = getPaddingLeft();
        int endLimit = getWidth() - getPaddingRight();
        int distToSnap = 0;
        View firstChild = getChildAt(0);
        if (scrollingForward)
        {
            distToSnap = getChildAt(0).getLeft() >= startLimit ? -(firstChild.getLeft() - startLimit) : (startLimit - getChildAt(1).getLeft());
            scrolling = true;
        } else
        {
            distToSnap = getChildAt(getChildCount() - 1).getRight() > endLimit ? endLimit - getChildAt(getChildCount() - 2).getRight() : endLimit - getChildAt(getChildCount() - 1).getRight();
            scrolling = true;
        }
        // With no scrolling or no distance the selection is applied now; otherwise the distance
        // goes to the fling runner and onSelectionUpdate is not called here.
        if(canScroll && distToSnap != 0) {
            flinger.startScroll(distToSnap);
        } else {
            onSelectionUpdate();
            scrolling = false;
        }
    }

    /**
     * Wrapped adapter position of the selection; with itemCount 0 the modulo throws
     * ArithmeticException.
     */
    public int getSelectedPosition()
    {
        int unwrapped = firstIndex + selectedIndex;
        int result = unwrapped % itemCount;
        return result;
    }

    public int getFirstPosition() {
        return firstIndex;
    }

    /**
     * Stops any fling, presses the child under the finger and makes it the selection target.
     */
    @Override
    public boolean onDown(MotionEvent motionevent) {
        flinger.stopScroll(false);
        downIndex = pointToPosition((int)motionevent.getX(), (int)motionevent.getY());
        if (downIndex >= 0) {
            pressedChild = getChildAt(downIndex);
            pressedChild.setPressed(true);
        }
        if(downIndex >= 0) {
            targetIndex = downIndex;
        }
        pressDown = true;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionevent) {
    }

    @Override
    public void onShowPress(MotionEvent motionevent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionevent) {
        return false;
    }

    /**
     * GestureDetector gives distanceX as previous minus current x, so negating it makes content
     * follow the finger. scrollRunnable is posted 250 ms later only on the first scroll after a
     * press.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (canScroll) {
            if(pressDown) {
                if(!scrollRequested) {
                    scrollRequested = true;
                }
                postDelayed(scrollRunnable, 250L);
            }
            listener.onPanelUpdated();
            scrollBy(-1 * (int)distanceX);
            pressDown = false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        boolean gestureEvent = gestureDetector.onTouchEvent(motionevent);
        int action = motionevent.getAction();
        // Action 1 is ACTION_UP, which vibrates and then snaps or clears presses; 3 is
        // ACTION_CANCEL, handled the same without vibration.
        if(action == 1) {
            UICore.vibrateOnClick((View) null);
            finishScroll();
        }
        else
        if(action == 3) {
            onTouchCancel();
        }
        return gestureEvent;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Opened to this package so GalleryViewRecycler can drop the cached views.
     */
    @Override
    protected void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
    }
}
