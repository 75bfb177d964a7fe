/*
 * Shows a popup dialog that lists text items, each with an optional icon, at a caller-given window
 * position and width, and reports the tapped item to a Handler. Callers pass the item arrays
 * through setItemContent before the dialog is shown, because onCreate builds the adapter and
 * ListView from them. A chgItem call made before onCreate is stored and applied to copies of those
 * arrays during creation. A later call edits the visible row directly. A tap sends a message
 * carrying the row position and the list type, then dismisses the dialog.
 */
package com.tencent.qq.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qq.R;

public class CustomedMenu extends AlertDialog
{
	private String[] sContextMenu;
	private int[] iIconMenu;
	private int xPos;
	private int yPos;
	private int width;
	private ListView items;
	private Handler handler;
	private int type;
	/**
	 * Fills text1 through ArrayAdapter and sets the icon for each row; the icon array must be at
	 * least as long as the title array.
	 */
	class MenuAdapter extends ArrayAdapter<String>
	{
		final int[] mIcons;

		public MenuAdapter(Context context, int resource, String[] objects, int[] icon)
		{
			super(context, resource, android.R.id.text1, objects);
			mIcons = icon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v;
			// The cast assumes the root of the row layout is a LinearLayout.
			v = (LinearLayout) super.getView(position, convertView, parent);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// A zero id means no icon, and the image is cleared so a reused convertView does not
			// keep the previous row's icon.
			if (mIcons[position] != 0)
			{
				icon.setImageResource(mIcons[position]);
			}
			else
			{
				icon.setImageDrawable(null);
			}
			return v;
		}
	}
	
	/**
	 * Set when chgItem is called before onCreate has built the list, so the change is applied at
	 * creation instead.
	 */
	boolean needchg;
	public CustomedMenu(Context context, int x, int y, int width, int currentListType, Handler h)
	{
		super(context, R.style.CustomedMenu);
		xPos = x;
		yPos = y;
		this.width = width;
		handler = h;
		type = currentListType;
		needchg = false;
	}

	public void setItemContent(String[] contextMenu, int[] iconId)
	{
		sContextMenu = contextMenu;
		iIconMenu = iconId;
	}

	/**
	 * Only one pending change is held, so a second early chgItem call overwrites the first.
	 */
	int chgPos, chgIcon;
	String chgTitle;
	public void chgItem(int pos, String title, int icon){
		if(items == null){
			// 实际dialog首次弹出时,立即调用此方法,此时items还未加载完毕
			needchg = true;
			chgPos = pos;
			chgTitle = title;
			chgIcon = icon;
			return;
		}
		// Here pos is an index among the ListView's current child views.
		View layout = items.getChildAt(pos);
		TextView tx = (TextView)layout.findViewById(android.R.id.text1);
		tx.setText(title);
		ImageView img = (ImageView)layout.findViewById(android.R.id.icon);
		img.setImageResource(icon);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (needchg)
		{
			// The arrays are cloned so the pending change does not write into the arrays the
			// caller passed in.
			sContextMenu = sContextMenu.clone();
			iIconMenu = iIconMenu.clone();
			sContextMenu[chgPos] = chgTitle;
			iIconMenu[chgPos] = chgIcon;
			needchg = false;
		}

		MenuAdapter adapter = new MenuAdapter(getContext(), R.layout.customed_menu, sContextMenu, iIconMenu);

		// Each row fades in while sliding down from one row height above, over 100 ms.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		// The 0.5 delay is a fraction of the animation length, so each next row starts 50 ms after
		// the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

		items = new ListView(getContext());
		items.setAdapter(adapter);
		items.setLayoutAnimation(controller);
		items.setSelector(R.drawable.trans);
		items.setVerticalFadingEdgeEnabled(false);
		// The window takes the given width, wraps its height to the list, and uses xPos and yPos
		// as its offsets.
		WindowManager.LayoutParams customedLayout = new WindowManager.LayoutParams(//
				width, WindowManager.LayoutParams.WRAP_CONTENT, xPos, yPos, //
				WindowManager.LayoutParams.TYPE_APPLICATION, 0, -3);

		customedLayout.gravity = 0x35;
		getWindow().setAttributes(customedLayout);
		getWindow().setBackgroundDrawableResource(R.drawable.menu_bg);
		

		ViewGroup.LayoutParams layoutPara = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		setContentView(items, layoutPara);
		// A touch outside the list cancels the dialog without sending any message.
		setCanceledOnTouchOutside(true);
		items.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				data.putInt("position", position);//key是消息返回的时候可以取出来
				data.putInt("type", type);
				// dialog command message
				msg.what = 9;
				msg.setData(data);
				handler.sendMessage(msg);
				// The message is sent before dismissing, so the handler receives the choice even
				// though the dialog closes.
				dismiss();
			}

		});
	}
}
