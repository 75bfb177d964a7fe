package com.tencent.qq.ui;

/**
 * What the chat header shows: one chat (SINGLE), two, three or more open chats in the gallery,
 * or, while the input panel is up, the narrow INPUTTING form; CLOSEINPUT_MODE is reported when
 * the input panel has closed over a single chat. UN_INITIALED before the first chat opens.
 */
public enum ChatHeader$ChatHeaderMode {
	SINGLE_MODE, DOUBLE_MODE, MULTI_MODE, TRIPLE_MODE, INPUTTING_MODE, CLOSEINPUT_MODE, UN_INITIALED
}
