/*
 * A CompoundButton that draws its button drawable at the right edge instead of the left.
 * setButtonDrawable keeps the drawable in this class's own field rather than passing it on,
 * drawableStateChanged copies the view's checked and pressed state into it, verifyDrawable lets
 * its invalidations redraw the view, and onDraw paints it after the superclass has drawn the text.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

public class MyCheckBox extends CompoundButton {

    public MyCheckBox(Context context) {
        this(context, null);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getCompoundPaddingLeft() {
        // The button drawable is drawn on the right, so no left padding is reserved
        return 0;
    }

    private Drawable buttonDrawable;

    /**
     * A null drawable is ignored and the previous one kept; otherwise the old one is detached
     * before the new one takes this view as callback, and the minimum height grows to the new
     * drawable's intrinsic height.
     */
    @Override
    public void setButtonDrawable(Drawable d) {
        if (d != null) {
            if (buttonDrawable != null) {
                buttonDrawable.setCallback(null);
                unscheduleDrawable(buttonDrawable);
            }
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
            buttonDrawable = d;
            buttonDrawable.setState(null);
            setMinHeight(buttonDrawable.getIntrinsicHeight());
        }
        refreshDrawableState();
    }


    /**
     * Keeps the drawable's state in step with the view's so the right checked image shows, then
     * redraws.
     */
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (buttonDrawable != null) {
            final int[] myDrawableState = getDrawableState();

            // Set the state of the Drawable

            buttonDrawable.setState(myDrawableState);
            invalidate();
        }
    }

    /**
     * The button drawable's callback is this view, so its invalidations need this check to redraw
     * it.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == buttonDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable buttonDrawable = this.buttonDrawable;
        if (buttonDrawable != null) {
            // Placement follows vertical gravity: with height 60 and a 40-pixel drawable, BOTTOM
            // gives top 20 and CENTER_VERTICAL gives 10; anything else draws at the top.
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = buttonDrawable.getIntrinsicHeight();

            int top = 0;

            switch (verticalGravity) {
            case Gravity.BOTTOM:
                top = getHeight() - drawableHeight;
                break;
            case Gravity.CENTER_VERTICAL:
                top = (getHeight() - drawableHeight) / 2;
                break;
            default: //Gravity.TOP:
            }

            int bottom = top + drawableHeight;

            int right = getWidth();
            int left = right - buttonDrawable.getIntrinsicWidth();

            buttonDrawable.setBounds(left, top, right, bottom);
            buttonDrawable.draw(canvas);
        }
    }
}
