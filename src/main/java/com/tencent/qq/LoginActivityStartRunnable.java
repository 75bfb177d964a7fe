/*
 * Posted by the offline check thread when no service appeared: it opens the login screen from the
 * thread's activity and finishes that activity so back does not return to it.
 */
package com.tencent.qq;

import android.content.Intent;

class LoginActivityStartRunnable implements Runnable
{
    final OffLineCheckThread thread;

    LoginActivityStartRunnable(OffLineCheckThread thread)
    {
        this.thread = thread;
    }

    public void run()
    {
        Intent i = new Intent(this.thread.activity, LoginActivity.class);
        this.thread.activity.startActivity(i);
        this.thread.activity.finish();
    }
}
