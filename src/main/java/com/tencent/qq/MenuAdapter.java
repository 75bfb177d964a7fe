package com.tencent.qq;

import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class MenuAdapter extends BaseAdapter {
    final QqMenuActivity$MenuDialog dialog;

    MenuAdapter(QqMenuActivity$MenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return ((QqMenuActivity)this.dialog.menuActivity).menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = this.dialog.menuActivity.getLayoutInflater().inflate(R.layout.menu_grid_item, null);
        }

        ((ImageView)convertView.findViewById(R.id.menu_item_icon)).setImageDrawable(((MenuItemWrapper)((QqMenuActivity)this.dialog.menuActivity).menuItems.get(position)).getIcon());
        int styleId = ((QqMenuActivity)this.dialog.menuActivity).context.getResources().getIdentifier("menuTextStyle", "style", ((QqMenuActivity)this.dialog.menuActivity).context.getPackageName());
        SpannableString title = new SpannableString(((MenuItemWrapper)((QqMenuActivity)this.dialog.menuActivity).menuItems.get(position)).getTitle());
        title.setSpan(new TextAppearanceSpan(((QqMenuActivity)this.dialog.menuActivity).context, styleId), 0, ((MenuItemWrapper)((QqMenuActivity)this.dialog.menuActivity).menuItems.get(position)).getTitle().length(), 33);
        ((TextView)convertView.findViewById(R.id.menu_item_title)).setText(((CharSequence)title));
        if(!((MenuItemWrapper)((QqMenuActivity)this.dialog.menuActivity).menuItems.get(position)).getMenuItem().isEnabled()) {
            ((ImageView)convertView.findViewById(R.id.menu_item_icon)).setAlpha(77);
        }
        else {
            ((ImageView)convertView.findViewById(R.id.menu_item_icon)).setAlpha(0xFF);
        }

        return convertView;
    }
}
