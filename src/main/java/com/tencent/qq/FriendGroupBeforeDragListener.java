/*
 * Allows dragging only the row whose position tag equals selectedPosition. For that row it
 * vibrates and hides both spacer views, then returns true. For any other row it returns false and
 * changes nothing.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.qq.widget.MovableListView$BeforeDragListener;

class FriendGroupBeforeDragListener implements MovableListView$BeforeDragListener{
	final FriendGroupManagerListActivity activity;

	FriendGroupBeforeDragListener(FriendGroupManagerListActivity activity){
		this.activity=activity;
	}
	@Override
	public boolean canDrag(View view) {
		boolean flag1=false;
		if(((Integer)view.getTag()).intValue() != activity.selectedPosition){
			flag1=false;
		}
		else{
			UICore.vibrateOnClick(view);
			if(view != null){
				View view1 = view.findViewById(R.id.collapsed_space);
				View view2 = view.findViewById(R.id.expanded_space);
				if(view1 != null && view2 != null){
					view1.setVisibility(View.INVISIBLE);
					view2.setVisibility(View.INVISIBLE);
				}
			}
			flag1=true;
		}
		return flag1;
	}
}
