package com.tencent.qq;

import android.widget.TextView;

class SignatureSizeChangeListener implements SizeChangedEditText.OnSizeChangeListener {
    final SignatureSettingActivity activity;
    final TextView countView;
    final TextView hintView;

    SignatureSizeChangeListener(SignatureSettingActivity activity, TextView countView, TextView hintView) {
        this.activity = activity;
        this.countView = countView;
        this.hintView = hintView;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        this.activity.oldSignature = this.activity.signatureEdit.getText().toString();
        // Hide the side labels when fewer than two lines fit above the bottom padding.
        if(this.activity.signatureEdit.getHeight() - 25 - this.activity.signatureEdit.getPaddingTop() < this.activity.signatureEdit.getLineHeight() * 2) {
            this.activity.signatureEdit.setPadding(this.activity.signatureEdit.getPaddingLeft(), this.activity.signatureEdit.getPaddingTop(), this.activity.signatureEdit.getPaddingRight(), 3);
            this.countView.setVisibility(4);
            this.hintView.setVisibility(4);
        }
        else {
            this.activity.signatureEdit.setPadding(this.activity.signatureEdit.getPaddingLeft(), this.activity.signatureEdit.getPaddingTop(), this.activity.signatureEdit.getPaddingRight(), 25);
            this.countView.setVisibility(0);
            this.hintView.setVisibility(0);
        }
    }
}
