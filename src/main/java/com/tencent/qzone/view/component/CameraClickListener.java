/*
 * A click handler that dismisses a photo dialog and opens the camera, writing to the dialog's
 * current photoPath.
 */
package com.tencent.qzone.view.component;

import android.view.View;

class CameraClickListener implements View.OnClickListener {

  final UploadPhotoDialog photoDialog;

  CameraClickListener(UploadPhotoDialog photoDialog){
    this.photoDialog=photoDialog;
  }

  public void onClick(View view) {
    photoDialog.launchCamera(true,photoDialog.photoPath);
  }

}
