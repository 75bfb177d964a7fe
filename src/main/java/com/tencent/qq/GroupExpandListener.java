/*
 * Keeps at most one group of the widget list open, because expanding a group collapses every other
 * group that is expanded.
 */
package com.tencent.qq;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener
{
    final WidgetActivity activity;

    GroupExpandListener(WidgetActivity activity)
    {
        this.activity = activity;
    }

    // 展开一个分组时收起其余所有分组
    public void onGroupExpand(int groupPosition)
    {
        int groupCount = activity.expandableList.getExpandableListAdapter().getGroupCount();
        // First collapses the groups with lower indexes, then those with higher ones, and skips
        // the group just expanded; with 5 groups and position 2, groups 0 and 1 are checked, then
        // groups 3 and 4.
        for (int j = 0; ; j++)
        {
            if (j >= groupPosition)
            {
                int k = groupPosition + 1;
                while (k < groupCount)
                {
                    if (activity.expandableList.isGroupExpanded(k))
                        activity.expandableList.collapseGroup(k);
                    k++;
                }
                break;
            }
            if (activity.expandableList.isGroupExpanded(j))
                activity.expandableList.collapseGroup(j);
        }
    }
}
