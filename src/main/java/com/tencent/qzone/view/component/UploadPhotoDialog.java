/*
 * A photo source picker built on QqDialog. Cancel dismisses it, gallery and camera each get their
 * own listener, and the camera saves its capture to the path given at construction. The listener
 * fields are set by their initialisers before the constructor body runs, so they are ready when
 * the buttons are wired.
 */
package com.tencent.qzone.view.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qq.CameraCapture;
import com.tencent.qq.R;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qzone.datamodel.QZoneFeedData;

import java.io.File;

public class UploadPhotoDialog extends QqDialog {
  
  private TextView cameraButton;
  private TextView galleryButton;
  private Button cancelButton;
  private StringBuffer buffer=null;

  private View.OnClickListener dismissListener = new DismissClickListener(this);
  private View.OnClickListener galleryListener = new GalleryClickListener(this);
  private View.OnClickListener cameraListener = new CameraClickListener(this);

  
  String photoPath;
  final Activity activity;

  public UploadPhotoDialog(Activity activity, String photoPath) {
    super(activity, R.layout.photo_select_dialog);
    
    this.activity = activity;
    this.photoPath = photoPath;

    setTitle("请选择");
    
    this.cancelButton = (Button) this.findViewById(R.id.PhotoSelectBtnCancel);
    this.cancelButton.setOnClickListener(this.dismissListener);
    this.galleryButton = (TextView) this.findViewById(R.id.PhotoSelectOptionGallery);
    this.galleryButton.setOnClickListener(this.galleryListener);
    this.cameraButton = (TextView) this.findViewById(R.id.PhotoSelectOptionCameraTaking);
    this.cameraButton.setOnClickListener(this.cameraListener);
  }

  public void launchCamera(boolean dismissAfterFinish, String photoPath) {
    QZoneFeedData.getInstance().consumeMoodPosted();

    File targetFile = new File(photoPath);
    // Any older file at the path is deleted, so a leftover image is not taken for the new capture.
    if (targetFile.exists()) {
      targetFile.delete();
    }
    Uri uri = Uri.fromFile(targetFile);

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // setClass makes the intent explicit, so CameraCapture handles it rather than any app that
    // matches the capture action.
    intent.setClass(activity, CameraCapture.class);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    if (dismissAfterFinish) {
      this.dismiss();
    }
    // The result comes back through the activity's onActivityResult with request code 600. The
    // zero transition removes the switch animation.
    activity.startActivityForResult(intent, 600);
    activity.overridePendingTransition(0, 0);
  }

}
