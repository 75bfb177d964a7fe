package com.tencent.qq;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardRunnable implements Runnable {
    final SignatureSettingActivity activity;
    final EditText text;

    ShowKeyboardRunnable(SignatureSettingActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        ((InputMethodManager)this.activity.getSystemService("input_method")).showSoftInput(this.text, 0);
    }
}
