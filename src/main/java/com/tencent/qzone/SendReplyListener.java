/*
 * Click handler that sends a reply to the comment held by the reply activity. It uses the
 * comment's album and comment ids together with the activity's owner and photo ids.
 */
package com.tencent.qzone;

import android.view.View;
import android.widget.EditText;

import cannon.PhotoCmt;

import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.util.StringUtil;

class SendReplyListener implements View.OnClickListener {
    final QZonePhotoReplyActivity activity;
    final EditText input;

    SendReplyListener(QZonePhotoReplyActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(View view) {
        String s = StringUtil.normalizeSpaces(input.getText().toString());
        // Text that is null or empty after normalizing spaces returns before any progress or send.
        if(s == null || s.length() == 0)
            return;

        (new QZonePrograssCMD(activity.handler, true, activity.getString(R.string.repquery_progress_text)))
                .sendProgress();
        PhotoCmt photocmt = activity.comment;
        // The album id comes from the comment itself rather than from the activity.
        activity.albumData.addReply(activity.albumUin, photocmt.albumId, photocmt.commentId, s, activity.photoId);
        // The input is cleared and the keyboard hidden only after addReply has been called.
        input.setText(null);
        activity.inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
