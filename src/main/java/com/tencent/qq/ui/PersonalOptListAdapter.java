package com.tencent.qq.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

/**
 * Rows of the personal settings screen: 0 the online status (its current value in the view with
 * id TextView01), 1 the own profile, 2 the signature. PersonalOptActivity handles the clicks by
 * position.
 */
public class PersonalOptListAdapter extends BaseAdapter {

	private static final int ITEM_COUNT = 3;
	private static final String[] TITLES = { "我的状态", "个人资料", "个性签名" };

	private final Context context;
	private final LayoutInflater inflater;

	public PersonalOptListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return ITEM_COUNT;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.qq_option_list_item_2, parent, false);
		((TextView) v.findViewById(R.id.text_id)).setText(TITLES[position]);
		if (position != 0) {
			return v;
		}
		// the status row also shows the current status
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		TextView status = new TextView(context);
		status.setId(R.id.TextView01);
		status.setText(statusText());
		row.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * Name of the own status from status_strs: invisible (40), away (30) or online (10).
	 */
	private String statusText() {
		String[] names = context.getResources().getStringArray(R.array.status_strs);
		switch (UICore.getQQ().getOnlineStatus()) {
		case 40:
			return names[0];
		case 30:
			return names[1];
		case 10:
			return names[2];
		default:
			return "";
		}
	}
}
