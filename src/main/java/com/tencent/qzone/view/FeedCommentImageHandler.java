/*
 * Handles the feed comment view's handler messages that concern its face toggle view. What 65
 * restores the stored face drawable, while what 8 or 18 with a Drawable payload sizes the toggle
 * to the measured feed image and shows that drawable. Every other message goes only to the base
 * handler.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qq.QQMessageHandler;

class FeedCommentImageHandler extends QQMessageHandler
{
    final QZoneFeedCommentView feedView;

    FeedCommentImageHandler(QZoneFeedCommentView qzonefeedcommentview, Context context)
    {
    	super(context);
    	feedView = qzonefeedcommentview;
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch(message.what)
        {
        default:
            return;

        case 65:
        	feedView.faceToggleView.setImageDrawable(feedView.faceDrawable);
            return;

        case 8:
        case 18:
            break;
        }
        if(!(message.obj instanceof Drawable))
            return;
        ImageView imageview = (ImageView)feedView.rootView.findViewById(R.id.feed_image);
        int height = imageview.getHeight();
        int width = imageview.getWidth();
        // Zero width or height means the feed image has not been measured yet, so the same message
        // is posted again and retried on a later looper pass.
        if(height == 0 || width == 0)
        {
            // Layout not measured yet, try again later
            sendMessage(obtainMessage(message.what, message.obj));
        } else
        {
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(width, height);
            feedView.faceToggleView.setLayoutParams(layoutparams);
            feedView.faceToggleView.setPadding(0, 4, 0, 4);
            feedView.faceToggleView.setImageDrawable((Drawable)message.obj);
        }
    }
}
