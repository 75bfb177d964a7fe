/*
 * Highlights a blog comment row while it has focus: on gaining focus the row's inflated root gets
 * the platform list-selector drawable, and on losing focus its background becomes transparent.
 */
package com.tencent.qzone.view;

import android.view.View;

class BlogCommentFocusListener
    implements android.view.View.OnFocusChangeListener
{

    final BlogCommentItemView commentItem;
    final QZoneBlogFeedView feedView;
    
    BlogCommentFocusListener(BlogCommentItemView blogcommentitemview, QZoneBlogFeedView qzoneblogfeedview)
    {
    	commentItem = blogcommentitemview;
        feedView = qzoneblogfeedview;
    }

    public void onFocusChange(View view, boolean flag)
    {
        if(flag)
        	commentItem.rootView.setBackgroundDrawable(commentItem.context.getResources().getDrawable(android.R.drawable.list_selector_background));
        else
        	commentItem.rootView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }
}
