/*
 * Publishes a mood post from the publish screen. It checks length and rapid taps, then shows a
 * progress message. It then sends either a photo upload or a text mood through the feed data
 * singleton with both sync flags, and finally records report events.
 */
package com.tencent.qzone;

import android.view.View;

import com.tencent.log.UploadDataHandle;
import com.tencent.qq.QqActivity;
import com.tencent.qq.utils.Tools;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.util.StringUtil;

class PostMoodListener implements View.OnClickListener {
    final QZonePublishMoodActivity activity;

    PostMoodListener(QZonePublishMoodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Text is trimmed and its spaces normalized before measuring, so the 140 limit applies to
        // the cleaned text; anything longer returns silently.
        String normalizedText = StringUtil.normalizeSpaces(activity.contentEditText.getText().toString().trim());
        if(normalizedText.length() > 140) return;

        long now = System.currentTimeMillis();
        // A tap within 500 ms of the previous one is dropped, and the timestamp is still
        // refreshed. Rapid taps therefore keep being ignored, e.g. taps at 0, 300 and 700 ms post
        // only once, at 0.
        if(now - activity.pendingId < 500) {
            activity.pendingId = now;
            return;
        }

        activity.pendingId = now;
        // A picture needs external storage in the "mounted" state; otherwise a toast is shown and
        // nothing is sent.
        if(activity.selectedImagePath != null && !Tools.getStorageState().equals("mounted")) {
            QqActivity.showToast(activity, 0, activity.getString(R.string.alert_no_sdcard));
            return;
        }
        (new QZonePrograssCMD(activity.handler, true, activity.getString(R.string.data_progress_text)))
                .sendProgress();

        if(activity.selectedImagePath != null) {
            String text = normalizedText;
            // An empty caption on a photo is replaced with the send_picture_default string.
            if(normalizedText.length() == 0) {
                text = activity.getResources().getText(R.string.send_picture_default).toString();
            }

            QZoneFeedData.getInstance().uploadPhoto(activity.context2, text, activity.selectedImagePath,
                    Boolean.valueOf(activity.syncToQq), Boolean.valueOf(activity.syncToBlog),
                    activity.getHandler());
        } else {
            QZoneFeedData.getInstance().sendMoodWithHandler(0, normalizedText,
                    Boolean.valueOf(activity.syncToQq), Boolean.valueOf(activity.syncToBlog),
                    activity.getHandler());
        }

        // Each enabled sync option adds its own report, and the "mood" report is sent in every
        // case that reaches here.
        if(activity.syncToQq) UploadDataHandle.checkReport("mood_synchqq", false);
        if(activity.syncToBlog) UploadDataHandle.checkReport("mood_synchblog", false);
        UploadDataHandle.checkReport("mood", false);
    }
}
