package com.tencent.qq;

import android.widget.AbsListView;

/**
 * ContactListActivity的列表响应滚动事件的监听器
 *
 */
class ContactListIdleScrollListener implements AbsListView.OnScrollListener {
    final ContactListActivity activity;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Any change in scroll state cancels a swipe, but only while a row is selected.
		 if (activity.hasSelection) {
	            activity.clearSelection();
	      }
		
	}
    
    ContactListIdleScrollListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
