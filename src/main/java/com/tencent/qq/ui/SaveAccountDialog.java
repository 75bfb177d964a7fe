package com.tencent.qq.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import java.util.Vector;

/**
 * Drop-down list of the saved accounts under the login screen's number field. items holds the
 * account avatars (BitmapDrawable), secondaryItems the account numbers (String) at the same
 * indexes. Picking an account sends message 13 (uin in obj) to handler, deleting one message
 * 14.
 */
public class SaveAccountDialog extends Dialog {

	final Vector items;
	final Vector secondaryItems;
	final Handler handler;
	final float density;

	/**
	 * x and y place the list's top-left corner on the screen, width is its width in pixels.
	 */
	public SaveAccountDialog(Context context, Vector items, Vector secondaryItems, int x, int y,
			int width, Handler handler) {
		super(context);
		this.items = items;
		this.secondaryItems = secondaryItems;
		this.handler = handler;
		this.density = context.getResources().getDisplayMetrics().density;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SaveAccountListLayout list = new SaveAccountListLayout(this, context);
		list.buildAccountRows();
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scroll);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = x;
		lp.y = y;
		lp.width = width;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}
}
