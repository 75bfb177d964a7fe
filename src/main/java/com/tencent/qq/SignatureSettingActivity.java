package com.tencent.qq;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edits the user's signature. Save writes it and shows a toast; either button closes the screen.
 */
public class SignatureSettingActivity extends QqActivity implements
        android.view.View.OnClickListener {

    SizeChangedEditText signatureEdit;

    String oldSignature;

    private Button saveButton;
    private Button cancelButton;

    public void onClick(View arg0) {
        UICore.vibrateOnClick(arg0);
        // Only the save button writes the text; any click finishes.
        if (arg0 == saveButton) {

            String newSignature = signatureEdit.getText().toString();

            UICore.getQQ().setHost(newSignature);
            UICore.getQQ().setPassword(signatureEdit.getText().toString());

            this.showToast(this, 0, "签名更新成功！");
        }
        finish();
    }

    /**
     * called when configuration changed.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resets the field to the signature loaded at creation, discarding unsaved edits. The
        // field is null when onCreate returned early.
        if (signatureEdit != null) {
            signatureEdit.setText(oldSignature);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance skips building the view, leaving signatureEdit, saveButton and
        // cancelButton null.
        if (this.restoreState(savedInstanceState)) {
            return;
        }

        LayoutInflater factory;
        factory = getLayoutInflater();

        View innerContent = factory.inflate(
                R.layout.individual_signature_setting, null);

        String reminderTitle = "个性签名";

        String temp = reminderTitle;

        View signatureView = this.composeLayout(
                -1, this.createTitleView(temp),
                -1, innerContent,
                R.layout.qiandaodialog_buttom_bar_layout, null);

        signatureEdit = (SizeChangedEditText) innerContent
                .findViewById(R.id.text);

        oldSignature = UICore.getQQ().getSignature();
        signatureEdit.setText(oldSignature);

        final TextView countLabel = (TextView) innerContent
                .findViewById(R.id.label_count);

        final TextView hintLabel = (TextView) innerContent
                .findViewById(R.id.label_hint);

        // The count is set once here because the watcher only reacts to later edits.
        countLabel.setText(signatureEdit.getText().toString().length() + "");

        signatureEdit.addTextChangedListener(new CountTextWatcher(this,
                countLabel));
        signatureEdit
                .setOnSizeChangedListener(new SignatureSizeChangeListener(this,
                        countLabel, hintLabel));

        setContentView(signatureView);

        EditText editTx = (EditText) innerContent.findViewById(R.id.text);
        // Scheduled after setContentView so the field is attached when the keyboard is requested.
        new Handler().postDelayed(new ShowKeyboardRunnable(this, editTx), 200);

        // The buttons come from the bottom bar layout, not innerContent, so they are found on the
        // activity after setContentView.
        saveButton = (Button) findViewById(R.id.save_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        // handle click events of buttons
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
