/*
 * On connect, unwraps the binder as QQService_2.QQServiceBinder, which works only for a service in
 * the same process. It stores the service in UICore, which OffLineCheckThread polls, then resets
 * UICore state; disconnect leaves the stored service unchanged.
 */
package com.tencent.qq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class OffLineServiceConnection implements ServiceConnection
{
    final OffLineModeController controller;

    OffLineServiceConnection(OffLineModeController controller)
    {
        this.controller = controller;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        UICore.setService(((QQService_2.QQServiceBinder) service).getService());
        UICore.getInstance().resetState();
    }

    public void onServiceDisconnected(ComponentName name)
    {
    }
}
