package com.tencent.qq;

import android.view.View;

import com.tencent.qq.widget.MyCheckBox;

class CheckBoxGroupClickListener implements View.OnClickListener {
    final CheckBoxGroupSetup group;
    final MyCheckBox[] checkBoxes;

    CheckBoxGroupClickListener(CheckBoxGroupSetup group, MyCheckBox[] checkBoxes) {
        this.checkBoxes = checkBoxes;
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        UICore.vibrateOnClick(view);
        int index = 0;
        while(index < this.checkBoxes.length) {
            if(view == this.checkBoxes[index]) {
                this.checkBoxes[index].setChecked(true);
            }
            else {
                this.checkBoxes[index].setChecked(false);
            }

            ++index;
        }
    }
}
