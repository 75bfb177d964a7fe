/*
 * A status-change listener that resets the shared offline-mode controller and then closes the main
 * activity.
 */
package com.tencent.qq;

class MainExitListener implements StatusChangeListener
{
    final MainActivity activity;

    MainExitListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged()
    {
        OffLineModeController.getInstance().reset();

        this.activity.finish();
    }
}
