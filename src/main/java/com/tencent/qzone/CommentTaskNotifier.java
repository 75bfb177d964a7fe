/*
 * Resource-task callback for the comment screen. Errors are ignored. When a finished task's URL
 * equals the activity's thumbUrl, a refresh is posted to the UI thread.
 */
package com.tencent.qzone;

import com.tencent.qzone.datamodel.resmodel.ResNotifier;
import com.tencent.qzone.datamodel.resmodel.ResTask;

class CommentTaskNotifier implements ResNotifier {
    final QZonePhotoCommentActivity activity;

    CommentTaskNotifier(QZonePhotoCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ResTask restask, Exception exception) {
    }

    @Override
    public boolean onComplete(ResTask restask) {
        // onComplete returns false whichever branch runs.
        if(restask.getUrl().equals(activity.thumbUrl)) {
            activity.runOnUiThread(new RefreshCommentsTask(this));
            return false;
        }
        return false;
    }
}
