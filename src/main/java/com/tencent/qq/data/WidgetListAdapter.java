/*
 * Supplies an expandable list of buddy groups whose rows carry a checkbox: groups holds TreeNode
 * headers and children holds one list of buddy records per group at the same index. Each child row
 * gets avatar, badge and a coloured name from bindRecordView, and its CheckBox is ticked when
 * Widget.containsBuddy reports the record's uin. Group rows show the name and an [online/total]
 * count, with the count's left padding derived from the measured width of the name. Colours come
 * only from app resources, with no skin lookup and no selected-row highlight.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.TreeNode;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.qq.ResProvider;
import com.tencent.qq.Widget;
import com.tencent.wxplatform.R;

import java.util.Iterator;
import java.util.List;

/**
 * 可伸缩List数据适配器
 */
public class WidgetListAdapter extends BaseExpandableListAdapter
{
	/**
	 * 上下文
	 */
	private Context context = null;
	
	/**
	 * 列表组数据
	 */
	private List groups;
	
	private int groupIconRes;
	
	private int groupTextIds;
	
	/**
	 * 项目子图表标识Id数据
	 */
	private int childIconIds[];
	
	/**
	 * 项目子数据
	 */
	private List children;
	
	private int childLayoutRes;
	
	private int groupLayoutRes;
	
	/**
	 * 项目子视图标识Id数据
	 */
	private int itemViewIds[];
	
	/**
	 * 列表视图
	 */
	private LayoutInflater inflater;
	
	/**
	 * 构造函数
	 */
	public WidgetListAdapter(Context context , List groups , int groupIconRes , int groupTextIds , int[] childIconIds ,
	        List children , int childLayoutRes , int groupLayoutRes , int[] itemViewIds)
	{
		this.context = context;
		this.groups = groups;
		this.groupIconRes = groupIconRes;
		this.groupTextIds = groupTextIds;
		this.childIconIds = childIconIds;
		this.children = children;
		this.childLayoutRes = childLayoutRes;
		this.groupLayoutRes = groupLayoutRes;
		this.itemViewIds = itemViewIds;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 构造函数
	 */
	public WidgetListAdapter(Context context , List groups , int groupIconRes , int[] childIconIds , List children ,
	        int childLayoutRes , int[] itemViewIds)
	{
		// The shorter form passes groupIconRes also as groupTextIds, and childLayoutRes also as
		// groupLayoutRes.
		this(context , groups , groupIconRes , groupIconRes , childIconIds , children , childLayoutRes , childLayoutRes ,
		        itemViewIds);
	}
	
	/**
	 * Counts records whose status is not 20; unlike the isOnline test in bindRecordView, status 0
	 * counts here. Example: statuses 10, 0 and 20 give 2.
	 */
	private int countOnlineRecords(int group)
	{
		int count = 0;
		for (Iterator iter = ((List) children.get(group)).iterator(); iter.hasNext();)
		{
			CommonBuddyRecord item = (CommonBuddyRecord) iter.next();
			if (((BuddyRecord) item).getOnlineStatus() != 20)
				count++;
		}
		
		return count;
	}
	
	/**
	 * viewIds must hold at least four ids in this order: avatar image, badge image, name text,
	 * status text. A null record gets a placeholder icon and empty texts.
	 */
	private void bindRecordView(View view , CommonBuddyRecord record , int[] viewIds)
	{
		ImageView image1 = (ImageView) view.findViewById(viewIds[0]);
		ImageView image2 = (ImageView) view.findViewById(viewIds[1]);
		TextView text = (TextView) view.findViewById(viewIds[2]);
		TextView status = (TextView) view.findViewById(viewIds[3]);
		BuddyRecord buddy = (BuddyRecord) record;
		boolean isOnline;
		if (buddy != null)
		{
			isOnline = buddy.getOnlineStatus() != 20 && buddy.getOnlineStatus() != 0;
			// Avatar index uses integer division: face 5 gives 5 / 3 + 1 = 2.
			if (image1 != null)
				image1.setImageBitmap(ResProvider.getAvatar(record.getFace() / 3 + 1 , isOnline , record.getUin()));
			// The isOnlineVisible icon takes precedence over the status-30 icon; otherwise the
			// badge is cleared so a recycled row keeps no earlier icon.
			if (((BuddyRecord) record).isOnlineVisible())
				image2.setImageResource(R.drawable.qicons_k);
			else if (((BuddyRecord) record).getOnlineStatus() == 30)
				image2.setImageResource(R.drawable.qicons_highqq);
			else
				image2.setImageBitmap(null);
			
			long level = buddy.getUinLevel();
			
			// Gold for an Mqq level, red when bit 0x4 of the uin level is set, white otherwise;
			// gold and red need status 10 or 30, so a record with any other status is always
			// white.
			if (buddy.hasMqqLevel() && (buddy.getOnlineStatus() == 10 || buddy.getOnlineStatus() == 30))
			{
				text.setTextColor(this.context.getResources().getColor(R.color.qq_golden));
			}
			else if ((level & 0x4) != 0 && (buddy.getOnlineStatus() == 10 || buddy.getOnlineStatus() == 30))
			{
				text.setTextColor(this.context.getResources().getColor(R.color.qq_red));
			}
			else
			{
				// 设置为白色
				text.setTextColor(Color.WHITE);
			}
			text.setText(record.getDisplayName());
			
			if (status != null)
				status.setText(((BuddyRecord) record).getOffInfo());
		}
		else
		{
			image1.setImageResource(R.drawable.qicons_messagebox_poll);
			image2.setImageBitmap(null);
			text.setText("");
			if (status != null)
				status.setText("");
		}
	}
	
	/*
	 * 保存在指定的位置中的子数据 (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	public Object getChild(int group , int child)
	{
		return ((List) this.children.get(group)).get(child);
	}
	
	/*
	 * 获取 (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	public long getChildId(int group , int child)
	{
		return child;
	}
	
	/*
	 * 获取子视图 (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	public View getChildView(int group , int child , boolean isLast , View convertView , ViewGroup parent)
	{
		View newView = null;
		
		if (convertView != null)
			newView = convertView;
		else
			newView = this.inflater.inflate(R.layout.widget_list_item , null);
		// No bounds check here: a group or child index past the current lists throws.
		CommonBuddyRecord record = (CommonBuddyRecord) ((List) this.children.get(group)).get(child);
		bindRecordView(newView , record , this.itemViewIds);
		newView.setId(group);
		newView.getTag();
		newView.setTag(record);
		// Padding and background are reset on every bind, since convertView may carry another
		// row's settings.
		newView.setPadding(0 , 0 , 0 , 0);
		newView.setBackgroundDrawable(null);
		
		CheckBox checkBox = (CheckBox) newView.findViewById(R.id.widget_sel);
		// The tick is recomputed on every bind, so a recycled row never keeps the previous buddy's
		// state; a null record leaves it unchecked.
		if (record != null && Widget.containsBuddy(record.getUin()))
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
		newView.setTag(record);
		return newView;
	}
	
	/*
	 * 获取子项目数量 (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	public int getChildrenCount(int group)
	{
		return ((List) this.children.get(group)).size();
	}
	
	/*
	 * 获取分组数据 (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	public Object getGroup(int group)
	{
		return this.groups.get(group);
	}
	
	/*
	 * 组分组数量 (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	public int getGroupCount()
	{
		return this.groups.size();
	}
	
	/*
	 * 获取分组Id (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	public long getGroupId(int group)
	{
		return group;
	}
	
	/*
	 * 获得分组视图 (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	public View getGroupView(int group , boolean isExpanded , View convertView , ViewGroup parent)
	{
		View newView = null;
		TextView text = null;
		if (convertView == null)
			newView = this.inflater.inflate(R.layout.widget_list_group , null);
		else
			newView = convertView;
		
		text = (TextView) newView.findViewById(R.id.group_text);
		// Fixed 15 px left padding on the name; the count's padding below adds the same 15.
		text.setPadding(15 , 0 , 0 , 0);
		text.setText(((TreeNode) getGroup(group)).text);
		TextView countView = (TextView) newView.findViewById(R.id.group_count);
		newView.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		countView.setVisibility(View.VISIBLE);
		countView.setText(String.format("[%d/%d]", countOnlineRecords(group), getChildrenCount(group)));
		// Places the count after the name: measured name width plus 25 plus the 15 px name
		// padding. Example: a name measuring 60 px gives a left padding of 100.
		countView.setPadding((int) text.getPaint().measureText((String) text.getText()) + 25 + 15, 0, 0, 0);
		// Group rows are tagged with their Integer index, child rows with their record.
		newView.setTag(Integer.valueOf(group));
		return newView;
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.ExpandableListAdapter#hasStableIds()
	 */
	public boolean hasStableIds()
	{
		return true;
	}
	
	/*
	 * 子项目是否可选择 (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	public boolean isChildSelectable(int group , int child)
	{
		return true;
	}
}
