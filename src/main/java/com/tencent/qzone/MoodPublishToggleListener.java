/*
 * Toggles whether a mood post is synced. Each click flips the checkbox icon, the activity's
 * syncToQq flag and stored preference 1 together. Turning sync on also checks preference 3, so the
 * flash-notice toast appears only the first time sync is enabled; after that, preference 3 records
 * that it was shown.
 */
package com.tencent.qzone;

import android.view.View;

import com.tencent.qq.QqActivity;

class MoodPublishToggleListener implements View.OnClickListener {
    
    final QZonePublishMoodActivity activity;
    
    MoodPublishToggleListener(final QZonePublishMoodActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if(activity.syncToQq) {
            activity.qqSyncIcon.setImageResource(R.drawable.qz_common_icon_checkbox_small);
            activity.syncToQq = false;
            activity.setSyncPreference(1, false);
        } else {
            activity.qqSyncIcon.setImageResource(R.drawable.qz_common_icon_checkbox_small_selected);
            activity.syncToQq = true;
            activity.setSyncPreference(1, true);
            boolean startedSyncActivity = activity.getSyncPreference(3);
            if(!startedSyncActivity) {
                QqActivity.showToast(activity, 0, activity.getString(R.string.QZ_moodpublish_synctoqq_flashnotice));
                activity.setSyncPreference(3, true);
            }
        }
    }
}
