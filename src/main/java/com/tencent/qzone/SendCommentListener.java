/*
 * Click handler that posts a new photo comment from the input box. It logs a report, shows
 * progress, sends the comment, then clears the box and hides the keyboard.
 */
package com.tencent.qzone;

import android.view.View;
import android.widget.EditText;

import com.tencent.log.UploadDataHandle;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.util.StringUtil;

class SendCommentListener implements View.OnClickListener {
    final QZonePhotoCommentActivity activity;
    final EditText input;

    SendCommentListener(QZonePhotoCommentActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }

    @Override
    public void onClick(View view) {
        // The report is logged on every click, even when the text turns out empty.
        UploadDataHandle.checkReport("reply_feed", false);
        String s = StringUtil.normalizeSpaces(input.getText().toString());
        // Text that is null or empty after space normalization sends nothing and shows no
        // progress.
        if(s == null || s.length() == 0)
            return;

        (new QZonePrograssCMD(activity.handler, true, activity.getString(R.string.repquery_progress_text)))
                .sendProgress();
        activity.albumData.addPhotoComment(activity.uin, activity.albumId, s, activity.photoId);
        // The box is cleared only after the comment has been passed to addPhotoComment.
        input.setText(null);
        activity.inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
