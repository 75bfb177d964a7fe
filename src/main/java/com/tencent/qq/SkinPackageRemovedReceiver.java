package com.tencent.qq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

class SkinPackageRemovedReceiver extends BroadcastReceiver {
    final SkinEngine engine;

    SkinPackageRemovedReceiver(SkinEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName;
        if("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
            packageName = intent.getData().getEncodedSchemeSpecificPart();
            String filePrefix = packageName.replace(".", "_");
            String filesDir = this.engine.listener.getActivity2().getFilesDir().getAbsolutePath();
            File[] files = new File(filesDir).listFiles();
            File[] fileArray = files;
            int count = files.length;
            int index = 0;
            while(index < count) {
                File file = fileArray[index];
                if(file.getName().startsWith(filePrefix)) {
                    file.delete();
                }

                ++index;
            }

            if(packageName.startsWith("qq.skin")) {
                SharedPreferences preferences = context.getSharedPreferences("QQSharePrefs", 0);
                if(preferences.getString("skin", "default").equalsIgnoreCase(packageName)) {
                    preferences.edit().putBoolean("skin_changed", true).putString("skin", "default").commit();
                    context.startActivity(new Intent(context, UsingSkinUninstallTipActivity.class));
                }
            }
        }
    }
}
