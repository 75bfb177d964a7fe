/*
 * Starts a photo capture on click, passing the shared CameraCapture's shutter, raw and JPEG
 * callbacks to its camera.
 */
package com.tencent.qq;

import android.view.View;

class CameraShutterListener
  implements View.OnClickListener
{
  final CameraCapture capture;

  CameraShutterListener(CameraCapture capture)
  {
    this.capture = capture;
  }

  @Override
  public void onClick(View view)
  {
    if (this.capture.canCapture)
    {
      // The flag is cleared before takePicture, so further taps do nothing while it stays false.
      this.capture.canCapture = false;
      this.capture.camera.takePicture(this.capture.shutterCallback, this.capture.rawCallback, this.capture.jpegCallback);
    }
  }
}
