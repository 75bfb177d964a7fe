/*
 * Static helpers: an alert dialog that is shown as soon as it is built, the bottom and reply
 * button bars built through ViewBarCreator with click listeners that post to a given handler, and
 * a URL rewrite.
 */
package com.tencent.qzone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.tencent.qzone.view.component.ReplyDialog;
import com.tencent.qzone.view.component.ViewGroupBarFacade;
import com.tencent.qzone.view.util.ViewBarCreator;

public class QZoneUIUtil {
	public static AlertDialog showAlertDialog(Context context, String title,
			String message, int iconResourceId,
			DialogInterface.OnClickListener[] listeners) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(iconResourceId);
		// listeners[0] becomes the OK button and listeners[1] the cancel button. Extra entries are
		// ignored, an empty array gives no buttons, and a null array throws NullPointerException.
		int listenerNum = listeners.length;
		if (listenerNum > 0)
			builder.setPositiveButton(R.string.alert_button_ok, listeners[0]);
		if (listenerNum > 1)
			builder.setNegativeButton(R.string.alert_button_cancel,
					listeners[1]);
		AlertDialog d = builder.create();
		d.show();
		return d;
	}

	public static ViewGroupBarFacade createBottomBar(Context context,
			Handler handler) {

		int[] iconIds = { R.drawable.i_col,
		R.drawable.i_frd, R.drawable.i_cam };

		// Slots 0 to 2 are null here; slots 0 and 2 get their listeners set directly on the built
		// bar below.
		View.OnClickListener[] listeners = { null, null, null,
				new BarCommentClickListener(handler) };

		ViewGroupBarFacade bottomBar = ViewBarCreator.createBar(context,
				R.drawable.comment_btn, iconIds, listeners,
				Gravity.CENTER);
		ShiftViewClickListener collectionListener = new ShiftViewClickListener(
				handler);
		BarActionClickListener actionListener = new BarActionClickListener(
				handler);
		bottomBar.getElement(0).asView().setOnClickListener(
				collectionListener);
		bottomBar.getElement(2).asView().setOnClickListener(actionListener);
		return bottomBar;

	}

	public static ViewGroupBarFacade createReplyBar(Context context, Handler handler, ReplyDialog dialog) {

		int[] iconIds = {R.drawable.i_return,
		R.drawable.i_mail, R.drawable.i_cam };

		// In order: send message 102, show the reply dialog, send message 300.
		View.OnClickListener[] listeners = { 
			new BarRefreshClickListener(handler), //*点击刷新键 */
				new ReplyDialogClickListener(dialog), 
				new BarReplyClickListener(handler) 

		};

		ViewGroupBarFacade replyBar = ViewBarCreator.createBar(context,
				R.drawable.comment_btn, iconIds, listeners,
				Gravity.CENTER);

		return replyBar;

	}

	public static String normalizeUrl(String url) {
		if (url == null) {
			return null;
		}
		// Only the part from the '?' onward changes: its first 's' becomes 'b'. Example:
		// "a/p?s=1&s=2" gives "a/p?b=1&s=2". Without a '?' the result is null, not the input.
		int index = url.indexOf('?');
		if (index != -1) {
			StringBuffer sb = new StringBuffer();
			sb.append(url.substring(0, index));
			sb.append(url.substring(index, url.length()).replaceFirst("s","b"));
			return sb.toString();
		}
		return null;
	}

}
