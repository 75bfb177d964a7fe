/*
 * Expandable list that overlays a copy of the current group's header view at the top, like iPhone
 * section headers. The overlay, stickyHeader, is a FrameLayout holding the adapter's group view
 * and an expanded-state copy of the group indicator; onScroll builds it, once the list has drawn
 * and while its parent is a FrameLayout, and adds it to that parent. updateStickyHeader, run on
 * every draw and touch, finds the top visible row and shows, hides, rebinds or pushes up the
 * overlay depending on whether that row and the next are groups or children.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

import java.lang.reflect.Field;

/**
 * ExpandableListView that keeps the header of the current group pinned at the
 * top, like the lists on the iPhone.
 */
public class IphoneTreeView extends ExpandableListView implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Overlay added to the parent FrameLayout on top of the list; null until onScroll builds it,
     * and again after setAdapter or a parent change.
     */
    private FrameLayout stickyHeader;
    private FrameLayout parentLayout;

    private View stickyView;
    /**
     * Group under the first visible item, recomputed on each onScroll; onClick acts only when it
     * is a valid group index.
     */
    private int stickyGroup;
    private Drawable indicatorDrawable;

    /**
     * Caller's scroll listener; the list registers itself with super, and onScroll and
     * onScrollStateChanged forward here.
     */
    private OnScrollListener scrollListener;

    /**
     * Set when the top group changes or the overlay is shifted or hidden, so the child-child case
     * rebinds the overlay once.
     */
    private boolean needsRefresh;
    private boolean stickyEnabled = true;
    private boolean initialized;
    /**
     * Keeps its last value between calls: whether list position 0, after the header shift, maps to
     * no expandable item.
     */
    private boolean headerFlag = false;
    private int currentGroup = 0;

    public IphoneTreeView(Context context) {
        super(context);
        // Registers the list as its own scroll listener; setOnScrollListener is overridden to
        // store the caller's listener instead, so this link is not replaced.
        super.setOnScrollListener(this);
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        // Retrieve the group indicator reflectively and set the appropriate
        // bounds
        Class<?> c = ExpandableListView.class;
        {
            try {
                // Reads the private indicator so that setGroupIndicator also builds
                // indicatorDrawable, and any failure is ignored. c is ExpandableListView, which
                // declares the field.
                Field field = c.getDeclaredField("mGroupIndicator");
                if (!field.isAccessible())
                    field.setAccessible(true);
                Drawable groupIndicator = (Drawable) field.get(this);
                setGroupIndicator(groupIndicator);
            } catch (Exception e) {
            }
        }
        // Only this constructor reads the indicator, so with the other two indicatorDrawable stays
        // null until setGroupIndicator is called; here the indicator is bounded from x 2 to its
        // minimum width.
        if (indicatorDrawable != null)
            setIndicatorBounds(2, indicatorDrawable.getMinimumWidth());
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /**
     * Draws the list first, then marks it initialized and repositions the overlay, so the overlay
     * follows every redraw unless disabled.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickyEnabled) {
            initialized = true;
            updateStickyHeader(false);
        }
    }

    /**
     * Collapses the overlay's group and selects it, so the list jumps back to that group's row; -1
     * or out-of-range indices are skipped.
     */
    public void onClick(View v) {
        UICore.vibrateOnClick(v);
        if (stickyGroup != -1 && stickyGroup < getExpandableListAdapter().getGroupCount()) {
            collapseGroup(stickyGroup);
            setSelectedGroup(stickyGroup);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing is built before the first draw or while the parent is not a FrameLayout, but the
        // caller's listener is still notified.
        if (initialized && (getParent() instanceof FrameLayout)) {
            FrameLayout layout = (FrameLayout) getParent();
            // On a parent change the overlay is removed from the old parent and dropped so it is
            // rebuilt in the new one.
            if (parentLayout != layout) {
                if (parentLayout != null && stickyHeader != null)
                    parentLayout.removeView(stickyHeader);
                parentLayout = layout;
                stickyHeader = null;
                stickyView = null;
            }

            stickyGroup = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
            // The overlay is built once per parent or adapter; later scrolls leave it to
            // updateStickyHeader.
            if (stickyGroup != -1 && stickyGroup < getExpandableListAdapter().getGroupCount()
                    && stickyHeader == null) {
                stickyView = getExpandableListAdapter().getGroupView(stickyGroup, true, stickyView, null);
                stickyHeader = new FrameLayout(getContext());

                ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                stickyHeader.setLayoutParams(params1);

                AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                stickyView.setLayoutParams(params2);
                stickyView.setOnClickListener(this);

                stickyHeader.addView(stickyView);

                // Indicator copy placed at the left, vertically centred, 2 px in.
                ImageView image = new ImageView(getContext());
                image.setImageDrawable(indicatorDrawable);

                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                imageParams.gravity = Gravity.CENTER_VERTICAL;
                imageParams.leftMargin = 2;
                image.setLayoutParams(imageParams);

                stickyHeader.addView(image);
                parentLayout.addView(stickyHeader);
                stickyHeader.setVisibility(View.INVISIBLE);
            }
        }

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Repositions the overlay before the list handles the touch.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        updateStickyHeader(false);
        return super.onTouchEvent(ev);
    }

    public void scrollTo(int x, int y) {
        if (stickyHeader != null)
            stickyHeader.scrollTo(x, y);
        super.scrollTo(x, y);
    }

    /**
     * The old overlay is detached and cleared so the next onScroll builds one from the new
     * adapter.
     */
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (parentLayout != null) {
            parentLayout.removeView(stickyHeader);
        }
        stickyView = null;
        stickyHeader = null;
    }

    public void setGroupIndicator(Drawable groupIndicator) {
        super.setGroupIndicator(groupIndicator);

        // Save group indicator drawable so we can use it in sticky group view
        // too, as a copy set to the expanded state.
        indicatorDrawable = null;
        if (groupIndicator == null || groupIndicator.getConstantState() == null)
            return;
        // newDrawable gives a separate instance to put in the expanded state, and getCurrent keeps
        // the frame chosen for that state; a null indicator or one without constant state leaves
        // indicatorDrawable null.
        indicatorDrawable = groupIndicator.getConstantState().newDrawable();
        int[] states = { android.R.attr.state_expanded };
        indicatorDrawable.setState(states);
        indicatorDrawable = indicatorDrawable.getCurrent();
    }    
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }    
    public void setStickyEnabled(boolean enable) {
        this.stickyEnabled = enable;
    }

    public void setVisibility(int visibility) {
        if (stickyHeader != null)
            stickyHeader.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    /**
     * Places the overlay from the first partly visible row and the row after it; forceRefresh also
     * copies left_text from a freshly bound group view. It does nothing without a built overlay
     * and at least one child after the chosen row.
     */
    public void updateStickyHeader(boolean forceRefresh) {
        View firstView = null;
        int firstVisiblePosition = getFirstVisiblePosition();
        int numChildren = getChildCount();
        int numHeaderViews = getHeaderViewsCount();

        // Find top child item
        int groupType;
        int i;
        // Stops at the first child with positive height that either starts below the top or
        // straddles it with its bottom in (0, height]; if none qualifies, i ends at numChildren
        // and nothing is updated.
        for (i = 0; i < numChildren; i++) {
            firstView = getChildAt(i);

            int top = firstView.getTop();
            int bottom = firstView.getBottom();
            int height = firstView.getHeight();

            if (height > 0) {
                if (top <= 0) {
                    if (bottom > 0 && bottom <= height) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        if (i < numChildren - 1 && stickyHeader != null) {
            View nextView = getChildAt(i + 1);

            int listPosition = firstVisiblePosition + i;

            if (numHeaderViews > 0) {
                View searchEmptyText = firstView.findViewById(R.id.search_hint_text);
                if (searchEmptyText != null) {
                    stickyHeader.setVisibility(View.INVISIBLE);
                    return;
                }

                // Subtracts exactly one whatever numHeaderViews is, then adds it back when
                // headerFlag is set: firstVisiblePosition 3 with i 1 gives 4, then 3.
                listPosition -= 1;
                if (listPosition == 0) {
                    long pos = getExpandableListPosition(listPosition);
                    int gpos = getPackedPositionType(pos);
                    if (gpos == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                        headerFlag = true;
                    } else {
                        headerFlag = false;
                    }
                }
                if (headerFlag)
                    listPosition += 1;
            }

            long position = getExpandableListPosition(listPosition);
            groupType = getPackedPositionType(position);
            int group = getPackedPositionGroup(position);

            // Hide sticky header if there are no items for this header
            if (group == -1) {
                stickyHeader.setVisibility(View.INVISIBLE);
                return;
            }

            // A new top group makes the next child-child update rebind the overlay.
            if (group != currentGroup) {
                currentGroup = group;
                needsRefresh = true;
            }

            if (forceRefresh && stickyView != null) {
                TextView item = (TextView) getExpandableListAdapter().getGroupView(group, true, stickyView, null).findViewById(R.id.left_text);
                ((TextView) stickyView.findViewById(R.id.left_text)).setText(item.getText());
            }

            position = getExpandableListPosition(listPosition + 1);
            int nextPos = getPackedPositionType(position);

            // Group row with children below: while the overlay's bottom edge falls inside that
            // row's span, the overlay is hidden.
            if (groupType == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                    && nextPos == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                if (stickyHeader.getBottom() > firstView.getTop()
                        && stickyHeader.getBottom() <= firstView.getBottom()) {
                    stickyHeader.setVisibility(View.INVISIBLE);
                    needsRefresh = true;
                } else {
                    // Otherwise the overlay copies primary_text and left_text from the row, and
                    // when text changed or it was hidden it is scrolled to the row's top, or 0 if
                    // the row is at or above the edge, and shown.
                    TextView g1View = (TextView) stickyView.findViewById(R.id.primary_text);

                    TextView g2View = (TextView) firstView.findViewById(R.id.primary_text);

                    TextView g3View = (TextView) stickyView.findViewById(R.id.left_text);

                    TextView g4View = (TextView) firstView.findViewById(R.id.left_text);

                    boolean needsInvalidate = false;

                    if (g2View != null &&
                            !g1View.getText().toString().equals(g2View.getText().toString())) {

                        g1View.setText(g2View.getText());
                        needsInvalidate = true;
                    }

                    if (g4View != null) {
                        if (!g3View.getText().toString().equals(g4View.getText().toString())) {

                            g3View.setText(g4View.getText());
                            needsInvalidate = true;
                        }
                    }

                    if (needsInvalidate || stickyHeader.getVisibility() == View.INVISIBLE) {
                        int top = firstView.getTop();
                        if (top <= 0) top = 0;
                        stickyHeader.scrollTo(0, top);
                        stickyHeader.setVisibility(View.VISIBLE);
                    }

                    needsRefresh = true;
                }
            } else if (groupType == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && nextPos == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                if (needsRefresh || stickyHeader.getVisibility() == View.INVISIBLE) {
                    stickyView = getExpandableListAdapter().getGroupView(group, true, stickyView, null);
                    stickyHeader.scrollTo(0, 0);
                    stickyHeader.setVisibility(View.VISIBLE);
                    needsRefresh = false;
                }
            } else if (groupType == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && nextPos == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

                // Last child of a section with a group row next: the overlay is rebound when its
                // text equals the next group's, and pushed up by the part of its height the last
                // child no longer covers.
                TextView g1View = (TextView) stickyView.findViewById(R.id.primary_text);

                TextView g2View = (TextView) nextView.findViewById(R.id.primary_text);

                // We are at the bottom of a section, shift the header up
                if (g2View != null && g1View.getText().toString().equals(g2View.getText().toString())) {
                    stickyView = getExpandableListAdapter().getGroupView(group, true, stickyView, null);
                }

                int bottom = firstView.getBottom();
                int headerHeight = stickyHeader.getHeight();

                // With a 60 px overlay and the last child's bottom at 20, scrollTo(0, 40) shifts
                // it 40 px up; at 60 or more it sits unshifted.
                if (bottom < headerHeight) {
                    stickyHeader.scrollTo(0, headerHeight - bottom);
                } else {
                    stickyHeader.scrollTo(0, 0);
                }

                if (stickyHeader.getVisibility() == View.INVISIBLE) {
                    stickyHeader.setVisibility(View.VISIBLE);
                }

                needsRefresh = true;
            } else {
                // Any other pairing, such as a group row followed by a group row, hides the
                // overlay.
                if (stickyHeader.getVisibility() != View.INVISIBLE) {
                    stickyHeader.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
