package com.tencent.qq;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.tencent.qq.widget.MyCheckBox;

final class OfflineModeClickListener implements View.OnClickListener {
    final ListView listView;
    final Context context;

    OfflineModeClickListener(ListView listView, Context context) {
        this.listView = listView;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        UICore.vibrateOnClick(view);
        // Status codes in the order of the list rows.
        short[] statuses = new short[]{10, 40, 30, 20};
        int index = 0;
        while(true) {
            if(index < this.listView.getChildCount()) {
                if(!(((MyCheckBox)this.listView.getChildAt(index).findViewById(R.id.online_type_check_id)).isChecked())) {
                    ++index;
                    continue;
                }
                else {
                    OffLineModeController.getInstance().changeStatusDefault(statuses[index], true, null);
                    short currentStatus = UICore.getAccount().getStatus();
                    if((currentStatus != 20 && statuses[index] == 20) || (currentStatus == 20 && statuses[index] != 20)) {
                        if((this.context instanceof SettingManagerActivity)) {
                            ((SettingManagerActivity)this.context).finish();
                        }

                        return;
                    }
                }
            }

            return;
        }
    }
}
