/*
 * Shows a grid of app entries, each a Bundle from the given AppItemList whose "icon" string names
 * a drawable in this package and whose "name" string is the label. getView builds each cell from
 * the app_grid layout and sizes it as a 71 dp square, using the screen density read once in the
 * constructor.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qq.R;

// 视图模板 
public class AppGridItemAdapter extends BaseAdapter{
	private AppItemList items ;
	private Context context ;
	private PackageManager packageManager ;
	/**
	 * Starts at 1.0 and is replaced in the constructor by the display density, which scales the
	 * fixed cell size from dp to pixels.
	 */
	private float density = 1.0f ;
	public AppGridItemAdapter(Context context , AppItemList items){
		this.context = context ;
		this.items = items ;
		packageManager = context.getPackageManager() ;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.density = dm.density;
	}
	@Override
	public int getCount() {
		return this.items.entries.size();
	}

	@Override
	public Bundle getItem(int position) {
		return (Bundle)this.items.entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// A new view is inflated for every call and the recycled view passed in is not reused, so
		// each cell starts from a clean layout.
		v = inflater.inflate(R.layout.app_grid, null);
		ImageView imageView = (ImageView)v.findViewById(R.id.app_icon);
		TextView tv = (TextView)v.findViewById(R.id.app_name);
		Bundle bundle = (Bundle)this.items.entries.get(position);
		String icon = bundle.getString("icon") ;
		// The drawable is found by name at run time; getIdentifier returns 0 when no drawable has
		// that name.
		int iconId = context.getResources().getIdentifier(icon, "drawable",   context.getPackageName()) ;
		imageView.setImageResource(iconId);
		tv.setText(bundle.getString("name"));
		
		// The 71 dp square is truncated to whole pixels: at density 1.5 it is 106.5, giving 106 by
		// 106.
		AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams((int)(71*density), (int)(71*density)) ; 
		v.setLayoutParams(layoutParam);
		return v;
	}

}
