/*
 * Supplies the rows of the feed comment view's list. setItems swaps in a whole list and notifies
 * observers; getView reuses or creates a row view and fills its nick, content and user text from
 * the FeedCommentData at that position, with the portrait from the shared portrait cache or a
 * default avatar.
 */
package com.tencent.qzone.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qzone.datamodel.QZonePortraitData;

import java.util.ArrayList;

class FeedCommentAdapter extends BaseAdapter
{
    ArrayList items;
    final QZoneFeedCommentView feedView;
    
    FeedCommentAdapter(QZoneFeedCommentView qzonefeedcommentview)
    {
        feedView = qzonefeedcommentview;
    }

    public void setItems(ArrayList arraylist)
    {
        items = arraylist;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    public boolean isEnabled(int i)
    {
        // Rows cannot be clicked while the view's current type is 309, 3034 or 3032; any other
        // type falls back to the base adapter rule.
        return feedView.currentType != 309 && feedView.currentType != 3034 && feedView.currentType != 3032 && super.isEnabled(i);
    }

    public Object getItem(int i)
    {
        return items == null ? Integer.valueOf(0) : items.get(i);
    }

    public long getItemId(int i)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = view != null ? view : new FeedCommentItemView(feedView.context);
        FeedCommentData feedcommentdata = (FeedCommentData)items.get(i);
        FeedCommentItemView feedcommentitemview = (FeedCommentItemView)view1;
        feedcommentitemview.nickView.setText(feedcommentdata.nickName);
        feedcommentitemview.contentView.setText(feedcommentdata.replyContent);
        feedcommentitemview.userView.setText(feedcommentdata.userName);
        Bitmap bitmap = QZonePortraitData.getInstance().loadPortrait(feedcommentdata.portraitUin);
        if(bitmap != null)
            feedcommentitemview.avatarView.setImageBitmap(bitmap);
        else
            feedcommentitemview.avatarView.setImageDrawable(feedView.context.getResources().getDrawable(R.drawable.qzone_comment_avatar));
        return feedcommentitemview;
    }
}
