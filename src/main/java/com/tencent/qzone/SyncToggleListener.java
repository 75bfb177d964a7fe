/*
 * Click handler that flips the blog-sync flag, swapping the icon to match and saving the new
 * value.
 */
package com.tencent.qzone;

import android.view.View;

class SyncToggleListener implements View.OnClickListener {
    final QZonePublishMoodActivity activity;

    SyncToggleListener(QZonePublishMoodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(activity.syncToBlog) {
            activity.blogSyncIcon.setImageResource(R.drawable.btn_sync_2_nocheck);
            activity.syncToBlog = false;
            // Slot 2 is passed to setSyncPreference together with the new state, in both branches.
            activity.setSyncPreference(2, false);
        } else {
            activity.blogSyncIcon.setImageResource(R.drawable.btn_sync_2);
            activity.syncToBlog = true;
            activity.setSyncPreference(2, true);
        }
    }
}
