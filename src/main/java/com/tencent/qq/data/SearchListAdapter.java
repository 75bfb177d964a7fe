/*
 * Lists search results from a Vector of SearchResultItem using a row layout and view ids chosen by
 * the caller, showing each item's avatar and nickname. getView reuses a recycled row or inflates
 * layoutResId through newView, then bindView fills it for that position.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qq.ui.SearchResultItem;

import java.util.Vector;

public class SearchListAdapter extends BaseAdapter{
	private final Vector items;
	private int layoutResId ;
	/**
	 * viewIds[0] must be the avatar ImageView and viewIds[1] the nickname TextView; an array
	 * shorter than two throws ArrayIndexOutOfBoundsException in bindView.
	 */
	private int viewIds[] ;
	private LayoutInflater inflater;

	public SearchListAdapter(Context context, Vector fontItems  , int layoutResId , int viewIds[])
	{
		this.items = fontItems;
		this.layoutResId = layoutResId ; 
		this.viewIds = viewIds ;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.elementAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = newView(parent);
		}
		
		bindView(convertView, (SearchResultItem)this.items.elementAt(position) , viewIds );
		return convertView;
	}

	public View newView(ViewGroup parent)
	{
		// attachToRoot is false so the parent's layout parameters apply while the list itself adds
		// the row.
		return this.inflater.inflate(layoutResId, parent, false);
	}


	private void bindView(View view, SearchResultItem item , int viewIds[]){
		
		// Stores the item on the row so it can be read back from the view alone.
		view.setTag(item);
        
        ImageView imageView = (ImageView)view.findViewById(viewIds[0]); // 头像
        // A missing id in the chosen layout leaves that part unset instead of failing.
        if(imageView != null){
        	imageView.setImageBitmap(item.getAvatar());
        }
        
        TextView tv_firstLen = (TextView) view.findViewById(viewIds[1]);// 昵称
        if(tv_firstLen != null){
        	tv_firstLen.setText(item.getNickname());
        }		
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

}
