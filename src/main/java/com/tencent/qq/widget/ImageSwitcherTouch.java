package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

/**
 * Picture viewer switcher whose views (made by the factory) are zoomable ImageViewTouche views.
 * A new picture goes into the hidden view, which then slides in.
 */
public class ImageSwitcherTouch extends ImageSwitcher {

	public ImageSwitcherTouch(Context context) {
		super(context);
	}

	public ImageSwitcherTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows a bitmap fitted to the view, with the zoom reset.
	 */
	public void showBitmap(Bitmap bitmap) {
		ImageView next = (ImageView) getNextView();
		if (next instanceof ImageViewTouchBase) {
			((ImageViewTouchBase) next).setImageBitmapResetBase(bitmap);
		} else {
			next.setImageBitmap(bitmap);
		}
		showNext();
	}

	/**
	 * Shows a drawable (e.g. an animated picture) as it is.
	 */
	public void showDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}
}
