/*
 * A dialog that shows the activity's options menu as a four-column grid and closes when the user
 * touches outside it. The first show() runs onCreate, which builds the grid, the window settings
 * and the adapter. bindAdapter can only run after that, because it attaches the adapter built
 * there. handleMenuItem turns a chosen item's id into starting an activity, logging out or
 * exiting.
 */
package com.tencent.qq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

public class QqMenuActivity$MenuDialog extends AlertDialog
{
  /**
   * Stays null until onCreate runs, so bindAdapter gives the grid a null adapter if it is called
   * before the dialog was first shown.
   */
  private MenuAdapter menuAdapter = null;
	final QqMenuActivity menuActivity;
	private Context dialogContext = null;
	GridView gridView;

	/**
	 * The owning activity starts the intents in handleMenuItem and is the inflater context; the
	 * separate context is only used as the Intent source.
	 */
	protected QqMenuActivity$MenuDialog(QqMenuActivity activity, Context context)
	{
		super(context);
		this.menuActivity = activity;
		dialogContext = context;
	}

	/**
	 * Ids not listed in the switch are ignored; settings and help open their activities through
	 * the owning activity, while logout and exit are handed to the UICore singleton.
	 */
	void handleMenuItem(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_settings:
			Intent intent2 = new Intent(dialogContext, SettingManagerActivity.class);
			menuActivity.startActivity(intent2);
			break;

		case R.id.menu_help:
			Intent intent1 = new Intent(dialogContext, HelpActivity.class);
			menuActivity.startActivity(intent1);
			break;

		case R.id.menu_logout:
			UICore.getInstance().handleLogout();
			break;

		case R.id.menu_exit:
			UICore.getInstance().handleExit();
			break;
		}
	}

	/**
	 * Coordinates are relative to the dialog window, so a point counts as outside when it is left
	 * of or above zero, or beyond the decor view's width or height. For example x = -5 is outside,
	 * but x equal to the width is still inside because the test uses a strict greater-than.
	 */
	private boolean isOutsideTouch(MotionEvent event)
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		View decorView = getWindow().getDecorView();
		decorView.invalidate();
		return (x < 0 || y < 0 || x > 0 + decorView.getWidth() || y > 0 + decorView.getHeight());
	}

	public void bindAdapter()
	{
		gridView.setAdapter(menuAdapter);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The grid is inflated with no parent and becomes the whole content view of the window, so
		// gridView is null until this runs.
		gridView = (GridView)LayoutInflater.from(menuActivity).inflate(R.layout.menu_grid, null);
		getWindow().setContentView(gridView);
		getWindow().setLayout(-1, -2);
		
		// The window's attributes are replaced by this fresh object; the animation style set next
		// is written into that same object after it is installed.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(-1, -2, 0, 0, 2, 0, -3);
		lp.gravity = 81;
		getWindow().setAttributes(lp);
		getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
		setCanceledOnTouchOutside(true);
		
		// The adapter and the click listener both receive this dialog, and the adapter is only
		// attached later by bindAdapter.
		menuAdapter = new MenuAdapter(this);
		gridView.setFocusable(true);
		gridView.setOnItemClickListener(new MenuItemClickListener(this));
		gridView.setNumColumns(4);
		gridView.setSelector(R.drawable.menu_grid_selector);
	}

	/**
	 * Only the action code 0 is tested, and only when the touch lies outside the window; such a
	 * touch cancels the dialog and is consumed. Every other event returns false.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == 0 && isOutsideTouch(event))
		{
			cancel();
			return true;
		} else
		{
			return false;
		}
	}
}
