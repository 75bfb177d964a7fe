package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fits its (possibly rotated) bitmap into the view and can be zoomed and panned
 * on top of that fit. baseMatrix holds the fit, suppMatrix the user's zoom and pan.
 */
public class ImageViewTouchBase extends ImageView {

	/**
	 * Largest zoom over the fitted size.
	 */
	static final float MAX_ZOOM = 4.0f;

	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected final RotateBitmap bitmapDisplayed = new RotateBitmap(null);

	/**
	 * A bitmap set before the view had a size, shown once it is laid out.
	 */
	private Runnable onLayoutRunnable = null;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = onLayoutRunnable;
		if (r != null) {
			onLayoutRunnable = null;
			r.run();
		}
		if (bitmapDisplayed.getBitmap() != null) {
			setBaseMatrix(bitmapDisplayed, baseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Shows the bitmap fitted to the view; resetSupp drops the earlier zoom and pan.
	 */
	public void setImageRotateBitmap(RotateBitmap bitmap, boolean resetSupp) {
		if (getWidth() <= 0) {
			onLayoutRunnable = new SetBitmapRunnable(this, bitmap, resetSupp);
			return;
		}
		if (bitmap.getBitmap() != null) {
			setBaseMatrix(bitmap, baseMatrix);
			setImageBitmap(bitmap.getBitmap());
		} else {
			baseMatrix.reset();
			setImageBitmap(null);
		}
		bitmapDisplayed.setBitmap(bitmap.getBitmap());
		bitmapDisplayed.setDegrees(bitmap.getDegrees());
		if (resetSupp) {
			suppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Fit the rotated bitmap inside the view, never enlarged past three times, and centred.
	 */
	private void setBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getRotatedWidth();
		float h = bitmap.getRotatedHeight();
		matrix.reset();
		float scale = Math.min(Math.min(viewWidth / w, 3.0f), Math.min(viewHeight / h, 3.0f));
		matrix.postConcat(bitmap.getRotateMatrix());
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * The user's zoom factor (1 for the plain fit).
	 */
	protected float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale (clamped to 1 .. MAX_ZOOM) around the point (centerX, centerY).
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1.0f, Math.min(MAX_ZOOM, scale));
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Moves the zoomed picture, kept so that it covers the view where it can.
	 */
	protected void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Centres a picture smaller than the view and keeps a larger one from leaving a gap at an
	 * edge.
	 */
	protected void center() {
		if (bitmapDisplayed.getBitmap() == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmapDisplayed.getBitmap().getWidth(),
				bitmapDisplayed.getBitmap().getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (rect.height() < viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() < viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Shows a plain bitmap, unrotated, with zoom reset.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap) {
		setImageRotateBitmap(new RotateBitmap(bitmap), true);
	}
}
