/*
 * Extends EditText only to pass onSizeChanged on to at most one listener; setting a new listener
 * replaces the old one, and setting null stops the forwarding.
 */
package com.tencent.qq;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that reports its size changes to a listener (the signature screen hides its counter
 * when the box gets too small).
 */
public class SizeChangedEditText extends EditText {

    public interface OnSizeChangeListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    private OnSizeChangeListener sizeListener;

    public SizeChangedEditText(Context context) {
        super(context);
    }

    public SizeChangedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangeListener listener) {
        this.sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class handles the change first, so the view's own state is current before the
        // listener sees the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, size changes are handled by EditText alone.
        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
