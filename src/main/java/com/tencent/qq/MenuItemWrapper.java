package com.tencent.qq;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

class MenuItemWrapper {
    final QqMenuActivity activity;
    private MenuItem item;

    public MenuItemWrapper(QqMenuActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    public Drawable getIcon() {
        return this.item.getIcon();
    }

    public MenuItem getMenuItem() {
        return this.item;
    }

    public String getTitle() {
        return this.item.getTitle().toString();
    }
}
