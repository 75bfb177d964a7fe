package com.tencent.qq;

import android.hardware.Camera;

class EmptyPictureCallback implements Camera.PictureCallback {
    final CameraCapture capture;

    EmptyPictureCallback(CameraCapture capture) {
        this.capture = capture;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }
}
