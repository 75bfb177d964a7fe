/*
 * Adds the tapped buddy to Widget.widgetBuddies from the widget picker list, or removes it,
 * allowing at most four on the add path, then broadcasts a widget update.
 */
package com.tencent.qq;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.tencent.gqq2010.core.im.BuddyRecord;

import java.util.Vector;

// 该方案中，添加widget窗口的按钮事件
class WidgetChildClickListener implements ExpandableListView.OnChildClickListener
{
    final WidgetActivity activity;

    WidgetChildClickListener(WidgetActivity activity)
    {
        this.activity = activity;
    }

    public boolean onChildClick(ExpandableListView listView, View childView, int groupPosition, int childPosition, long id)
    {
        // Each child row must carry a widget_sel CheckBox and a BuddyRecord tag, or these casts
        // fail.
        CheckBox checkBox = (CheckBox)childView.findViewById(R.id.widget_sel);
        BuddyRecord buddyRecord = (BuddyRecord)childView.getTag();
        if (checkBox.isChecked())
        {
            activity.updateWidgetBuddy(activity, buddyRecord, false);
            checkBox.setChecked(false);
        }
        else
        {
            if (Widget.widgetBuddies == null)
                Widget.widgetBuddies = new Vector();
            // When four buddies are already chosen, the tap shows a toast and returns with no
            // change and no broadcast.
            if (Widget.widgetBuddies.size() >= 4)
            {
                Toast.makeText(activity, activity.getString(R.string.widget_max_buddies), 0).show();
                return true;
            }
            // A buddy that is already in the list only has its box checked again; nothing is added
            // and no update is sent.
            if (Widget.containsBuddy(buddyRecord.getUin()))
            {
                checkBox.setChecked(true);
                return true;
            }
            activity.updateWidgetBuddy(activity, buddyRecord, true);
            checkBox.setChecked(true);
        }
        // The remove path and the add path both reach this broadcast to the Widget receiver.
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
        intent.setClassName("com.tencent.qq", "com.tencent.qq.Widget");
        intent.putExtra("widget", 4);
        activity.sendBroadcast(intent);
        return true;
    }
}
