/*
 * Builds a two-level list where every group has a text header and exactly one child row, a
 * GridView. The groups list holds header strings and the children list holds one ListAdapter per
 * group, matched by index, so both lists must be the same length and in the same order. Headers
 * are plain TextViews built in code; the child row is inflated from expandable_item.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.qq.R;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {

	private Context context ;
	private List groups ; 
	private List children ; 
	/**
	 * Set lazily in getChildView rather than in the constructor.
	 */
	private LayoutInflater inflater ;

	public ExpandableAdapter(Context context, List groups, List children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}
	
	/**
	 * Height 30 and left padding 36 are raw pixels, not scaled by screen density.
	 */
	private TextView createGroupView(String s){
		TextView tv ; 
		tv = new TextView(context);
		tv.setHeight(30);
		tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		tv.setPadding(12*3, 0, 0, 0)	;	
		tv.setText(s);
		return tv ;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Ignores childPosition, since each group has a single child: the whole adapter for that
		// group's grid.
		return children.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition ;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
		View view_Expandableitem = inflater.inflate(R.layout.expandable_item, parent , false);
		GridView gridView = (GridView) view_Expandableitem.findViewById(R.id.expandableView);
		// The group's own adapter is cast to ListAdapter here, so a children entry of any other
		// type throws ClassCastException.
		gridView.setAdapter((ListAdapter)children.get(groupPosition));
		// Gives each grid the group index as its id, so the grid inside a row tells which group it
		// belongs to.
		gridView.setId(groupPosition);
		return view_Expandableitem;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child per group, the grid holding all that group's items.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new header view is made on every call; convertView is not reused.
		return 	this.createGroupView((String)groups.get(groupPosition));
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	
}
