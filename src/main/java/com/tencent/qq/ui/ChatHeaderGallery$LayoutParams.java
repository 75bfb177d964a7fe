/*
 * Layout parameters for the header gallery's children, adding nothing to the base width and
 * height; the gallery casts each child's params to this type when laying it out.
 */
package com.tencent.qq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ChatHeaderGallery$LayoutParams extends ViewGroup.LayoutParams {

    public ChatHeaderGallery$LayoutParams(int width, int height) {
        super(width, height);
    }

    public ChatHeaderGallery$LayoutParams(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public ChatHeaderGallery$LayoutParams(ViewGroup.LayoutParams layoutparams) {
        super(layoutparams);
    }
}
