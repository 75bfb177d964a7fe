/*
 * Lets the user pick which buddies appear on the home-screen widget. On creation it builds an
 * expandable list from root nodes with ids -9, 0, -5 and -6, plus one root for each named buddy
 * group found while loading id 0. Recent contacts are then redistributed to the root whose id
 * matches their group id. The group list and the per-group record lists feed WidgetListAdapter,
 * and child clicks go to WidgetChildClickListener. updateWidgetBuddy is the write path: it changes
 * the shared Widget.widgetBuddies list and rewrites the per-account preferences that
 * Widget.loadBuddies reads.
 */
package com.tencent.qq;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.tencent.gqq2010.TreeNode;
import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.gqq2010.core.im.CommonBuddyRecord;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.data.WidgetListAdapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WidgetActivity extends ExpandableListActivity {
	
	  /**
	   * groups and childLists run in parallel: entry k of childLists holds the records shown under
	   * entry k of groups, and rebuildTree refills both.
	   */
	  List groups = new ArrayList();   //父列表中显示的数据
	   List childLists = new ArrayList();    //子列表中显示的数据
	   Vector treeNodes = new Vector();
	   ExpandableListAdapter adapter;    //分组列表数据适配器
	   ExpandableListView expandableList;    //分组列表
	  
	   /**
	    * Root nodes in display order; recreated by buildRootNodes and extended by loadNodeChildren
	    * for id 0.
	    */
	   private Vector rootNodes = new Vector(); // 父列表的结点对像
	   private Vector buddyRecords = new Vector(); // 好友记录
	/**
	 * Building the roots also assigns the sort indexes, so this one call prepares both groups and
	 * childLists.
	 */
	private void refresh() {
		assignGroupIndexes();
	}

	

	   /**
	    * Picks the source list from the node's Integer id; unknown ids return with the children
	    * untouched. Id 0 also appends one root per group id that has a non-empty name, so it must
	    * run while buildRootNodes is filling rootNodes. Existing children are replaced only when
	    * the source list is non-null.
	    */
	   private void loadNodeChildren(TreeNode node) {
	      Vector childRecords = null;
	      switch (((Integer)node.data).intValue()) {
	      case -9:
	         childRecords = UICore.getQQ().getVisibleBuddies();
	         break;
	      case -6:
	    	  childRecords = UICore.getQQ().getGroupList();
	          
	          break;
	      case -5:
	         childRecords = UICore.getQQ().getAllBuddies();
	         break;
	      case -4:
	         childRecords = UICore.getQQ().getFriendList();
	         break;
	      case -3:
	         childRecords = UICore.getQQ().getFilteredGroups();
	         break;
	      case 0:
	         childRecords = UICore.getQQ().getRecentBuddies();    //获取最近联系人列表
	         int[] gids = UICore.getQQ().getGroupIds();
	         if (gids != null) {
	          for(int i=0;i<gids.length;i++) {
	           String name = UICore.getQQ().getUserInfo(gids[i]);    //获取好友组类别
	           if (name != null && name.length() >0)
					rootNodes.addElement(TreeNode.createNode(
							name, null, new Integer(gids[i])));    //首次创建一个好友组数据，但是好友列表数据为空
			  }
	         }
	         break;
	      default:
	         return;
	      }
	      if (childRecords != null) {
	         node.children.removeAllElements();
	         for(Enumeration e = childRecords.elements();
	            e.hasMoreElements();) {
				//取出每个好友对像，创建成隶属于他所属的分区节点
				node.children.addElement(TreeNode.createChildNode(
					  null, null, (CommonBuddyRecord)e.nextElement(), node));    //节点里面的数据类型是好友信息
	         }
	      }
	   }

	   /**
	    * Each record gets the position of its list in childLists as its sort index; for example,
	    * records under the third group get 2. The index advances once per group, so empty groups
	    * still use up a number.
	    */
	   private void assignGroupIndexes() {
	      buildRootNodes();
	      int index = 0;
	      for(Iterator i = childLists.iterator();i.hasNext();) {
	         for(Iterator j = (((List)i.next())).iterator();j.hasNext();) {
	            CommonBuddyRecord br = (CommonBuddyRecord)j.next();
	            br.setSortIndex(index);    //设置好友所在分区的编号为index
	         }
		 index++;
	      }
	   }

	   /**
	    * Order matters: group roots added while loading id 0 land right after that node, so
	    * rootNodes ends up as -9, 0, the named groups, -5, -6.
	    */
	   private void buildRootNodes() {
	      rootNodes.removeAllElements();
	  	TreeNode node;
		node = TreeNode.createNode(getString(R.string.onlineBuddies), null,
				  new Integer(-9));    //在线好友
		rootNodes.add(node);
	  	loadNodeChildren(node);
	  	
		node = TreeNode.createNode(getResources().getString(R.string.recentBuddies), null,
    		      new Integer(0));
		rootNodes.add(node);
	  	loadNodeChildren(node);

	    	      node = TreeNode.createNode(getResources().getString(R.string.strangers), null,
	    	    		      new Integer(-5));
	    	      rootNodes.add(node);
	    	      loadNodeChildren(node);

	    	      node = TreeNode.createNode(getResources().getString(R.string.groups), null,
	    	    		      new Integer(-6));
	    	      rootNodes.add(node);
	    	      loadNodeChildren(node);
	 
	    	      rebuildTree();
	   }
	   
	   /**
	    * tmpRoots copies only the vector, so children changed here belong to the same nodes that
	    * rootNodes holds. Root 1 is the id 0 node; its loaded children are discarded and rebuilt
	    * from recent buddies. Each buddy goes to the first root whose id equals its group id,
	    * fixed roots included, and otherwise to root 1. For example, group id 4 goes to a named
	    * root 4 when one exists and to root 1 when none does.
	    */
	   private void rebuildTree() {
		    groups.clear();
		      childLists.clear();
		    Vector tmpRoots = new Vector(rootNodes);
		    buddyRecords = UICore.getQQ().getRecentBuddies();
		    Vector tmpBuds = new Vector(buddyRecords);

		     if (tmpRoots.size() > 1){
				        ((TreeNode)tmpRoots.get(1)).children.removeAllElements();
				        for (int i = 0; i < tmpBuds.size(); i++) {
				            BuddyRecord br = (BuddyRecord)tmpBuds.elementAt(i);
				            boolean added = false;  
				            for (int i2 = 0; i2 < tmpRoots.size() && !added; i2++) {
				                TreeNode node;
				                         node = (TreeNode)tmpRoots.elementAt(i2);
				                         //只有本身的id等于组的id才可以加入
				                         if (((Integer)node.data).intValue() == br.getGroupId()) {
				                           node.children.addElement(TreeNode.createChildNode(
				                                  br.getDisplayName(), null, br, node));
				                           added = true;
				                        }
				            }
				            // could not find this group in the list, so add to the second root node
				            if (!added)
				            {
				            	((TreeNode)tmpRoots.get(1)).children.addElement(TreeNode.createChildNode(
					                       br.getDisplayName(), null, br, ((TreeNode)tmpRoots.get(1))));
				            }
				        }
				    }
		   
		     //把tmpRoots的好友数据加入到groups
		      int l = tmpRoots.size();
		      for (int i = 0; i < l ; i++)
		      {
		    	  groups.add(tmpRoots.elementAt(i));
		    	  int l2 = ((TreeNode)tmpRoots.elementAt(i)).children.size();
		    	   List childRecord = new ArrayList();
		    	  for (int i2 = 0; i2 < l2; i2++)
		    	  {
		    		  TreeNode t = (TreeNode)((TreeNode)tmpRoots.elementAt(i)).children.elementAt(i2);
		    		  // Child data is cast to CommonBuddyRecord, so every child node must carry
		    		  // such a record.
		    		  CommonBuddyRecord BR = (CommonBuddyRecord)t.data;
		    		  childRecord.add(BR);    //数据
		    	  }
		    	  childLists.add(childRecord);
		      }
	   }
	   
	   /**
	    * Removal deletes only the first entry with the same uin. Adding appends with no check for
	    * an existing entry or for the four-slot limit, and loadBuddies reads back at most four.
	    * The whole preferences file is then cleared and rewritten with keys 0..n-1 in list order,
	    * which keeps the keys contiguous as loadBuddies expects.
	    */
	   public void updateWidgetBuddy(Context ctx, BuddyRecord br, boolean add) {
	      SharedPreferences sp;
	      SharedPreferences.Editor editor;
	      
	      if (Widget.widgetBuddies == null)
	    	  Widget.widgetBuddies = new Vector();
		if (!add) {
		   // remove
		   final int size = Widget.widgetBuddies.size();
		   for (int i = 0; i < size; i++) {
		      BuddyRecord u = (BuddyRecord)Widget.widgetBuddies.elementAt(i);
		      if (u.getUin() == br.getUin()) {
			   Widget.widgetBuddies.removeElementAt(i);
			   break;
		      }
		   }
		} else {
		   // add
			Widget.widgetBuddies.addElement(br);
		}
		 sp = ctx.getSharedPreferences("qq" + String.valueOf(QQ.getUin()), 0);
	    		editor = sp.edit();
	    		// Clearing drops stale keys; for example, going from three entries to two removes
	    		// key 2.
	    		editor.clear();
	    		editor.commit();
	    final int size = Widget.widgetBuddies.size();
	    for (int i = 0; i < size; i++) {
	      br = (BuddyRecord)Widget.widgetBuddies.elementAt(i);
	      editor.putLong(String.valueOf(i), br.getUin());
	    }
	    editor.commit();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the restore succeeds, list building is skipped entirely and this method attaches no
		// adapter or listeners.
		if (!RestoreManager.getInstance().tryRestore(this, savedInstanceState)) {
			refresh();
				    		adapter=new WidgetListAdapter(WidgetActivity.this, 
				             groups,
				             android.R.layout.simple_gallery_item,
				             new int[] { android.R.id.text1 },
				             childLists,
				             R.layout.buddy_cell,
				             new int[] {
				                R.id.NickName, R.id.BuddyNickName, R.id.ResImage, R.id.RedImageBox
				             }    //布局文件的定义
				          );
				    		//参数为，   上下文 ，组数据，分组布局文件，相对组的id，子列表数据，子布局文件，相对子布局的id
				          setListAdapter(adapter);
				           expandableList=getExpandableListView();
				           expandableList.setBackgroundResource(R.drawable.list_background);
					       // Multiple-choice mode lets several rows show as checked at the same
					       // time.
					       expandableList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
					       expandableList.setItemsCanFocus(false);
				           Drawable mGroupIndicator = getResources().getDrawable(R.drawable.friend_group_indicator);
				           expandableList.setGroupIndicator(mGroupIndicator);
				           expandableList.setOnChildClickListener(childClickListener);
				           
				           expandableList.setOnGroupExpandListener(groupExpandListener);
				           expandableList.setCacheColorHint(0);
		}
 	}
	
	ExpandableListView.OnGroupExpandListener groupExpandListener = new GroupExpandListener(this);
	ExpandableListView.OnChildClickListener childClickListener = new WidgetChildClickListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back runs the default handling and then brings the home screen forward.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = super.onKeyDown(keyCode, event);
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means the picker never lingers in the background, so each request
		// builds it fresh.
		finish();
	}
}
