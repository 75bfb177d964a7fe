/*
 * A Toast subclass that keeps its own view and duration, and routes show and cancel to a
 * ToastWindow instead of Toast's own methods. The factories inflate one of several layouts, fill
 * in text and sometimes an icon, and return the toast without showing it. A static currentToast
 * holds the most recent toast, and making a new one or calling showToast cancels it first.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class QqToast extends Toast {

    /**
     * Not assigned in this class; isShowing is false while it is null.
     */
    View anchorView;

    /**
     * Toast.LENGTH_SHORT, Toast.LENGTH_LONG, -1 to skip the delayed ToastWindow call, or any other
     * value passed on as that call's delay.
     */
    private int duration;

    Context context = null;

    final Handler handler = new Handler();

    static Toast currentToast;

    private ToastWindow toastTimer;

    View view;

    /**
     * Cancels the current toast, becomes current itself, and keeps the application context.
     */
    private QqToast(Context context) {
        super(context.getApplicationContext());

        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = this;
        this.context = context.getApplicationContext();

        this.toastTimer = new ToastWindow(this, context.getApplicationContext());
    }

    public static Toast makeTextFromResource(Context context, int resId, int duration) {
        return makeTextWithLayout(context, context.getResources().getText(resId), duration);
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context The context to use. Usually your {@link android.app.Application} or {@link android.app.Activity} object.
     * @param text The text to show. Can be formatted text.
     * @param duration How long to display the message. Either {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
     */
    public static Toast makeTextWithLayout(Context context, CharSequence text, int duration) {

        // create the toast instead of the super class

        QqToast result = new QqToast(context);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.message_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.toastTextView);
        tv.setText(text);

        result.setView(v);
        result.setDuration(duration);

        return result;
    }

    /**
     * Unlike the other factories, builds a plain platform Toast, not shown. A null context only
     * cancels the current toast and returns it; with isCustomView the toast has no view or text,
     * so the caller must set a view before showing.
     */
    public static Toast showToast(Context context, CharSequence text, int duration, boolean isCustomView) {
        if (currentToast != null) {
            currentToast.cancel();
        }

        if (context == null) {
            return currentToast;
        }

        if (isCustomView) {
            currentToast = new Toast(context.getApplicationContext());
        } else {
            currentToast = Toast.makeText(context.getApplicationContext(), text, duration);
        }

        return currentToast;
    }

    public static QqToast createToast(Context context) {
        QqToast toast = new QqToast(context);

        return toast;
    }

    public static Toast makeStyledTextFromResource(Context context, int resId, int duration) {
        return makeStyledText(context, context.getResources().getText(resId), duration);
    }

    public static Toast makeStyledText(Context context, CharSequence text, int duration) {

        // create the toast instead of the super class

        QqToast result = new QqToast(context);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.message_toast_small, null);
        TextView tv = (TextView) v.findViewById(R.id.toastTextView);
        tv.setText(text);

        result.setView(v);
        result.setDuration(duration);

        return result;
    }

    /**
     * A toast with the warning icon, telling of a failure.
     */
    public static Toast makeError(Context context, CharSequence text, int duration) {
        return makePictureText(context, text, duration, R.drawable.toast_icon_warning);
    }

    /**
     * A toast with the notice icon, telling of a success.
     */
    public static Toast makeSuccess(Context context, CharSequence text, int duration) {
        return makePictureText(context, text, duration, R.drawable.toast_icon_notice);
    }

    private static Toast makePictureText(Context context, CharSequence text, int duration, int icon) {
        QqToast result = new QqToast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.toast_with_picture, null);
        ((TextView) v.findViewById(R.id.toast_text)).setText(text);
        ((ImageView) v.findViewById(R.id.toast_picture)).setImageResource(icon);

        result.setView(v);
        result.setDuration(duration);

        return result;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // create the toast instead of the super class

        QqToast result = new QqToast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.message_toast_text, null);

        // android.R.id.message is the id setText later looks up.
        TextView tv = (TextView) v.findViewById(android.R.id.message);
        tv.setText(text);

        result.view = v;
        result.duration = duration;

        return result;
    }

    public boolean isShowing() {
        if (anchorView != null) {
            return anchorView.isShown();
        }

        return false;
    }

    @Override
    public void cancel() {
        // Cancelling asks the ToastWindow for its delayed step with no delay.
        toastTimer.showDelayed(0);
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setText(CharSequence s) {
        // Works only when the view holds a TextView with android.R.id.message, as the layout from
        // makeText does.
        if (view == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }

        TextView tv = (TextView) view.findViewById(android.R.id.message);

        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }

        tv.setText(s);
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void show() {
        // Shows through the ToastWindow, then schedules its delayed call: 2000 for LENGTH_SHORT,
        // 4000 for LENGTH_LONG, the duration itself for other values, and nothing for -1.
        toastTimer.show();

        if (duration != -1) {
            if (duration == Toast.LENGTH_SHORT) {
                toastTimer.showDelayed(2000);
            } else if (duration == Toast.LENGTH_LONG) {
                toastTimer.showDelayed(4000);
            } else {
                toastTimer.showDelayed(duration);
            }
        }
    }
}
