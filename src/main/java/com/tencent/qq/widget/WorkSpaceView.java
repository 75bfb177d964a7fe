/*
 * Lays its children out in a row, each measured to the view's width, and shows one at a time by
 * scrolling. onInterceptTouchEvent takes a gesture from the children once it moves past the touch
 * slop; onTouchEvent then scrolls with the finger, clamped to the first and last screen. On
 * release snapToScreen starts a Scroller animation that computeScroll plays out frame by frame.
 * currentScreen is shared by measurement, touch handling and the snap.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Screens side by side, each as wide as the view; a horizontal drag or fling moves to the next
 * or previous screen, and the listener hears which screen is shown.
 */
public class WorkSpaceView extends ViewGroup {

	/**
	 * Told the index of the screen shown after each move.
	 */
	public interface OnScreenChangeListener {
		void onScreenChange(int screen);
	}

	/**
	 * A fling faster than this (px/s) goes to the next screen whatever the distance.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	/**
	 * X of the last handled event; each move scrolls by the difference and then replaces it.
	 */
	private float lastMotionX;
	private boolean dragging = false;
	private int currentScreen = 0;
	private OnScreenChangeListener screenListener = null;

	public WorkSpaceView(Context context) {
		this(context, null);
	}

	public WorkSpaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	/**
	 * Back to the first screen, with nothing moving.
	 */
	public void setup() {
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		currentScreen = 0;
		scrollTo(0, 0);
	}

	public void setScreenListener(OnScreenChangeListener listener) {
		this.screenListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childHeightSpec = heightMeasureSpec;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// With an exact height the size set by super.onMeasure stands; otherwise the view is as
		// wide as the spec and as tall as its tallest child.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(width, maxHeight);
		}
		// Keeps the shown screen in place when the width changes, e.g. screen 2 at width 480
		// scrolls to 960.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A down while an animation still runs is taken at once, so the user can catch a
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, scrolling toward later screens.
			int delta = (int) (lastMotionX - x);
			lastMotionX = x;
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(maxScroll, getScrollX() + delta));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back one screen.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				// Otherwise the screen under the view's centre wins: width 480 and scrollX 700
				// give (700 + 240) / 480 = 1.
				snapToScreen(getWidth() == 0 ? 0 : (getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * Moves to a screen, clamped to the screens there are, and tells the listener.
	 */
	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = screen * getWidth() - getScrollX();
		// The duration is twice the distance in ms, so 480 px takes 960 ms; a dx of 0 makes a
		// zero-length scroll.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
		currentScreen = screen;
		// The listener hears every snap, even when the screen does not change.
		if (screenListener != null && getChildCount() > 0) {
			screenListener.onScreenChange(screen);
		}
	}
}
