/*
 * Holds a ViewFlipper inflated from ad_layout whose children are pages. Each page is a
 * RelativeLayout with a WorkSpaceView at index 0 and a row of indicator dots at index 1 laid over
 * its bottom edge. addViewToPage puts a view into a page's WorkSpaceView and adds one dot to that
 * page's row, creating the page first when the index is past the last one. Only the constructor
 * taking an AttributeSet inflates the layout and sets flipper, which the page methods use.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.tencent.qq.R;

public class ADView extends LinearLayout 
{
	private ViewFlipper flipper;
	private int defaultImageRes = R.drawable.point_image_selector;
	private int imageRes = defaultImageRes;
	private boolean adLoaded = false;
	
	public ADView(Context context) 
	{
		super(context);
	}

	public ADView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setPadding(0, 0, 0, 0);

		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_layout, null);
		addView(view, new LinearLayout.LayoutParams(-1, -1));
		flipper = (ViewFlipper) view.findViewById(R.id.ad_flipper);
		setOrientation(VERTICAL);
	}
	
	public void addViewToPage(View view, int page)
	{
		WorkSpaceView workSpace;
		LinearLayout indicator;
		boolean created = false;
		
		// Any index at or past the child count appends one new page at the end, so page 5 on an
		// empty flipper becomes page 0.
		if (page >= flipper.getChildCount())
		{
			flipper.setPadding(0, 0, 0, 0);
			
			RelativeLayout container = new RelativeLayout(this.getContext());
			container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

			indicator = new LinearLayout(this.getContext());
			
			workSpace = new WorkSpaceView(this.getContext());
			workSpace.setup();
			workSpace.setScreenListener(new PageIndicatorListener(this, indicator));
			workSpace.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
			// The ALIGN_BOTTOM rule below refers to this id, so both values must stay equal.
			workSpace.setId(100000);
			container.addView(workSpace, params);


			// Indicator row sits over the bottom edge of the workspace
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, -2);
			params2.addRule(RelativeLayout.ALIGN_BOTTOM, 100000);
			indicator.setGravity(Gravity.CENTER | Gravity.BOTTOM);
			indicator.setPadding(0, 0, 0, 0);
			indicator.setLayoutParams(params2);
			container.addView(indicator);
			
			flipper.addView(container, new LinearLayout.LayoutParams(-1, -1));
			
			created = true;
		} else
		{
			ViewGroup container = (ViewGroup) flipper.getChildAt(page);
			// Relies on the child order set when the page was created: WorkSpaceView added first,
			// indicator second.
			workSpace = (WorkSpaceView) container.getChildAt(0);
			indicator = (LinearLayout) container.getChildAt(1);
		}
		
		workSpace.addView(view);
		addIndicator(indicator, created);
	}
	
	public void removeAllPages()
	{
		// Clears only the first page's WorkSpaceView, then drops every page; with no pages nothing
		// happens.
		RelativeLayout container = (RelativeLayout) flipper.getChildAt(0);
		if (container != null)
		{
			WorkSpaceView workSpace = (WorkSpaceView) container.getChildAt(0);
			workSpace.removeAllViews();
			flipper.removeAllViews();
		}
	}
	
	/**
	 * The first dot of a newly created page is disabled, which gives it the selector's disabled
	 * look. If the drawable lookup throws, the default resource is used.
	 */
	private void addIndicator(LinearLayout indicator, boolean selected)
	{
		ImageView image = new ImageView(this.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.setMargins(10, 0, 10, 0);
		image.setLayoutParams(params);

		try
		{
			image.setImageDrawable(getContext().getResources()
					.getDrawable(imageRes));
			if (selected)
			{
				image.setEnabled(false);
			}
		} catch (Exception e)
		{
			image.setImageResource(defaultImageRes);
		}

		indicator.addView(image);
		// A row with a single dot stays hidden: one view gives one invisible dot, and a second
		// view on the same page makes two dots and shows the row.
		indicator.setVisibility(indicator.getChildCount() > 1 ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * The flag is only stored and returned; nothing in this class reads it.
	 */
	public void setAdLoaded(boolean adLoaded)
	{
		this.adLoaded = adLoaded;
	}
	
	public boolean isAdLoaded()
	{
		return adLoaded;
	}
	
	
}
