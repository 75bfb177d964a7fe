/*
 * Callback through which ChatEditText reports text actions and their two flags.
 */
package com.tencent.qq.ui;

public interface ChatEditText$ChatEditTextObserver {
    public void onTextAction(boolean isAltPressed, boolean isActionButtonPressed);
  }
