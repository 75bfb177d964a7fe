/*
 * Holds the four views of one photo-reply list row and fills them from a PhotoReply: nickname,
 * content, formatted reply time and the author's portrait. The constructor looks the views up
 * once, so bindReply can be called again each time the row is reused.
 */
package com.tencent.qzone;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cannon.PhotoReply;

import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.view.util.DateUtil;

class PhotoReplyHolder {
    final QZonePhotoReplyActivity activity;
    
    //头像
    ImageView avatarView;
    //昵称
    TextView nameView;
    //正文
    TextView contentView;
    //发表时间
    TextView timeView;
    
    public PhotoReplyHolder(QZonePhotoReplyActivity activity, ViewGroup v) {
        this.activity = activity;
        bindViews(v);
    }
    
    public void bindViews(ViewGroup v) {
        nameView = (TextView) v.findViewById(R.id.QZ_photoreply_nickname);
        contentView = (TextView) v.findViewById(R.id.QZ_photoreply_content);
        timeView = (TextView) v.findViewById(R.id.QZ_listitem_post_time);
        avatarView = (ImageView) v.findViewById(R.id.QZ_photoreply_portrait);
    }
    
    public void bindReply(PhotoReply reply) {
        nameView.setText(reply.replyNickname);
        contentView.setText(reply.replyContent);
        timeView.setText(DateUtil.formatTimestamp(reply.replyTime));
        // When the portrait cache returns null, the tiny default portrait is used, so every call
        // replaces the avatar left over from a previous reply.
        Bitmap avatarBitmap = QZonePortraitData.getInstance().loadPortrait(reply.replyUserId);
        if(avatarBitmap != null) {
            avatarView.setImageBitmap(avatarBitmap);
        } else {
            avatarView.setImageDrawable(activity.context.getResources().getDrawable(R.drawable.qz_common_default_portrait_tiny));
        }
    }
}
