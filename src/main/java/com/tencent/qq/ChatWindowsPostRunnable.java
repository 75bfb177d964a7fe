/*
 * Posted by the bottom-mode listener; when run, it shows the emoticon view on that listener's
 * activity.
 */
package com.tencent.qq;

class ChatWindowsPostRunnable implements Runnable {
	final ChatWindowsBottomModeClickListener outer;
	
	ChatWindowsPostRunnable(ChatWindowsBottomModeClickListener _outer) {
		this.outer = _outer;
	}
	
	@Override
	public void run() {
        outer.activity.showEmoView();
	}
};
