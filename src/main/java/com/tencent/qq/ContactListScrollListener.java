package com.tencent.qq;

import android.widget.AbsListView;

/**
 *
 * ContactListActivity的列表响应滚动事件的控件
 *
 */
class ContactListScrollListener implements AbsListView.OnScrollListener {
    final ContactListActivity activity;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Any change in scroll state cancels a swipe, but only while a row is selected; onScroll
		 // ignores events.
		 if (activity.hasSelection) {
	            activity.clearSelection();
	      }
		
	}
    
    ContactListScrollListener(ContactListActivity _activity) {
    	this.activity = _activity;
    }

}
