/*
 * Closes a photo dialog on click. It serves as the cancel action and has no other side effect.
 */
package com.tencent.qzone.view.component;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

  final UploadPhotoDialog photoDialog;

  DismissClickListener(UploadPhotoDialog photoDialog){
    this.photoDialog=photoDialog;
  }

  public void onClick(View view) {
    photoDialog.dismiss();
  }

}
