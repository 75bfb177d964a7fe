/*
 * A row view that inflates the appbox_item layout and keeps its icon and label views public for
 * callers to fill. The inflated layout is added as this view's child.
 */
package com.tencent.qzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ListItemView extends LinearLayout {
    final QZoneAppActivity activity;
    LayoutInflater inflater;
    public ImageView icon;
    public TextView label;

    public ListItemView(QZoneAppActivity activity, Context context) {
        super(context);
        this.activity = activity;
        inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the layout params come from addView below: full width and
        // wrap-content height (-1, -2).
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.appbox_item, null);
        icon = (ImageView)layout.findViewById(R.id.image_photo_name);
        label = (TextView)layout.findViewById(R.id.image_photo_count);
        addView(layout, new android.widget.LinearLayout.LayoutParams(-1, -2));
    }
}
