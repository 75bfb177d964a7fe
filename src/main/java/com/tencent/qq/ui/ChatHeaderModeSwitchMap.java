/*
 * Maps each ChatHeader mode's ordinal to a fixed case number from 1 to 5, so a switch can branch
 * on stable numbers even if the enum order changes.
 */
package com.tencent.qq.ui;

class ChatHeaderModeSwitchMap {
	static final int[] $SwitchMap$com$tencent$qq$ui$ChatHeader$ChatHeaderMode = new int[ChatHeader$ChatHeaderMode.values().length];

	static {
		// Each entry is guarded on its own. If a constant is missing at run time, NoSuchFieldError
		// is swallowed and that slot stays 0 while the other slots are still filled.
		try {
			$SwitchMap$com$tencent$qq$ui$ChatHeader$ChatHeaderMode[ChatHeader$ChatHeaderMode.SINGLE_MODE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$tencent$qq$ui$ChatHeader$ChatHeaderMode[ChatHeader$ChatHeaderMode.DOUBLE_MODE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$tencent$qq$ui$ChatHeader$ChatHeaderMode[ChatHeader$ChatHeaderMode.MULTI_MODE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$tencent$qq$ui$ChatHeader$ChatHeaderMode[ChatHeader$ChatHeaderMode.TRIPLE_MODE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$tencent$qq$ui$ChatHeader$ChatHeaderMode[ChatHeader$ChatHeaderMode.UN_INITIALED.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}

}
