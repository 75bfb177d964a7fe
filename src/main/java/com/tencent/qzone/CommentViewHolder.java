/*
 * Holds the four views of a comment row and fills them from a PhotoCmt. The constructor looks the
 * views up once; bind then sets name, text, time line and avatar on every call.
 */
package com.tencent.qzone;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cannon.PhotoCmt;

import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.view.util.DateUtil;

class CommentViewHolder {
    final QZonePhotoCommentActivity activity;
    TextView body;
    ImageView avatar;
    TextView title;
    TextView time;

    public CommentViewHolder(QZonePhotoCommentActivity activity, ViewGroup viewgroup) {
        this.activity = activity;
        findViews(viewgroup);
    }

    public void findViews(ViewGroup viewgroup) {
        title = (TextView)viewgroup.findViewById(R.id.user_name_text);
        body = (TextView)viewgroup.findViewById(R.id.user_phone_number_text);
        time = (TextView)viewgroup.findViewById(R.id.barpart_more_text);
        avatar = (ImageView)viewgroup.findViewById(R.id.user_icon);
    }

    public void bind(PhotoCmt photocmt) {
        title.setText(photocmt.nickname);
        body.setText(photocmt.commentContent);
        // With one or more replies, the time line is the formatted timestamp, a space, the count
        // and a fixed suffix, e.g. 3 replies gives "<time> 3" plus the suffix. Zero or fewer
        // replies show only the timestamp.
        if(photocmt.replyNum > 0)
            time.setText((new StringBuilder()).append(DateUtil.formatTimestamp(photocmt.commentTime)).append(" ").append(photocmt.replyNum).append("\u6761\u56DE\u590D").toString());
        else
            time.setText(DateUtil.formatTimestamp(photocmt.commentTime));
        // A portrait returned by loadPortrait is used; a null result falls back to the bundled
        // default avatar drawable.
        Bitmap bitmap = QZonePortraitData.getInstance().loadPortrait(photocmt.commentUserId);
        if(bitmap != null)
            avatar.setImageBitmap(bitmap);
        else
            avatar.setImageDrawable(activity.context.getResources().getDrawable(R.drawable.avatar_qzone));
    }
}
