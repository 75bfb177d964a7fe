/*
 * Supplies the contact list's expandable view: groups holds TreeNode headers and children holds
 * one list of buddy records per group at the same index, so children.get(i) belongs to
 * groups.get(i). Child rows are filled by bindRecordView, which picks avatar, badge and name
 * colour from each record's status and level, looking colours up by name in the skin context first
 * and falling back to the app's own resources. getChildView also highlights the row whose uin
 * matches contactActivity.selectedUin and writes that row back into contactActivity.selectedView,
 * so contactActivity must be set before rows are drawn. After release every reference is null and
 * no view can be built.
 */
package com.tencent.qq.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gqq2010.TreeNode;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.qq.ContactListActivity;
import com.tencent.qq.ResProvider;
import com.tencent.qq.SkinActivity;
import com.tencent.qq.UICore;
import com.tencent.wxplatform.R;

import java.util.Iterator;
import java.util.List;

/**
 * 可伸缩List数据适配器
 */
public class FriendExpandableListAdapter extends BaseExpandableListAdapter
{
	/**
	 * 父ContactListActivity
	 */
	public ContactListActivity contactActivity;
	
	/**
	 * 上下文
	 */
	private Context context = null;
	
	/**
	 * Context whose resources are searched by name for skin colours before the app's own resources
	 * are used.
	 */
	private Context skinContext;
	
	/**
	 * 列表组数据
	 */
	private List groups;
	
	private int groupLayoutRes;
	
	private int childLayoutRes;
	
	/**
	 * 列表组视图标识Id数据
	 */
	private int[] groupTextIds;
	
	/**
	 * 项目子数据
	 */
	private List children;
	
	private int groupIconRes;
	
	private int childIconRes;
	
	/**
	 * 项目子视图标识Id数据
	 */
	private int[] childViewIds;
	
	/**
	 * 列表视图
	 */
	private LayoutInflater inflater;
	
	/**
	 * 构造函数
	 */
	public FriendExpandableListAdapter(Context context , List groups , int groupLayoutRes , int childLayoutRes ,
	        int[] groupTextIds , List children , int groupIconRes , int childIconRes , int[] childViewIds)
	{
		this.context = context;
		// The context passed in must be a SkinActivity, or this cast throws ClassCastException.
		this.skinContext = ((SkinActivity)this.context).getSkinContext();
		this.groups = groups;
		this.groupLayoutRes = groupLayoutRes;
		this.childLayoutRes = childLayoutRes;
		this.groupTextIds = groupTextIds;
		this.children = children;
		this.groupIconRes = groupIconRes;
		this.childIconRes = childIconRes;
		this.childViewIds = childViewIds;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 构造函数
	 */
	public FriendExpandableListAdapter(Context context , List groups , int groupLayoutRes , int[] groupTextIds ,
	        List children , int groupIconRes , int[] childViewIds)
	{
		// The shorter form reuses groupLayoutRes as the child layout and groupIconRes as the child
		// icon.
		this(context , groups , groupLayoutRes , groupLayoutRes , groupTextIds , children , groupIconRes , groupIconRes ,
		        childViewIds);
	}
	
	/**
	 * Counts records in a group whose online status is neither 20 nor 0, the same test
	 * bindRecordView uses for isOnline; the result is the first number of the header's [x/y]
	 * count. Each element must be a non-null BuddyRecord, or the cast or the status call throws.
	 */
	private int countVisibleRecords(int group)
	{
		int count = 0;
		
		for (Iterator iter = ((List) children.get(group)).iterator(); iter.hasNext();)
		{
			CommonBuddyRecord item = (CommonBuddyRecord) iter.next();
			
			if (((BuddyRecord) item).getOnlineStatus() != 20 && ((BuddyRecord) item).getOnlineStatus() != 0)
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Fills one child row from a record. viewIds must hold at least four ids in this order: avatar
	 * image, badge image, name text, status text. A null record gets a placeholder icon and empty
	 * texts.
	 */
	private void bindRecordView(View view , CommonBuddyRecord record , int[] viewIds)
	{
		ImageView image1 = (ImageView) view.findViewById(viewIds[0]);
		ImageView image2 = (ImageView) view.findViewById(viewIds[1]);
		TextView text = (TextView) view.findViewById(viewIds[2]);
		TextView status = (TextView) view.findViewById(viewIds[3]);
		BuddyRecord buddy = (BuddyRecord) record;
		
		String skinName = ((SkinActivity)this.context).getSkinName();
		// The night skin draws the avatar at alpha 127 of 255.
		if ("qq.skin.night".equals(skinName)) {
			image1.setAlpha(127);
		}
		
		if (buddy != null)
		{
			boolean isOnline;
			
			isOnline = buddy.getOnlineStatus() != 20 && buddy.getOnlineStatus() != 0;
			// Avatar index uses integer division: face 9 gives 9 / 3 + 1 = 4, and faces 9, 10 and
			// 11 all map to avatar 4.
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
			
			// getIdentifier returns 0 when the skin package has no colour of that name; each
			// branch below then falls back to the app's colour or to white.
			int qq_golden = skinContext.getResources().getIdentifier("qq_golden", "color", skinContext.getPackageName());
			int qq_red = skinContext.getResources().getIdentifier("qq_red", "color", skinContext.getPackageName());
			int qq_normal = skinContext.getResources().getIdentifier("qq_normal", "color", skinContext.getPackageName());
			
			// Name colour order: gold when the record has an Mqq level, else red when bit 0x4 of
			// the uin level is set, else normal; gold and red apply only for status 10 or 30.
			// Example: level 5 (binary 101), status 10 and no Mqq level gives red.
			if (buddy.hasMqqLevel() && (buddy.getOnlineStatus() == 10 || buddy.getOnlineStatus() == 30))
			{
				// 设置为金色
				if (qq_golden == 0)
				{
					text.setTextColor(context.getResources().getColor(R.color.qq_golden));
				}
				else
				{
					text.setTextColor(skinContext.getResources().getColor(qq_golden));
				}
				
			}
			else if ((level & 0x4) != 0 && (buddy.getOnlineStatus() == 10 || buddy.getOnlineStatus() == 30))
			{
				// 设置为红色
				if (qq_red == 0)
				{
					text.setTextColor(context.getResources().getColor(R.color.qq_red));
				}
				else
				{
					text.setTextColor(skinContext.getResources().getColor(qq_red));
				}
			}
			else
			{
				// 设置为白色
				if (qq_normal == 0)
				{
					text.setTextColor(Color.WHITE);
				}
				else
				{
					text.setTextColor(skinContext.getResources().getColor(qq_normal));
				}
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
	
	/**
	 * 释放视图资源
	 */
	public void release()
	{
		// Drops every reference; children is cleared before it is nulled, and because the
		// constructor stored the caller's list itself, the caller's list is emptied too. Any later
		// view or count call throws NullPointerException.
		this.context = null;
		this.skinContext = null;
		this.groups = null;
		this.groupTextIds = null;
		if (this.children != null)
		{
			this.children.clear();
			this.children = null;
		}
		this.childViewIds = null;
		this.inflater = null;
		this.contactActivity = null;
	}
	
	public int getGroupSize()
	{
		return this.groups.size();
	}
	
	/*
	 * 类销毁时的操作 (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	public Object getChild(int group , int child)
	{
		return ((List) this.children.get(group)).get(child);
	}
	
	public long getChildId(int group , int child)
	{
		return child;
	}
	
	public View getChildView(int group , int child , boolean isLast , View convertView , ViewGroup parent)
	{
		View newView = null;
		
		if (convertView != null)
			newView = convertView;
		else
		{
			newView = this.inflater.inflate(R.layout.contact_friend_item , null);
		}
		
		// Binds only when both the group index and the child index exist; otherwise the view is
		// returned as freshly inflated or with the recycled row's old content.
		if (this.children.size() >= group + 1 && ((List) this.children.get(group)).size() >= child + 1)
		{
			CommonBuddyRecord record = (CommonBuddyRecord) ((List) this.children.get(group)).get(child);
			
			bindRecordView(newView , record , this.childViewIds);
			// The row carries its group index as its id and its record as its tag.
			newView.setId(group);
			newView.getTag();
			newView.setTag(record);
			newView.setPadding(0 , 0 , 0 , 0);
			
			View view = newView.findViewById(R.id.contact_dot);
			// Highlights the row whose uin equals contactActivity.selectedUin with the menu_button
			// background and a visible contact_dot, and stores it as contactActivity.selectedView;
			// every other row is reset, since convertView may be a row that was highlighted
			// before.
			if (record != null && record.getUin() == this.contactActivity.selectedUin)
			{
				newView.setPadding(0 , 0 , 0 , 0);
				newView.setBackgroundDrawable(this.contactActivity.getResources().getDrawable(R.drawable.menu_button));
				if (view != null)
				{
					view.setVisibility(View.VISIBLE);
				}
				
				this.contactActivity.selectedView = newView;
			}
			else
			{
				if (view != null)
				{
					view.setVisibility(View.INVISIBLE);
				}
				newView.setBackgroundDrawable(null);
			}
		}
		return newView;
	}
	
	public int getChildrenCount(int group)
	{
		return ((List) this.children.get(group)).size();
	}
	
	public Object getGroup(int group)
	{
		synchronized (this.groups)
		{
			return this.groups.get(group);
		}
	}
	
	public int getGroupCount()
	{
		return this.groups.size();
	}
	
	public long getGroupId(int group)
	{
		return group;
	}
	
	public View getGroupView(int group , boolean isExpanded , View convertView , ViewGroup parent)
	{
		View newView = null;
		TextView text = null;
		if (convertView == null)
			newView = this.inflater.inflate(R.layout.group , null);
		else
			newView = convertView;
		// A group index past the end is clamped to the last group; with an empty groups list this
		// gives -1, and getGroup throws.
		if (group >= this.groups.size())
			group = this.groups.size() - 1;
		text = (TextView) newView.findViewById(R.id.group_text);
		text.setText(((TreeNode) getGroup(group)).text);
		
		TextView countView = (TextView) newView.findViewById(R.id.group_count);
		newView.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		countView.setVisibility(View.VISIBLE);
		// Header reads [visible/total]. For group 0 the total is the size of the self record's
		// recent buddies, left at 0 when there is no self record or its status is 20; other groups
		// use their child count. Example: group 2 with 5 records, 3 of them with status neither 20
		// nor 0, shows [3/5].
		int totalCount = 0;
		if (group == 0)
		{
			if (UICore.getSelf() != null)
			{
				if (UICore.getSelf().getStatus() != 20)
					totalCount = UICore.getSelf().getRecentBuddies().size();
			}
		}
		else
			totalCount = getChildrenCount(group);

		countView.setText(String.format("[%d/%d]", countVisibleRecords(group), totalCount));
		// Group rows are tagged with their Integer index, while child rows are tagged with their
		// record.
		newView.setTag(Integer.valueOf(group));
		
		return newView;
	}
	
	public boolean hasStableIds()
	{
		return true;
	}
	
	public boolean isChildSelectable(int group , int child)
	{
		return true;
	}
}
