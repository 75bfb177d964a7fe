package com.tencent.qq;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {
    final QqMenuActivity activity;

    MenuKeyListener(QqMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == 84) {
            return true;
        }
        else if(keyCode == 82) {
            dialog.dismiss();
        }

        return false;
    }
}
