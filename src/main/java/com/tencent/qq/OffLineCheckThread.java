/*
 * Background thread that waits for the service and then routes the user to the right screen. The
 * whole run holds the controller's syncLock, so checks using that lock run one at a time. Screen
 * changes are posted to the controller's mainHandler rather than started on this thread.
 */
package com.tencent.qq;

import android.app.Activity;

class OffLineCheckThread extends Thread
{
    final OffLineModeController controller;
    Activity activity;

    public OffLineCheckThread(OffLineModeController controller,
        Activity activity)
    {
        super();
        this.controller = controller;
        // This is cleared at construction, so only a suspend after this point cancels the switch
        // to MainActivity.
        controller.suspended = false;
        this.activity = activity;
    }

    public void run()
    {
        synchronized (this.controller.syncLock)
        {
            /* Make sure service is up */
            for (int i = 0; i < 8; i++)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    break;
                }

                if (UICore.getService() != null)
                {
                    break;
                }
            }

            if (UICore.getService() == null)
            {
                this.controller.mainHandler.post(new LoginActivityStartRunnable(this));
            }
            else
            {
                /* Make sure we still need to start MainActivity */
                if (controller.suspended || (UICore.getInstance().getCurrentActivity() instanceof MainActivity))
                {
                    return;
                }

                /* Start MainActivity if service is up */
                this.controller.mainHandler.post(new MainActivityStartRunnable(this));
            }
        }
    }
}
