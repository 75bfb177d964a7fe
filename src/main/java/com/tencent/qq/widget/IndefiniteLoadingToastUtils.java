/*
 * Shows a loading toast built from the indefinite_loading_layout view, with optional message text
 * and duration, and returns a Canceler for dismissing it. Each show path creates the toast, sets
 * its view and duration, shows it, then sends message 0 to a new ToastCountdownHandler holding the
 * same toast.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qq.R;

public class IndefiniteLoadingToastUtils {

	static public IndefiniteLoadingToastUtils$Canceler show(Context context)
	{
		// A null message leaves the layout's own text in place.
		return showWithMessage(context, null);
	}

	static public IndefiniteLoadingToastUtils$Canceler showWithMessage(Context context, String message)
	{
		QqToast toast = QqToast.createToast(context);
		ViewGroup contentView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.indefinite_loading_layout, null);
		if(message != null)
		{
			((TextView) contentView.findViewById(R.id.unfinished_loading_text_view)).setText(message);
		}
		toast.setView(contentView);
		// Fixed duration of -1; showWithMessageAndDuration is the same but takes the duration from
		// its caller.
		toast.setDuration(-1);
		toast.show();
		new ToastCountdownHandler(toast).sendEmptyMessage(0);

		return new IndefiniteLoadingToastUtils$Canceler(toast);
	}

	static public IndefiniteLoadingToastUtils$Canceler showWithMessageAndDuration(Context context, String message, int duration)
	{
		QqToast toast = QqToast.createToast(context);
		ViewGroup contentView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.indefinite_loading_layout, null);
		if(message != null)
		{
			((TextView) contentView.findViewById(R.id.unfinished_loading_text_view)).setText(message);
		}
		toast.setView(contentView);
		toast.setDuration(duration);
		toast.show();
		new ToastCountdownHandler(toast).sendEmptyMessage(0);

		return new IndefiniteLoadingToastUtils$Canceler(toast);
	}
}
