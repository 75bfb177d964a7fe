/*
 * Base for chat header panels that can be shown or hidden. Subclasses set view and may override
 * onInit and onVisibilityChanged.
 */
package com.tencent.qq.ui;

import android.view.View;

/*
 * 聊天窗口中可显示或隐藏的面板视图
 */
abstract class ChatHeaderPanel {
	ChatHeaderPanel( ChatHeader chatHead ) {
		this.header = chatHead;
		shown = false;
		view = null;
	}
	
	/*
	 * 设置该视图状态，true代表显示，false代表隐身
	 */
	public void setShown( boolean b ) {
		shown = b;
	}
	
	/*
	 * 返回该视图状态，true代表显示，false代表隐身
	 */
	public boolean isShown() {
		return this.shown;
	}
	
	/*
	 * 进入该模式时的初始化，默认不做任何事
	 */
	void onInit() {
		
	}
	
	/*
	 * 显示状态变化时的回调，默认不做任何事
	 */
	void onVisibilityChanged( boolean shown ) {
		
	}
	
	public void hideIfShown() {
		if ( isShown() ) {
			// Only the view is hidden and the shown flag is left as it is, so view must be
			// non-null whenever shown is true.
			view.setVisibility( View.GONE );
		}
	}
	
	

	/*
	 * 所属的 ChatHeader
	 */
	final ChatHeader header;
	/*
	 * boolean变量，默认为false，true代表显示，false代表隐身
	 */
	boolean shown;
	/*
	 * 该视图引用
	 */
	View view;
}
