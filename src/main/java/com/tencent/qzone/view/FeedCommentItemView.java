package com.tencent.qzone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One comment row. It sets no click listener of its own, so taps reach the list's item click
 * listener.
 */
class FeedCommentItemView extends RelativeLayout
{
    public TextView userView;
    public TextView nickView;
    public TextView contentView;
    public ImageView avatarView;
    LayoutInflater inflater;
    View rootView;
   
    public FeedCommentItemView(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        // Inflated with no parent and added with default layout params.
        rootView = inflater.inflate(0x7f030024, null);
        nickView = (TextView)rootView.findViewById(0x7f0d00c0);
    	userView = (TextView)rootView.findViewById(0x7f0d00bf);
    	contentView = (TextView)rootView.findViewById(0x7f0d004f);
    	avatarView = (ImageView)rootView.findViewById(0x7f0d00be);
        addView(rootView);
    }
}
