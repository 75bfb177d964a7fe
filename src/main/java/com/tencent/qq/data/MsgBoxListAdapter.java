/*
 * Supplies rows for a message box list from a Vector of MessageItem entries given through
 * setItems. Each getView inflates a new row, and bindItemView styles it by the item's type (Self,
 * Buddy or His_Date) and, when bubbles are on, by its place in a run (Single, First, Common,
 * Last). Text styles and backgrounds are looked up by name in the skin context, with the app's own
 * resources as the fallback for backgrounds. setItems, getCount and bindItemView reach items under
 * lock; until setItems is called getCount is 0 and getView returns null.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qq.SkinActivity;
import com.tencent.qq.ui.ChatHeader;
import com.tencent.qq.ui.EmoWindow;
import com.tencent.qq.ui.MessageItem;
import com.tencent.qq.ui.MessageItem.Position;
import com.tencent.qq.ui.MessageItem.Type;
import com.tencent.wxplatform.R;

import java.util.Vector;

public class MsgBoxListAdapter extends BaseAdapter
{

	/**
	 * 队列
	 */
	private Vector items=null;
	
	/**
	 * 同步锁
	 */
	private final Object lock = new Object();
	
	private int selectedIndex = -1;
	
	private Rect hitRect = new Rect();
	
	/**
	 * 消息框头部
	 */
	private ChatHeader header = null;
	
	private Context context;
	
	private Context skinContext;
	
	/**
	 * When false, Self and Buddy rows keep the background the inflated layout gives them.
	 */
	private boolean showBubbles;
	
	/**
	 * Screen density handed to EmoWindow.toSpannable; it stays 1 only until the constructor reads
	 * the display metrics.
	 */
	private float density = 1;
	
	private LayoutInflater inflater;

	private Drawable.Callback callback;

	/**
	 * context must be a SkinActivity, because the skin context is fetched from it by a cast.
	 */
	public MsgBoxListAdapter(Context context, Context skinContext, boolean aShowBubbles , Drawable.Callback aCallback)
	{
		this.context = context;
		this.skinContext = ((SkinActivity)this.context).getSkinContext();
		showBubbles = aShowBubbles;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        density = context.getResources().getDisplayMetrics().density;
        callback = aCallback;
	}

	/**
	 * With attachToRoot false, parent supplies layout parameters while the list attaches the row
	 * itself.
	 */
	private View inflateItemView(ViewGroup parent)
	{
		return inflater.inflate(R.layout.msg_box_item_view, parent, false);
	}
	
	private void bindItemView(View view, int position)
	{
		TextView msgTextView = (TextView) view.findViewById(R.id.messagebox_text);
		TextView dateTextView = (TextView) view.findViewById(R.id.messagebox_date);
		View contactSeparatorView = (View) view.findViewById(R.id.contact_separator);
		View rootView = (View) view.findViewById(R.id.contact_linear);

		msgTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		
		synchronized (lock)
		{
			Type msgType = ((MessageItem) items.get(position)).getType();
			Position pos = ((MessageItem) items.get(position)).getPosition();
			
			// 发送者名称，其后接上消息内容
			String msg = ((MessageItem) items.get(position)).getText();

			// The text is msg, then ': ' and the sender when the sender is non-empty; below, [0,
			// msg.length()) is styled as the message and the rest as the suffix. Example: msg "hi"
			// and sender "x" give "hi: x", styled 0–2 and 2–5.
			SpannableString span = EmoWindow.toSpannable(msg
			        + (((MessageItem) items.get(position)).getSender().length() == 0 ? "" : ": "
			                + ((MessageItem) items.get(position)).getSender()), density, callback);
			
			// getIdentifier yields 0 for any style name the skin lacks; the time style is applied
			// only when its id is non-zero.
			int chatSelfPreference = skinContext.getResources().getIdentifier("ChatSelfPreference", "style", skinContext.getPackageName());
			int chatMSGPreference = skinContext.getResources().getIdentifier("ChatMSGPreference", "style", skinContext.getPackageName());
			int chatBuddyPreference = skinContext.getResources().getIdentifier("ChatBuddyPreference", "style", skinContext.getPackageName());
			int chatDatePreference = skinContext.getResources().getIdentifier("ChatDatePreference", "style", skinContext.getPackageName());
			int chatMsgTimePreference = skinContext.getResources().getIdentifier("ChatMSGTimePreference", "style", skinContext.getPackageName());
			
			SpannableString dateTime = null;
			// Self and Buddy differ only in the style of the message part; both put the item's
			// detail text, in the time style, into the date view.
			switch (msgType)
			{
				case Self:
					span.setSpan(new TextAppearanceSpan(skinContext, chatSelfPreference) , 0 , msg.length() ,
					        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new TextAppearanceSpan(skinContext, chatMSGPreference) , msg.length() , span.length() ,
					        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					dateTime = new SpannableString(((MessageItem) items.get(position)).getDetail());
					if(chatMsgTimePreference != 0)
						dateTime.setSpan(new TextAppearanceSpan(skinContext, chatMsgTimePreference), 0, dateTime.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					dateTextView.setText(dateTime);
					msgTextView.setText(span);
					break;
				case Buddy:
					span.setSpan(new TextAppearanceSpan(skinContext, chatBuddyPreference) , 0 , msg.length() ,
					        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new TextAppearanceSpan(skinContext, chatMSGPreference) , msg.length() , span.length() ,
					        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					dateTime = new SpannableString(((MessageItem) items.get(position)).getDetail());
					if(chatMsgTimePreference != 0)
						dateTime.setSpan(new TextAppearanceSpan(skinContext, chatMsgTimePreference), 0, dateTime.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					dateTextView.setText(dateTime);
					msgTextView.setText(span);
					break;
				// A date row shows msg alone in the date style with no background, hides the date
				// view and makes the row neither clickable nor focusable. A type with no case here
				// leaves the views as inflated.
				case His_Date:
					dateTime = new SpannableString(msg);
					view.setBackgroundDrawable(null);
					dateTime.setSpan(new TextAppearanceSpan(skinContext , chatDatePreference) , 0 ,
					        dateTime.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msgTextView.setText(dateTime);
					dateTextView.setVisibility(View.GONE);
					rootView.setBackgroundDrawable(null);
					rootView.setClickable(false);
					rootView.setFocusable(false);
					break;
			}
			// Bubble backgrounds apply only to non-date rows with showBubbles on; each case
			// prefers the skin drawable of the same name and falls back to the app resource when
			// getIdentifier returns 0. First and Common rows also show the separator.
			if (msgType != Type.His_Date && showBubbles)
				switch (pos)
				{
					case Single:
						int chat_list_bg = skinContext.getResources().getIdentifier("chat_list_bg", "drawable", skinContext.getPackageName());
						if(chat_list_bg == 0)
							view.setBackgroundResource(R.drawable.chat_list_bg);
						else
							view.setBackgroundDrawable(skinContext.getResources().getDrawable(chat_list_bg));
						break;
					case First:
						int chat_msg_item_top = skinContext.getResources().getIdentifier("chat_msg_item_top", "drawable", skinContext.getPackageName());
						if(chat_msg_item_top == 0)
							view.setBackgroundResource(R.drawable.chat_msg_item_top);
						else
							view.setBackgroundDrawable(skinContext.getResources().getDrawable(chat_msg_item_top));
						contactSeparatorView.setVisibility(View.VISIBLE);
						break;
					case Common:
						int chat_msg_item_mid = skinContext.getResources().getIdentifier("chat_msg_item_mid", "drawable", skinContext.getPackageName());
						if(chat_msg_item_mid == 0)
							view.setBackgroundResource(R.drawable.chat_msg_item_mid);
						else
							view.setBackgroundDrawable(skinContext.getResources().getDrawable(chat_msg_item_mid));
						contactSeparatorView.setVisibility(View.VISIBLE);
						break;
					case Last:
						int chat_msg_item_bottom = skinContext.getResources().getIdentifier("chat_msg_item_bottom", "drawable", skinContext.getPackageName());
						if(chat_msg_item_bottom == 0)
							view.setBackgroundResource(R.drawable.chat_msg_item_bottom);
						else
							view.setBackgroundDrawable(skinContext.getResources().getDrawable(chat_msg_item_bottom));
						break;
				}		
		}
	}

	/**
	 * Stores the Vector itself, not a copy, under lock, while header is set outside it; no
	 * notifyDataSetChanged is issued here.
	 */
	public void setItems(Vector aItems, ChatHeader aHeader)
	{
		synchronized (lock)
		{	
		items = aItems;
		}
		header = aHeader;
	}
	
	@Override
	public int getCount()
	{
		synchronized(lock)
		{
			return items == null ? 0 : items.size();
		}
	}

	@Override
	public Object getItem(int position)
	{
		// A position at or past items.size() throws ArrayIndexOutOfBoundsException from
		// Vector.get.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position , View convertView, ViewGroup parent)
	{
		// convertView is not reused: each row is inflated anew, so no style or visibility from an
		// earlier row carries over.
		if(items == null)
			return null;
		View itemView = inflateItemView(parent);
		bindItemView(itemView, position);
		return itemView;
	}

}
