/*
 * Holds galleryItem, a one-element array naming the platform galleryItemBackground attribute.
 */
package com.tencent.qq;

public final class R$styleable
{

	public static final int[] galleryItem = {
		android.R.attr.galleryItemBackground
	};
}
