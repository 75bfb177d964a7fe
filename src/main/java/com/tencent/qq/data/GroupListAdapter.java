/*
 * Lists group records in rows inflated from group_list_item, showing a default small head image,
 * the group code and the display name. getView reuses a recycled row when given one, otherwise
 * newView inflates one, and bindView fills it from the QGroupInfoRecord at that position.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QGroupInfoRecord;
import com.tencent.qq.R;
import com.tencent.qq.ResProvider;

import java.util.Vector;

public class GroupListAdapter extends BaseAdapter {

	private Vector records ;
	
	private LayoutInflater inflater ;
	public GroupListAdapter(Context context, Vector records){
		this.records = records ;
		// The inflater is fetched once here and reused for every new row.
		inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)); 
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Only inflates when no recycled row is passed in; otherwise the old row is rebound.
			convertView = this.newView(parent) ;
		}
		bindView(convertView,(QGroupInfoRecord) records.elementAt(position)) ;
		
		return convertView ;
	}

	public View newView(ViewGroup parent){
		// attachToRoot is false so the row takes the parent's layout parameters but is added to
		// the list by the adapter, not here.
		return this.inflater.inflate(R.layout.group_list_item, parent, false) ;
	}
	
	private void bindView(View view , QGroupInfoRecord record){
		// The row keeps its record as its tag, so code holding only the view can reach the record.
		view.setTag(record);
        
        ImageView imageView = (ImageView)view.findViewById(R.id.group_icon) ;
        // Each child view is looked up and null-checked, so a layout missing one of these ids
        // still binds the rest.
        if(imageView != null){
        	imageView.setImageBitmap(ResProvider.getDefaultHeadSmall());
        }
        
        TextView tv_groupcode = (TextView) view.findViewById(R.id.tv_groupcode);
        if(tv_groupcode != null){
        	// The group code is shown through String.valueOf, so it appears as its plain decimal
        	// text.
        	tv_groupcode.setText(String.valueOf(record.getGroupCode()));
        }
        
        TextView tv_groupname = (TextView) view.findViewById(R.id.tv_groupname);
        if(tv_groupname != null){
        	tv_groupname.setText(record.getDisplayName());
        }
	}
	
}
