/*
 * Draws a list of rectangles with one drawable and slides the first one horizontally as a marker.
 * scrollX holds the marker's x; scrollBy and setSelectorX change it directly, while smoothScrollTo
 * computes a step and starts TalkSelectAnimationHandler. Each onDraw rewrites the first Rect's
 * left and right from scrollX plus edgeOffset, keeping its width.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Vector;

public class ChatTalkSelect extends View {

    Vector items;
    int scrollX;
    int scrollStep;
    Drawable itemDrawable;
    int offsetTarget;
    int lastTarget;
    float density;
    int edgeOffset;
    Handler scrollHandler;
    public static int itemGap;

    public ChatTalkSelect(Context context) {
        this(context, null);
    }

    public ChatTalkSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new Vector();
        scrollX = 1;
        scrollStep = 1;
        offsetTarget = 0;
        lastTarget = 0;
        density = 1.0F;
        edgeOffset = 0;
        scrollHandler = new TalkSelectAnimationHandler(this);
        TypedValue typedvalue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.chatTalkSelectBg, typedvalue, true);
        itemDrawable = context.getResources().getDrawable(com.tencent.qq.R.drawable.aio_tab_talk);
        // Before layout getLeft() is 0, so this starts at -5, the value isAtStart treats as the
        // start.
        scrollX = getLeft()-5;
        int ori = context.getResources().getConfiguration().orientation;
        // Orientation 1 is portrait: density below 1 shifts drawing right by 4 * density, so 0.75
        // gives 3; above 1 it shifts left, so 1.5 gives -(int)2.0 = -2. Landscape uses -3.
        if(ori == 1) {
            density = context.getResources().getDisplayMetrics().density;
            if(density < 1.0F) {
                edgeOffset = (int)(4F * density);
            } else
            if(density > 1.0F) {
                edgeOffset = -(int)(4F * (density - 1.0F));
            }
        } else {
            edgeOffset = -3;
        }
    }

    public int addItem(Rect item) {
        items.add(item);
        invalidate();
        return items.size() - 1;
    }

    public void setSelectorX(int x) {
        scrollX = x+3;
        invalidate();
    }

    /**
     * The target is destination minus itemGap and the step a fifth of the gap, so scrollX 20 and
     * destination 131 give target 120 and step 20. Integer division makes gaps under 5 px a zero
     * step, and then no animation starts.
     */
    public void smoothScrollTo(int offset, int destination) {
        lastTarget = destination - itemGap;
        offsetTarget = offset;
        if(offsetTarget != lastTarget) {
            scrollStep = (lastTarget - scrollX) / 5;
            if(scrollStep != 0) {
                scrollHandler.sendEmptyMessage(0);
            }
        }
    }

    public boolean isAtStart() {
        return scrollX <= getLeft()-5;
    }

    public boolean isAtEnd() {
        // False when there are no items.
        if(items.isEmpty()) {
            return false;
        }
        Rect refItem = (Rect)items.get(0);
        // True once scrollX is 8 px or more past the point where the first item's right edge would
        // meet the view's right edge.
        return (scrollX) >= getRight() - refItem.width() + 8;
    }

    public boolean isAtEdge() {
        return isAtStart() || isAtEnd();
    }

    /**
     * With first set, a move at either edge is refused; otherwise scrollX moves by deltaX,
     * narrowed to int, whenever items exist. Returns false in every case.
     */
    public boolean scrollBy(boolean first, long deltaX) {
        if(isAtEdge() && first) {
            return false;
        }
        if(items.size() != 0) {
            Rect refItem = (Rect)items.get(0);
            scrollX += deltaX;
        }
        invalidate();
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(items.size() != 0) {
            Rect refItem = (Rect)items.get(0);
            int width = refItem.width();
            refItem.left = scrollX + edgeOffset;
            refItem.right = width + scrollX + edgeOffset;
        }
        int count = items.size();
        for(int i = 0; i < count; i++) {
            itemDrawable.setBounds((Rect)items.get(i));
            itemDrawable.draw(canvas);
        }
    }

    static  {
        itemGap = 11;
    }
}
