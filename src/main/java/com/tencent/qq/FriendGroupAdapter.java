/*
 * Supplies rows for the friend-group list from activity.groups and handles the taps inside those
 * rows. getView reuses or inflates a row, fills in the name, and hides the arrows, edit controls
 * and spacers. It shows them again for the selected row when type is not 0. Rows and arrows carry
 * their position as a tag, and onClick dispatches on type and view id to choose, move, rename,
 * delete or select a group.
 */
package com.tencent.qq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class FriendGroupAdapter extends BaseAdapter implements View.OnClickListener {
	final FriendGroupManagerListActivity activity;
	private LayoutInflater inflater;
	
	public FriendGroupAdapter(FriendGroupManagerListActivity activity, Context context){
		super();
		this.activity= activity;
		// The inflater is fetched once here and reused by every getView call.
		inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		
	}

	public int getCount() {
		return activity.groups.size();
	}

	public Object getItem(int i) {
		return activity.groups.get(i);
	}

	public long getItemId(int i) {
		// Returns the group's own id rather than its position, which fits hasStableIds returning
		// true while rows are reordered.
		return (long) ((FriendGroupItem) activity.groups.get(i)).id;
	}

	public View getView(final int position, View view, ViewGroup viewgroup) {
		View view1 = view;
		if(view1 == null){
			// A null convertView gets a fresh row inflated with no parent; otherwise the recycled
			// row is reused.
			view =inflater.inflate(R.layout.friend_group_manager_list_row2, null);
		}
		else{
			view =view1;
		}
		android.widget.TextView textview = (android.widget.TextView) view.findViewById(R.id.group_name);
		textview.setText(((FriendGroupItem) activity.groups.get(position)).name);
		android.widget.ImageView upimageview = (android.widget.ImageView) view.findViewById(R.id.up);
		android.widget.ImageView downimageview = (android.widget.ImageView) view.findViewById(R.id.down);
		// Optional parts are hidden first because a recycled row may still show an earlier
		// selection's state.
		upimageview.setVisibility(android.view.View.INVISIBLE);
		downimageview.setVisibility(android.view.View.INVISIBLE);
		View normalMode = view.findViewById(R.id.group_normalMode);
		normalMode.setVisibility(android.view.View.INVISIBLE);
		View view2 = view.findViewById(R.id.collapsed_space);
		View view3 = view.findViewById(R.id.expanded_space);
		view2.setVisibility(android.view.View.INVISIBLE);
		view3.setVisibility(android.view.View.VISIBLE);
		// Arrows, rename, delete and the selected background appear only when type is not 0 and
		// this row is selected. In type 0 the background is never set.
		if(activity.type != 0){
			if(activity.selectedPosition == position){
				upimageview.setVisibility(android.view.View.VISIBLE);
				downimageview.setVisibility(android.view.View.VISIBLE);
				normalMode.setVisibility(android.view.View.VISIBLE);
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.friend_group_list_item_selected_bg));
			}
			else{
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.friend_group_list_item_bg));
			}
			
		}
		view.setVisibility(android.view.View.VISIBLE);
		textview.setVisibility(android.view.View.VISIBLE);
		view.setPadding(0, 0, 0, 0);
		
		// Position tags let onClick and the drag listener find the row's group; a tag of 2 maps to
		// groups.get(2).
		upimageview.setTag(Integer.valueOf(position));
		upimageview.setOnClickListener(this);
		downimageview.setTag(Integer.valueOf(position));
		downimageview.setOnClickListener(this);
		// Rename and delete carry no tag; onClick uses selectedGroup for them instead.
		view.findViewById(R.id.group_rename).setOnClickListener(this);
		view.findViewById(R.id.group_delete).setOnClickListener(this);
		view.setTag(Integer.valueOf(position));
		view.setOnClickListener(this);
		
		return view;
	}

	public boolean hasStableIds() {
		return true;
	}

	public void onClick(View view) {
		if(view != null){
			// In type 0 a tap chooses the tapped group at once. Otherwise the arrows move the
			// group at selectedPosition, rename and delete act on it, and any other tap selects the
			// row.
			if(activity.type == 0){
				activity.selectedGroup = (FriendGroupItem) activity.groups.get(((Integer)view.getTag()).intValue());
				UICore.vibrateOnClick(view);
				activity.chooseGroup(activity.selectedGroup.id);
				
			}
			else{
				if(view.getId() == R.id.up ){
					// Arrows ignore their own tag and act on selectedPosition, refreshing
					// selectedGroup before the move.
					activity.selectedGroup = (FriendGroupItem) activity.groups.get(activity.selectedPosition);
					activity.moveGroupUp(activity.selectedGroup.id);
				}
				else if(view.getId() == R.id.down ){
					activity.selectedGroup = (FriendGroupItem) activity.groups.get(activity.selectedPosition);
					activity.moveGroupDown(activity.selectedGroup.id);
				}
				else if(view.getId() == R.id.group_rename ){
					activity.showRenameDialog(activity.selectedGroup.id);
				}
				else if(view.getId() == R.id.group_delete ){
					activity.showDeleteGroupDialog(activity.selectedGroup.id);
				}
				else{
					activity.selectItem(view);
				}
			}
		}
	}

}
