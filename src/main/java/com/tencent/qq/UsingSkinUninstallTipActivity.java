package com.tencent.qq;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

/**
 * Started by SkinPackageRemovedReceiver when the skin in use was uninstalled (the stored skin has
 * already been reset to "default"). It tells the user and closes itself shortly after.
 */
public class UsingSkinUninstallTipActivity extends Activity {
    private final Handler finishHandler = new ActivityFinishHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "正在使用的皮肤已被卸载，已恢复默认皮肤", Toast.LENGTH_LONG).show();
        finishHandler.sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    protected void onDestroy() {
        finishHandler.removeMessages(0);
        super.onDestroy();
    }
}
