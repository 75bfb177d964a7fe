/*
 * Does the slow part of a camera capture on its own thread: it reads jpegBuffer and pendingState
 * from the capture activity and ends that activity either with a result or with an error message.
 */
package com.tencent.qq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;

class ImageRotateThread extends Thread
{
    final CameraCapture capture;

    ImageRotateThread(CameraCapture capture)
    {
        this.capture = capture;
    }

    /**
     * Runs off the UI thread: decodes the captured bytes, rotates them by pendingState and
     * saves the result.
     */
    public void run()
    {
        Bitmap sourceBitmap = BitmapFactory.decodeByteArray(capture.jpegBuffer, 0, capture.jpegBuffer.length);
        Matrix matrix = new Matrix();
        matrix.setRotate(capture.pendingState);
        // Rotating a 640x480 image by 90 degrees gives a 480x640 bitmap, and filtering smooths the
        // resampled pixels.
        Bitmap rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        try
        {
            capture.saveBitmap(rotatedBitmap);
        }
        catch (IOException e)
        {
            // CaptureMessageHandler turns code 16 into a toast; after that the activity finishes
            // without calling setResult.
            capture.handler.sendEmptyMessage(16);
            e.printStackTrace();
            capture.finish();
            return;
        }
        sourceBitmap.recycle();
        rotatedBitmap.recycle();
        capture.jpegBuffer = null;

        Intent intent = new Intent();
        capture.setResult(CameraCapture.RESULT_OK, intent);

        capture.finish();
    }
}
