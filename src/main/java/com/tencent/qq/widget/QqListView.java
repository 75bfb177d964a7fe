/*
 * A ListView that swaps the parent's height constraint for AT_MOST 32767 in onMeasure, so it
 * measures tall enough for all its rows up to that cap rather than to the parent's height.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class QqListView extends ListView {

    public QqListView(Context context) {
        super(context);
    }

    public QqListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QqListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(32767, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
