/*
 * Adapts one page of the emotion grid: each position maps to the overall index firstIndex +
 * position, which EmoWindow turns into an emotion code and its drawable. Cells are square
 * ImageViews sized from the screen density and reused when the grid hands one back.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.qq.ui.EmoWindow;

/**
 * One page of the emotion grid. page counts from 1; the page shows count emotions starting at
 * (page - 1) * pageSize, so its positions match ChatWindowsPageItemClickListener's indexes.
 */
public class EmoWindowAdapter extends BaseAdapter {

	private final Context context;
	private final int firstIndex;
	private final int count;
	private final float density;

	public EmoWindowAdapter(Context context, int page, int count, int pageSize) {
		this.context = context;
		// Page 1 starts at index 0; page 3 with pageSize 20 starts at 40, so position 5 there is
		// emotion 45.
		this.firstIndex = (page - 1) * pageSize;
		this.count = count;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		// The item is the boxed emotion code, while getItemId gives the overall index.
		return Integer.valueOf(EmoWindow.getEmotionCode(firstIndex + position));
	}

	public long getItemId(int position) {
		return firstIndex + position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// 4 dp padding rounded to pixels, 30 dp cells
			int padding = (int) (4 * density + 0.5f);
			// At density 1.5, padding is (int) 6.5 = 6 and cell is (int) 45.5 = 45, so each view
			// is 57 px square.
			int cell = (int) (30 * density + 0.5f);
			imageView.setLayoutParams(new AbsListView.LayoutParams(cell + 2 * padding,
					cell + 2 * padding));
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// Set on new and reused views alike, because a reused view still shows another position's
		// emotion.
		imageView.setImageDrawable(EmoWindow.getEmotionDrawable(context,
				EmoWindow.getEmotionCode(firstIndex + position)));
		return imageView;
	}
}
