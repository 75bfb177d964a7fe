package com.tencent.qq;

// Bottom panel state of the chat window
 public enum ChatWindowsActivity$ChatBottomMode {
	 /**
	  * code holds 0 to 2 in declaration order.
	  */
	 NORMAL(0), INPUTMETHOD(1), EMOTION(2);
	final int code;

	private ChatWindowsActivity$ChatBottomMode(int i) {
		this.code = i;
	}

	/**
	 * Returns its own copy of the constants.
	 */
	public static ChatWindowsActivity$ChatBottomMode[] copyValues() {
		return (ChatWindowsActivity$ChatBottomMode[]) values().clone();
	}
}
