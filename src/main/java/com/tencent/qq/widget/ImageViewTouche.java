/*
 * Each touch goes to the scale detector and, unless a pinch is under way, to the gesture detector;
 * all three gestures end in zoomTo or panBy of the base class.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The picture viewer's image: pinch to zoom, drag to move a zoomed picture, double tap to switch
 * between the fit and double size.
 */
public class ImageViewTouche extends ImageViewTouchBase {

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public ImageViewTouche(Context context) {
		this(context, null);
	}

	public ImageViewTouche(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// getScale is the zoom over the fit: at 1 a double tap goes to 2, at any larger
				// value back to 1.
				zoomTo(getScale() > 1.0f ? 1.0f : 2.0f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Only a zoomed picture moves; scroll distances run against the finger, hence the
				// minus signs.
				if (getScale() > 1.0f) {
					panBy(-distanceX, -distanceY);
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the rest of every gesture coming here.
		return true;
	}
}
