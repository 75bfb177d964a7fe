/*
 * Click handler that saves the typed text as a draft and then closes the publish screen.
 */
package com.tencent.qzone;

import android.view.View;

class DraftSaveListener implements View.OnClickListener {
    final QZonePublishMoodActivity activity;

    DraftSaveListener(QZonePublishMoodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handleWidgetIntent();
        activity.inputMethodManager
                .hideSoftInputFromWindow(activity.contentEditText.getWindowToken(), 0);
        String s = activity.contentEditText.getText().toString();
        // The text is committed under the "draft" key before finish is called, so the draft is
        // written even though the activity closes next.
        activity.preferences.edit().putString("draft", s).commit();
        activity.finish();
    }
}
