/*
 * Text watcher for the mood input. It caps the text at 140 characters, keeps a "(n/140)" counter
 * current and refreshes the publish button after each change.
 */
package com.tencent.qzone;

import android.text.Editable;
import android.text.TextWatcher;

class TextLimitWatcher implements TextWatcher {
    final QZonePublishMoodActivity activity;

    TextLimitWatcher(QZonePublishMoodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String s = activity.contentEditText.getText().toString();
        // Longer text is cut to its first 140 characters, e.g. pasting 150 leaves 140.
        if(s.length() > 140) {
            activity.contentEditText.setText(s.substring(0, 140));
        }
        activity.updatePublishButton();
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        int len = activity.contentEditText.getText().length();
        activity.counterView.setText("(" + len + "/140)");
        activity.counterView.postInvalidate();
        // Any edit also closes the input popup.
        activity.closeInputPopup();
    }
}
