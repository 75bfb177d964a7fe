/*
 * Entry activity used when the app must rebuild its state. Before calling the superclass it
 * installs the exception handler and hands the application context to the core objects. It then
 * loads the account and clears the logged-out flag. After super.onCreate it sets up the resource
 * provider and display metrics, starts automatic login and starts the background service.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.log.ExceptionHandler;
import com.tencent.qq.skindownload.SkinDownLoad;

public class RestoreActivity extends Activity
{                                                               

    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        // These steps run before super.onCreate, so the handler and the contexts are already in
        // place when the superclass runs.
        ExceptionHandler.install(getApplicationContext());
        QQ.setContext(getApplicationContext());   
        UICore.getInstance().setContext(this);
        UICore.getInstance().initAccount();
        UICore.getInstance().setLoggedOut(false);
        super.onCreate(savedInstanceState);
        ResProvider.init(getResources());
        SkinDownLoad.initDisplayMetrics(this);
        // Auto-login starts only after the resources and display metrics are set up, and the
        // service is started last.
        OffLineModeController.getInstance().autoLogin(this);  
        Intent serviceintent = new Intent(getApplicationContext(),QQService_2.class); 
        startService(serviceintent);
    }

}
