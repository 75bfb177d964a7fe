/*
 * Applies a drag-and-drop reorder to activity.groups, refreshes the list, moves the selection to
 * the drop position and saves the new order.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.qq.widget.MovableListView$DropListener;

class FriendGroupDropListener implements MovableListView$DropListener{

	final FriendGroupManagerListActivity activity;

	FriendGroupDropListener(FriendGroupManagerListActivity activity){
		this.activity=activity;
	}
	@Override
	public void onDrop(int from, int to) {
		UICore.vibrateOnClick((View) null);
		if(activity.groups != null){
			// Drops out of range are ignored; with 5 groups, to must be 0 to 4.
			if(from < 0 || to > activity.groups.size() -1){
			}else{
				// Remove, then insert: moving from 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E].
				FriendGroupItem item = (FriendGroupItem) activity.groups.remove(from);
				activity.groups.add(to, item);
				if(activity.adapter !=null){
					activity.adapter.notifyDataSetChanged();
				}
				if(activity.listView != null){
					activity.listView.invalidateViews();
					activity.selectedPosition = to;
					activity.selectedGroup = (FriendGroupItem) activity.groups.get(activity.selectedPosition);
					
				}
				activity.saveOrderChanges();
			}
		}
	}
}
