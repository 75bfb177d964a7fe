/*
 * Feeds an expandable navigation list from the raw XML resource navigationpanel, where each column
 * element is a group and each item element inside it is a child. The constructor parses the
 * resource once into the columns NodeList, and every other method reads only from that list. Child
 * rows show the item's name attribute and an icon found by treating its icon attribute as a
 * drawable name; group rows show the column's name attribute.
 */
package com.tencent.qq.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qq.SkinActivity;
import com.tencent.wxplatform.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationPageListAdapter extends BaseExpandableListAdapter
{
	/**
	 * 通道列表
	 */
	private NodeList columns;
	
	/**
	 * 父容器
	 */
	Activity activity;
	
	/**
	 * 构造函数
	 */
	public NavigationPageListAdapter(Activity w)
	{
		// 保存父容器
		this.activity = w;
		InputStream is = null;
		// Any parse or I/O failure is swallowed and leaves columns null, after which getGroupCount
		// and the other readers throw NullPointerException.
		try
		{
			// 打开内置的导航资源文件
			is = w.getResources().openRawResource(R.raw.navigationpanel);
			// 读取xml数据
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			// 得到根元素
			Element root = doc.getDocumentElement();
			// 获得通道列表
			columns = root.getElementsByTagName("column");
		}
		catch (Exception e)
		{
		}
		finally
		{
			// The stream is closed whether or not parsing succeeded; errors from close are
			// ignored.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * 在给定的组位置中获取与子位置相关联的数据
	 */
	public Object getChild(int groupPosition , int childPosition)
	{
		// getElementsByTagName searches all descendants of the column, so nested item elements are
		// indexed too; NodeList.item returns null past the end.
		return ((Element) columns.item(groupPosition)).getElementsByTagName("item").item(childPosition);
	}
	
	/**
	 * 在给定的组位置中获取与子位置相关联的行Id
	 */
	public long getChildId(int groupPosition , int childPosition)
	{
		return childPosition;
	}
	
	/**
	 * 返回在指定的组位置和子位置中的子视图
	 */
	public View getChildView(int groupPosition , int childPosition , boolean isLastChild , View convertView ,
	        ViewGroup parent)
	{
		View v;
		if (convertView == null)
			v = activity.getLayoutInflater().inflate(R.layout.channel_row , null);
		else
			v = convertView;
		// 显示通道名称
		TextView tv = (TextView) v.findViewById(R.id.group_text);
		Node node = ((Element) columns.item(groupPosition)).getElementsByTagName("item").item(childPosition);
		// Every item must carry name and icon attributes, or getNamedItem returns null and the
		// next call throws.
		tv.setText(node.getAttributes().getNamedItem("name").getNodeValue());
		// 获取通道图标
		ImageView image = (ImageView) v.findViewById(R.id.item_icon);
		String skinName = ((SkinActivity)this.activity).getSkinName();
		// The night skin draws the icon at alpha 127 of 255.
		if ("qq.skin.night".equals(skinName)) {
			image.setAlpha(127);
		}
		String iconName = node.getAttributes().getNamedItem("icon").getNodeValue();
		// An icon name missing from the app's drawables gives id 0 from getIdentifier.
		image.setImageResource(this.activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName()));
		return v;
	}
	
	/**
	 * 获得组内的子元素数量
	 */
	public int getChildrenCount(int groupPosition)
	{
		// Counts every item descendant of the column, matching the indexing used by getChild and
		// getChildView.
		return ((Element) columns.item(groupPosition)).getElementsByTagName("item").getLength();
	}
	
	/**
	 * 获取指定行包含的对象
	 */
	public Object getGroup(int groupPosition)
	{
		return columns.item(groupPosition);
	}
	
	public int getGroupCount()
	{
		// 获得分组数量
		return columns.getLength();
	}
	
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}
	
	/**
	 * 获得每组的视图
	 */
	public View getGroupView(int groupPosition , boolean isExpanded , View convertView , ViewGroup parent)
	{
		View v;
		if (convertView == null)
			v = activity.getLayoutInflater().inflate(R.layout.group , null);
		else
			v = convertView;
		TextView tv = (TextView) v.findViewById(R.id.group_text);
		// 显示分组标题
		tv.setText(columns.item(groupPosition).getAttributes().getNamedItem("name").getNodeValue());
		return v;
	}
	
	/**
	 * 表明id是稳定的
	 */
	public boolean hasStableIds()
	{
		return true;
	}
	
	/**
	 * 返回子视图是否是可选的
	 */
	public boolean isChildSelectable(int groupPosition , int childPosition)
	{
		return true;
	}
}
