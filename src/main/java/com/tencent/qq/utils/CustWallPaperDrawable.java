/*
 * Draws a bitmap into the rectangle given to setDestRect, cropping it around its centre so its
 * aspect ratio matches the rectangle instead of stretching. setDestRect must be called before the
 * first draw, because draw passes destRect straight to computeSrcRect.
 */
package com.tencent.qq.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class CustWallPaperDrawable extends BitmapDrawable {
	protected Rect destRect = null;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap bitmap = null;

	public CustWallPaperDrawable() {
		super();
	}
	
	public CustWallPaperDrawable(String filepath) {
		super(filepath);
	}
	
	public void setDestRect(Rect rect) {
		destRect = rect;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The bitmap is looked up once and kept in the field for later draws.
		if(bitmap == null) {
			bitmap = getBitmap();
		}
		if (bitmap != null) {
			Rect srcRect = computeSrcRect(destRect);
			canvas.drawBitmap(bitmap, srcRect, destRect, paint);
		}
	}
	
	/**
	 * Picks the centred part of the bitmap that has the same shape as destRect. For a 2000x2000
	 * bitmap and a 1080x1920 target, a is about 1.78 and b is 1.0, so w = 2000*1080/1920 = 1125
	 * and the source is (437, 0, 1562, 2000).
	 */
	protected Rect computeSrcRect(Rect destRect) {
		int bitmapHeight = getBitmap().getHeight();
		int bitmapWidth  = getBitmap().getWidth();
		Rect srcRect;
		float a = (float)destRect.height() / destRect.width(); 
		float b = (float)bitmapHeight / bitmapWidth;
		// Only when the target is larger in both dimensions is the whole bitmap used and scaled
		// up.
		if((destRect.height() > bitmapHeight) && (destRect.width() > bitmapWidth)) {   
			srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);;
		} else if (a > b) {
			int w = bitmapHeight * destRect.width() / destRect.height();
			srcRect = new Rect((bitmapWidth-w)/2, 0, (bitmapWidth+w)/2, bitmapHeight);
		} else {
			int h = bitmapWidth * destRect.height() / destRect.width();
			srcRect = new Rect(0, (bitmapHeight-h)/2, bitmapWidth, (bitmapHeight+h)/2);
		}
		return srcRect;
	}
	
	
	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	

}
