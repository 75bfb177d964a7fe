package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Blank screen opened after the offline-settings logout. It only hands over to the system's
 * wireless settings and closes itself, so returning from there lands on the previous task.
 */
public class NothingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
        } catch (Exception e) {
        }
        finish();
    }
}
