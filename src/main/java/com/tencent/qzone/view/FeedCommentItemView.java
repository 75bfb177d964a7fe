/*
 * A single row of the feed comment list: the constructor inflates the feed comment item layout,
 * looks up its nick, user, content and avatar views into the public fields that the adapter fills,
 * and adds the inflated tree as its child.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
        rootView = inflater.inflate(R.layout.feed_comment_item, null);
        nickView = (TextView)rootView.findViewById(R.id.comment_nick);
    	userView = (TextView)rootView.findViewById(R.id.comment_user);
    	contentView = (TextView)rootView.findViewById(R.id.comment_text);
    	avatarView = (ImageView)rootView.findViewById(R.id.avatar);
        addView(rootView);
    }
}
