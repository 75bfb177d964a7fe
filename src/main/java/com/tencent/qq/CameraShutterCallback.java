/*
 * Supplies a camera shutter callback tied to a capture; onShutter does nothing, so the shutter
 * moment triggers no work here.
 */
package com.tencent.qq;

import android.hardware.Camera;

class CameraShutterCallback implements Camera.ShutterCallback
{
    final CameraCapture capture;

    CameraShutterCallback(CameraCapture capture)
    {
        this.capture = capture;
    }

    public void onShutter()
    {
    }
}
