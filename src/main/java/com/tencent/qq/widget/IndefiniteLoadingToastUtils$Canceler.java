/*
 * Holds the toast shown by IndefiniteLoadingToastUtils; cancel dismisses it once and clears the
 * reference, so repeated calls do nothing.
 */
package com.tencent.qq.widget;

public class IndefiniteLoadingToastUtils$Canceler {

    private QqToast toast = null;

    IndefiniteLoadingToastUtils$Canceler(QqToast toast)
    {
        this.toast = toast;
    }

    public void cancel()
    {
        if(toast != null)
        {
            toast.cancel();
            toast = null;
        }
    }
}
