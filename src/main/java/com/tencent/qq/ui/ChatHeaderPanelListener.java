/*
 * Callbacks a header panel and its gallery send for hide, show, update, scroll end, selection,
 * talk-select and reset events.
 */
package com.tencent.qq.ui;

interface ChatHeaderPanelListener {
	
	void onPanelHidden();
	
	void onPanelShown();
	
	void onPanelUpdated();
	
	void onScrollFinished();
	
	void onSelectionChanged(boolean isItemView, int newIndex);
	
	void onTalkSelectChanged(int index, int offset);	
	
	void onGalleryReset();
}
