/*
 * Animates a loading indicator by stepping the background drawable level of view
 * id_loading_progress inside the given view. Each message adds 500 and schedules the next step 100
 * ms later while the view is shown, so a full cycle takes 2 s; once the view is hidden the loop
 * stops until a new message is sent.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ProgressAnimationHandler extends Handler
{
	 private int progressLevel = 0;
     private View progressView = null;
     
     
     public ProgressAnimationHandler(View progress)
     {
         progressView = progress;
     }

     @Override
     public void handleMessage(Message msg)
     {
         super.handleMessage(msg);

         if (progressView != null)
         {
             progressLevel += 500;

             // Levels wrap once they pass 10000, the top of a Drawable level; 10000 itself is
             // kept, and the next step turns 10500 into 500.
             if (progressLevel > 10000.0f)
             {
                 progressLevel = (int)(progressLevel - 10000f);
             }

             if (progressView.isShown())
             {
                 progressView.findViewById(R.id.id_loading_progress).getBackground().setLevel(progressLevel);
                 sendEmptyMessageDelayed(0, 100);
             }
         }
     }
}
