/*
 * Paints one queued remote frame: it takes the oldest DrawData off the activity's pendingFrames,
 * rotates the RGB565 pixels through a reused scratch buffer when needed, copies them into
 * frameBitmap and draws that bitmap scaled to the remote view's surface.
 */
package com.tencent.qq.video;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.QQ.video.codec.NativeCommon;

import java.nio.ByteBuffer;

class ChatVideoSessionActivity$2
    extends Thread
{
    final ChatVideoSessionActivity activity;
    
    ChatVideoSessionActivity$2(ChatVideoSessionActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    public void run()
    {
        try
        {
            byte[] data = null;
            int rotation = -1;
            Canvas canvas;
            SurfaceHolder holder;

            Log.d("doncat", "drawRemote-start");
            // Takes and removes the head while holding the queue's own monitor; on an empty queue
            // get(0) throws and the catch at the end ends the run.
            synchronized (activity.pendingFrames)
            {
                ChatVideoSessionActivity.DrawData drawData = (ChatVideoSessionActivity.DrawData)activity.pendingFrames.get(0);
                data = drawData.data;
                rotation = drawData.rotation;
                activity.pendingFrames.remove(0);
            }
            Log.d("doncat", "drawRemote-syncOK");
            // A rotation of -1 or no frameBitmap yet leaves the surface untouched.
            if (data == null || rotation == -1 || activity.frameBitmap == null || data == null)
            {
                return;
            }
            Log.d("don", "drawRemote");
            if (rotation != 0)
            {
                // The scratch buffer only grows, so it is reallocated once per larger frame size
                // and reused afterwards; the rotation call assumes a 320x240 source.
                if (activity.rotatedBufferSize < data.length)
                {
                    activity.rotatedBufferSize = data.length;
                    activity.rotatedBuffer = new byte[activity.rotatedBufferSize];
                }
                NativeCommon.RotateRGB565(activity.rotatedBuffer, data, 320, 240, rotation);
                
                data = activity.rotatedBuffer;
            }
            activity.frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            holder = activity.remoteView.getHolder();
            canvas = holder.lockCanvas();
            Rect area = canvas.getClipBounds();

            canvas.drawBitmap(activity.frameBitmap, null, area, null);
            holder.unlockCanvasAndPost(canvas);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
