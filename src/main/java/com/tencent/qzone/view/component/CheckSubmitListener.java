/*
 * A submit handler for a text input dialog. It hands the typed text to the shared QZoneCheckData
 * instance as a verify code, then closes the dialog.
 */
package com.tencent.qzone.view.component;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.tencent.qzone.datamodel.QZoneCheckData;

final class CheckSubmitListener implements View.OnClickListener {

  final EditText text;
  final Dialog dlg;

  CheckSubmitListener(EditText text, Dialog dlg) {
    this.text = text;
    this.dlg = dlg;
  }

  public void onClick(View v) {
    // The text is read at click time, not when the listener is built, and an empty field is still
    // submitted.
    String content = this.text.getText().toString();
    if (content != null) {
      QZoneCheckData.getInstance().submitVerifyCode(content);
      this.dlg.dismiss();
    }
  }

}
