/*
 * Tab bar layout that draws a selection bar from indicatorDrawable over indicatorRect after its
 * children. Every layout pass gives each child the shared click listener and reselects
 * selectedIndex; selectView records the new index, tells the listener only when the index changes,
 * and moves the selected state from the old view to the new one. Once the bar has a place, a move
 * posts message 0 to scrollHandler with a per-step offset instead of changing indicatorRect
 * itself.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qq.R;

/**
 * 定制的TabWidget，用一个指示条标出当前的tab.
 */
public class CustomedTabWidget extends LinearLayout {
	Paint paint;
	BitmapDrawable indicatorDrawable;
	Rect indicatorRect, hitRect;
	
	View selectedView;
	CustomedTabWidget$ISwitchTabItemCB switchListener;
	float scrollStep;
	/**
	 * Starts at 1, so the first layout selects child 1 without calling the listener.
	 */
	private int selectedIndex = 1;
		
	View.OnClickListener tabClickListener = new TabClickListener(this);
	Handler scrollHandler = new TabScrollHandler(this);
	
	public CustomedTabWidget(Context context) {
		this(context, null);
	}
	public CustomedTabWidget(Context context, AttributeSet as) {
		super(context, as);
		this.paint = new Paint();
		this.hitRect = new Rect();
		this.indicatorRect = new Rect();
		this.indicatorDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.bottom_tab_selected));
	}

	/**
	 * 选择指定Tab index的view作为当前的显示tab.
	 */
	public void selectTab(int index) {
		selectView(getChildAt(index), selectedView);
	}
	
	/**
	 * 选择指定的view作为当前的显示tab.
	 * 将hitrect取整个，然后设置indicatorrect
	 */
	public void selectView(View newView, View oldView) {
		if (newView != null) {
			int index = indexOfChild(newView);
			// Reselecting the current index, as each layout pass does, fires no callback.
			if (switchListener != null && index != selectedIndex) {
				switchListener.onTabSelected(index);
			}
			selectedIndex = index;	
			
			newView.getHitRect(hitRect);
			hitRect.intersect(0, 0, 0, 2);
			// An empty indicatorRect means the bar has never been placed, so it is set directly
			// from the hit rect.
			if (indicatorRect.isEmpty()) {
				indicatorRect.set(hitRect.left, hitRect.top, hitRect.right, hitRect.bottom);
				newView.setSelected(true);
			} else {
				if (hitRect.left != indicatorRect.left || hitRect.right != indicatorRect.right) {
					// One tenth of the horizontal distance, computed in int before widening: a
					// move from 0 to 205 gives 20.
					scrollStep = (hitRect.left - indicatorRect.left) / 10;
					scrollHandler.sendEmptyMessage(0);
				}
			}
		}
		if (selectedView != null && selectedView != newView) selectedView.setSelected(false);
		if (newView != null) newView.setSelected(true);
		selectedView = newView;
	}
	public void setSwitchTabListener(CustomedTabWidget$ISwitchTabItemCB listener) {
		// Drops any pending message 0 before the listener is replaced.
		scrollHandler.removeMessages(0);
		this.switchListener = listener;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		indicatorDrawable.setBounds(indicatorRect);
		indicatorDrawable.draw(canvas);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i< getChildCount(); i++)
			getChildAt(i).setOnClickListener(tabClickListener);
		selectTab(selectedIndex);
	}
}
