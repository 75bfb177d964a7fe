/*
 * Plain holder for one friend group's id, sort order, name and member count, read by the list
 * adapter and its listeners.
 */
package com.tencent.qq;

class FriendGroupItem {
	final FriendGroupManagerListActivity activity; 
	int id;
	int sortOrder;
	String name;
	int memberCount;
	public FriendGroupItem(FriendGroupManagerListActivity activity, String name, int id, int sortOrder, int count){
		super();
		this.activity= activity;
		this.id = id;
		this.sortOrder = sortOrder;
		this.name = name;
		this.memberCount = count;
		
	}
}
