/*
 * Swaps a row's two spacer views as the movable list expands or resets it. Expanding shows
 * expanded_space and hides collapsed_space, and resetting does the reverse.
 */
package com.tencent.qq;

import android.view.View;

import com.tencent.qq.widget.MovableListView$BeforeItemExpansionListener;

class FriendGroupItemExpansionListener implements MovableListView$BeforeItemExpansionListener{
	final FriendGroupManagerListActivity activity;

	FriendGroupItemExpansionListener(FriendGroupManagerListActivity activity){
		this.activity=activity;
	}
	@Override
	public void onItemReset(View view) {
		// If either spacer is missing, nothing is changed for that row.
		if(view != null){
			View view1 = view.findViewById(R.id.collapsed_space);
            View view2 = view.findViewById(R.id.expanded_space);
			if(view1 != null && view2 != null){
				view1.setVisibility(View.VISIBLE);
                // Reset also hides expanded_space, so only the collapsed spacer stays visible.
                view2.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	public void onItemExpanded(View view) {
		
		View view1 = view.findViewById(R.id.collapsed_space);
        View view2 = view.findViewById(R.id.expanded_space);
		if(view1 != null && view2 != null){
			view1.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.VISIBLE);
		}
	}
}
