/*
 * Builds bars of icon buttons from parallel arrays of drawable ids and click listeners. createBar
 * picks a layout by icon count: one button, two at opposite edges, three at left, center and
 * right, or any other count as a table row of single-button bars. Each button comes from
 * BarViewFactory with the BarBaseButton class name as its type, and it is added to a
 * ViewGroupBarFacade. After the layout is built, createBar sets the background on the facade's
 * container and makes that container fill its parent.
 */
package com.tencent.qzone.view.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.tencent.qzone.view.component.BarBaseButton;
import com.tencent.qzone.view.component.BarViewElement;
import com.tencent.qzone.view.component.BarViewFactory;
import com.tencent.qzone.view.component.ViewGroupBarFacade;

public class ViewBarCreator {

	/**
	 * Makes a facade sized for one element, loads the drawable for iconid from the context's
	 * resources, and adds the one button built from it.
	 */
	private static ViewGroupBarFacade createSingleButtonBar(Context context, int iconid,
			View.OnClickListener listener, int padding, String buttonType) {
		ViewGroupBarFacade barFacade = new ViewGroupBarFacade(context,
				1, padding);
		BarViewElement button = BarViewFactory.create(context,
				context.getResources().getDrawable(iconid), listener, buttonType);
		barFacade.addElement(button);
		return barFacade;
	}
	
	/**
	 * The listener array is indexed in step with iconids, so it needs at least as many entries or
	 * an ArrayIndexOutOfBoundsException follows. An empty iconids array goes to createRowBar and
	 * gives a bar with an empty row.
	 */
	public static ViewGroupBarFacade createBar(Context context, int background, int[] iconids,
			View.OnClickListener[] listreners, int padding) {
			ViewGroupBarFacade barFacade = null;
			// The class name is passed to the factory as the type of button to build.
			final String buttonType   = BarBaseButton.class.getName();
			if(iconids.length == 1){
				barFacade = createSingleButtonBar(context, iconids[0], listreners[0], padding, buttonType);
			} else if ( iconids.length == 2){
				barFacade = createTwoButtonBar(context, iconids, listreners, padding, buttonType);
			} else if ( iconids.length == 3){
				barFacade = createThreeButtonBar(context, iconids, listreners, padding, buttonType);
			} else { // other counts: one row of single-button bars
				barFacade = createRowBar( context, iconids, listreners, buttonType);
			}
					
			if( barFacade != null){
				// The background and the fill-parent size are applied after the layout is built,
				// to the facade's container and not to the single buttons.
				View container = barFacade.getContainer();
				container.setBackgroundResource(background);
				container.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.FILL_PARENT));
			}
			return barFacade;
		}

	/**
	 * Places three buttons at the left, in the center and at the right.
	 */
	private static ViewGroupBarFacade createThreeButtonBar(Context context, int[] iconids,
			final View.OnClickListener[] listeners, int padding, String buttonType) {
		ViewGroupBarFacade barFacade = new ViewGroupBarFacade(context, 2, padding);
		BarViewElement leftButton = BarViewFactory.create(context, context.getResources().getDrawable(
				iconids[0]), listeners[0], buttonType);
		BarViewElement middleButton = BarViewFactory.create(context, context.getResources().getDrawable(
				iconids[1]), listeners[1], buttonType);
		BarViewElement rightButton = BarViewFactory.create(context, context.getResources().getDrawable(
				iconids[2]), listeners[2], buttonType);
		// Each button needs its own LayoutParams, because the rules added below are stored on the
		// params object itself.
		RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams middleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With left, center and right anchors, the three buttons keep their places whatever the
		// bar's width.
		leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		middleParam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		
		leftButton.asView().setLayoutParams(leftParam);
		middleButton.asView().setLayoutParams(middleParam);
		rightButton.asView().setLayoutParams(rightParam);
		
		barFacade.addElement(leftButton);
		barFacade.addElement(middleButton);
		barFacade.addElement(rightButton);
		return barFacade;
	}

	/**
	 * Puts one single-button bar per icon into a table row.
	 */
	private static ViewGroupBarFacade createRowBar(Context context,int[] iconIds,
			final View.OnClickListener[] listeners, String buttonType) {
		// The outer facade is sized to the icon count and gets zero padding. Each inner
		// single-button bar gets a fixed padding of 80 instead, and no padding value from the
		// caller is used here.
		ViewGroupBarFacade barFacade = new ViewGroupBarFacade(context, iconIds.length, 0);
		final int padding = 80;
		final int horizontalPadding = 5;
		final int verticalPadding   = 0;

		TableRow row = new TableRow(context);
		// The row gets 5 pixels on the left and right, and none at the top or bottom.
		row.setPadding(horizontalPadding, verticalPadding, horizontalPadding,0);
		int i = 0;
		while (i< iconIds.length){
		
			// The i-th icon and the i-th listener make one inner bar. Its container goes into the
			// row, and the inner bar is passed to addElementFrom on the outer facade.
			ViewGroupBarFacade b = createSingleButtonBar(context, iconIds[i], listeners[i], padding, buttonType);
			row.addView(b.getContainer());
			barFacade.addElementFrom(b);
			i++;
		}
		// The row is added to the facade only after all inner bars are in it.
		barFacade.addView(row);
		return barFacade;
	}

	/**
	 * Places two buttons at the left and right; a non-zero padding swaps their sides.
	 */
	private static ViewGroupBarFacade createTwoButtonBar(Context context,int[] iconIds,
			final View.OnClickListener[] listeners, int padding, String buttonType) {
		ViewGroupBarFacade barFacade = new ViewGroupBarFacade(context, 2, padding);
		

		
		BarViewElement button1 = BarViewFactory.create(context, context.getResources().getDrawable(
				iconIds[0]), listeners[0], buttonType);
		BarViewElement button2 = BarViewFactory.create(context, context.getResources().getDrawable(
				iconIds[1]), listeners[1], buttonType);

		RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
		left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// Zero padding puts the first icon at the left. Any other value, such as 10, swaps them,
		// so the first icon sits at the right and the second at the left.
		if (padding == 0) {
			button1.asView().setLayoutParams(left);
			button2.asView().setLayoutParams(right);
		} else {
			button1.asView().setLayoutParams(right);
			button2.asView().setLayoutParams(left);
		}
		barFacade.addElement(button1);
		barFacade.addElement(button2);
		return barFacade;
	}
}
