/*
 * One row in a blog feed's comment list. The constructor inflates the comment item layout, keeps
 * its child views in public fields, adds it with the feed view's shared layout parameters, and
 * wires a click listener that opens the comment view and a focus listener that highlights the row.
 */
package com.tencent.qzone.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BlogCommentItemView extends RelativeLayout
{
    View.OnClickListener clickListener;
    /**
     * The constructor leaves these blog and comment fields at their defaults; the click listener
     * copies them as they stand when tapped, so they must be set before a click.
     */
    public long blogUin;
    public int blogId;
    public int commentId;
    public String commentNick;
    public long commentUin;
    public String commentText;
    public int commentPubDate;
    public TextView titleView;
  	public TextView dateView;
  	public TextView replyCountView;
  	public ImageView imageView;
    Context context;
    LayoutInflater inflater;
    View rootView;
    final QZoneBlogFeedView feedView;
   
    public BlogCommentItemView(QZoneBlogFeedView qzoneblogfeedview, Context context1)
    {
        super(context1);
        context = context1;
        clickListener = new BlogCommentClickListener(this);
        feedView = qzoneblogfeedview;
        inflater = LayoutInflater.from(context1);
        rootView = inflater.inflate(R.layout.blog_comment_item, null);
        titleView = (TextView)rootView.findViewById(R.id.comment_nick);
    	dateView = (TextView)rootView.findViewById(R.id.comment_user);
    	replyCountView = (TextView)rootView.findViewById(R.id.comment_text);
    	imageView = (ImageView)rootView.findViewById(R.id.avatar);
        addView(rootView, qzoneblogfeedview.itemLayoutParams);
        setClickable(true);
        setOnClickListener(clickListener);
        setOnFocusChangeListener(new BlogCommentFocusListener(this, qzoneblogfeedview));
    }
}
