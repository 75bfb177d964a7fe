/*
 * Adapter for the theme list that takes row images and names from the "img" and "skin" keys of
 * activity.skinItems maps; row 0 is the default theme and row n maps to skinList entry n-1.
 * Binding also writes each row's status into activity.itemPositions, which ThemeItemClickListener
 * reads, so that array fills only for rows already drawn.
 */
package com.tencent.qq;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.qq.skindownload.SkinlistItem;

import java.util.HashMap;

// 主题列表
class ThemeListAdapter extends BaseAdapter {
	final ThemeSettingActivity activity;
	
	ThemeListAdapter(ThemeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.skinItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given; visibility of the radio and sign is reset below so a
		// recycled row does not keep an earlier row's state.
		View view = (convertView != null) ? convertView : 
				activity.getLayoutInflater().inflate(R.layout.theme_setting_item, null);

		ImageView img = (ImageView)view.findViewById(R.id.skinImage);
		img.setImageDrawable((Drawable)((HashMap)activity.skinItems.get(position)).get("img"));
		// Under the night skin, images are drawn at about half opacity, 0x7F of 0xFF.
		if ("qq.skin.night".equals(activity.getSelectedSkinName())) {
			((ImageView)view.findViewById(R.id.skinImage)).setAlpha(0x7F);
		}
		
		((TextView)view.findViewById(R.id.skinName)).setText(((HashMap)activity.skinItems.get(position)).get("skin").toString());
		
		RadioButton btn = (RadioButton)view.findViewById(R.id.isSelected);
		ImageView signImg = (ImageView)view.findViewById(R.id.skinSign);
		btn.setVisibility(View.VISIBLE);
		signImg.setVisibility(View.VISIBLE);
		btn.setButtonDrawable(R.drawable.btn_radio);
		// Row 0 shows only a radio, checked when the selected skin name is "default".
		if (position == 0) {
			btn.setChecked(activity.getSelectedSkinName().equals("default"));
			signImg.setVisibility(View.GONE);
		}else { 
			int status = activity.getSkinStatus(position);
			// Statuses 0, 1 and 3 show a sign image and hide the radio; 2 hides the sign and
			// checks the radio when that skin's package name is the selected one.
			switch (status) {
			case 0:
				signImg.setImageResource(R.drawable.third_skin_update);
				btn.setVisibility(View.GONE);
				break;
			case 1:
				signImg.setImageResource(R.drawable.third_skin_install);
				btn.setVisibility(View.GONE);
				break;
			case 2:
				String installedSkin = activity.getSelectedSkinName();
				String skinName = ((SkinlistItem) ThemeSettingActivity.skinList.get(position-1)).getPackageName();
				btn.setChecked(installedSkin.equals(skinName));
				signImg.setVisibility(View.GONE);
				break;
			case 3:
				signImg.setImageResource(R.drawable.third_skin_gray);
				btn.setVisibility(View.GONE);
				break;
			}
			
			// Created on first bind with one slot per skinList entry.
			if (activity.itemPositions == null) {
				activity.itemPositions = new int[ThemeSettingActivity.skinList.size()];
			}
			activity.itemPositions[position-1] = status;
		}
		
		return view;
	}
	
}
