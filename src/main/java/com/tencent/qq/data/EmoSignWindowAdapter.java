/*
 * Fills a grid with images loaded from a list of path strings through the shared ResLoader, one
 * square-cropped ImageView per path. Cells are recycled: a new ImageView is set up only when none
 * is passed in, and each call then binds the image for its position.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qzone.datamodel.resmodel.ResLoader;

import java.util.List;

public class EmoSignWindowAdapter extends BaseAdapter {

	private Context context ;
	private List imagePaths ;
	private float density ;

	public EmoSignWindowAdapter(Context context, List imagePaths) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands for the item; callers get no path from here.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		if (convertView == null) {  // if it's not recycled, initialize some attributes
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Adds 0.5 before the int cast to round 3 dp to the nearest pixel: at density 1.5, 4.5
			// + 0.5 = 5.0 gives 5 px.
			int padding = (int) (3*density + 0.5);
			imageView.setPadding(padding, padding, padding, padding) 	;
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		Bitmap bitmap ;
		// The view is passed along with the path, so the loader knows which ImageView the request
		// belongs to.
		bitmap = ResLoader.getInstance().loadBitmap(context,   (String)imagePaths.get(position) , false, imageView);
		if(bitmap != null){
			imageView.setImageBitmap(bitmap);
		}else{
			// When no bitmap comes back, the path is kept as the view's tag instead, so a recycled
			// view records which image it now stands for while its old picture stays set.
			imageView.setTag(imagePaths.get(position));
		}
		return imageView;
	}

}
