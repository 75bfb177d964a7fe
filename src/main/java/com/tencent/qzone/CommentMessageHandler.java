/*
 * Message handler for the photo comment screen. The base handler processes every message first.
 * For messages 8 and 18, a drawable payload is placed in actionImage and sized like the
 * artile_text view; message 65 restores the default drawable.
 */
package com.tencent.qzone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qq.QQMessageHandler;

class CommentMessageHandler extends QQMessageHandler {
    final QZonePhotoCommentActivity activity;

    CommentMessageHandler(QZonePhotoCommentActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch(message.what) {
        case 8: // '\b'
        case 18: // '\022'
            // A non-Drawable payload for 8 or 18 is ignored.
            if(!(message.obj instanceof Drawable))
                break;
            ImageView imageview = (ImageView)activity.findViewById(R.id.artile_text);
            int j = imageview.getHeight();
            int i = imageview.getWidth();
            // Before layout, the view reports a width or height of 0. In that case the same what
            // and payload are re-posted to this handler, and the step repeats until both sizes are
            // nonzero.
            if(j == 0 || i == 0) {
                sendMessage(obtainMessage(message.what, message.obj));
                return;
            } else {
                // Copies the measured view's width and height onto actionImage.
                android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(i, j);
                activity.actionImage.setLayoutParams(layoutparams);
                // Adds 4 pixels of padding at the top and bottom only.
                activity.actionImage.setPadding(0, 4, 0, 4);
                activity.actionImage.setImageDrawable((Drawable)message.obj);
                return;
            }

        case 65: // 'A'
            // Message 65 shows the default action image instead.
            activity.actionImage.setImageDrawable(activity.defaultDrawable);
            return;

        default:
            break;
        }
    }
}
