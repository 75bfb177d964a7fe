/*
 * Sets the count label after every edit to the length of the whole text, so pastes and deletions
 * are counted the same as typing; the other two callbacks do nothing.
 */
package com.tencent.qq;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Keeps the character count label of the signature screen in step with the text.
 */
class CountTextWatcher implements TextWatcher {
    final SignatureSettingActivity activity;
    final TextView countView;

    CountTextWatcher(SignatureSettingActivity activity, TextView countView) {
        this.activity = activity;
        this.countView = countView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane adds two.
        countView.setText(s.length() + "");
    }
}
