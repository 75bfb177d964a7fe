package com.tencent.qq;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final QqMenuActivity$MenuDialog dialog;

    MenuItemClickListener(QqMenuActivity$MenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.dialog.cancel();
        this.dialog.handleMenuItem(((MenuItemWrapper)((QqMenuActivity)this.dialog.menuActivity).menuItems.get(position)).getMenuItem());
        if(((MenuItemWrapper)((QqMenuActivity)this.dialog.menuActivity).menuItems.get(position)).getMenuItem().isEnabled()) {
            this.dialog.menuActivity.onOptionsItemSelected(((MenuItemWrapper)((QqMenuActivity)this.dialog.menuActivity).menuItems.get(position)).getMenuItem());
        }
    }
}
