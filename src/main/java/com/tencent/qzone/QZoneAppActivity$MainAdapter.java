/*
 * Supplies the rows of QZoneAppActivity's app list: position i shows the icon and name whose
 * resource ids sit at index i of the owner's appIconIds and appNameIds.
 */
package com.tencent.qzone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class QZoneAppActivity$MainAdapter extends BaseAdapter {
	/**
	 * Fixed at 8 to match the eight entries in each owner array; a larger count would index past
	 * their end.
	 */
	public int itemCount = 8;
	final QZoneAppActivity owner;

	public QZoneAppActivity$MainAdapter(QZoneAppActivity activity, Context context) {
		this.owner = activity;
	}

    @Override
    public int getCount() {
    	return this.itemCount;
    }
    
    @Override
    public Object getItem(int position) {
		return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View n;
		// A row handed back by the list is reused, and it must be a ListItemView because it is
		// cast without a check.
		if (convertView == null) {
			n = new ListItemView(this.owner, this.owner.getApplicationContext());
		} else {
			n = convertView;
		}
		
		((ListItemView)n).icon.setImageDrawable(this.owner.getApplicationContext().getResources().getDrawable(this.owner.appIconIds[position]));
		((ListItemView)n).label.setText(this.owner.getApplicationContext().getResources().getString(this.owner.appNameIds[position]));
		
		return n;
    }
    
}
