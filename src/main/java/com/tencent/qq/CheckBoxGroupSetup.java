package com.tencent.qq;

import android.widget.ListView;

import com.tencent.qq.widget.MyCheckBox;

final class CheckBoxGroupSetup implements Runnable {
    final ListView listView;

    CheckBoxGroupSetup(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        MyCheckBox[] checkBoxes = new MyCheckBox[this.listView.getChildCount()];
        int index = 0;
        while(index < checkBoxes.length) {
            checkBoxes[index] = (MyCheckBox)this.listView.getChildAt(index).findViewById(R.id.online_type_check_id);
            checkBoxes[index].setOnClickListener(new CheckBoxGroupClickListener(this, checkBoxes));
            ++index;
        }

        return;
    }
}
