package com.tencent.qzone.view.component;

import android.content.Intent;
import android.view.View;

/**
 * Opens the system picture picker; the picked picture comes back to the activity with request
 * code 605, whose handler also closes the dialog.
 */
class GalleryClickListener implements View.OnClickListener {

  final UploadPhotoDialog photoDialog;

  GalleryClickListener(UploadPhotoDialog photoDialog){
    this.photoDialog=photoDialog;
  }

  public void onClick(View view) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    photoDialog.activity.startActivityForResult(intent, 605);
  }

}
