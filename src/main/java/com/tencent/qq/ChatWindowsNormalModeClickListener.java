/*
 * Returns the chat bottom area to NORMAL mode from any mode. It hides whichever of the keyboard or
 * emoticon view the current bottomMode shows and resets the toggle icon. It then calls
 * setBottomPanel(true, false) and makes inputEdit clickable and focusable again.
 */
package com.tencent.qq;

import android.view.View;

/**
 * 常亮NormalModeButton就是集键盘，表情快速回退的按钮,动作执行的动作
 */

class ChatWindowsNormalModeClickListener implements View.OnClickListener {
    final ChatWindowsActivity activity;
    
    @Override
	public void onClick(View v) {
        UICore.vibrateOnClick(v);
        activity.inputShown = false;
        activity.emoToggle.setImageDrawable(activity.getResources().getDrawable(
                R.drawable.emotion));
        // In NORMAL mode neither branch runs, so only the shared resets below apply.
        switch (activity.bottomMode) {
        case INPUTMETHOD:
            activity.inputMethodManager.hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);
            break;
        case EMOTION:
            activity.emoView.setVisibility(View.GONE);
            break;
        }
        activity.setBottomPanel(true, false);
        activity.bottomMode = ChatWindowsActivity$ChatBottomMode.NORMAL;
        activity.inputEdit.setClickable(true);
        activity.inputEdit.setFocusable(true);              
        activity.bottomBar.setBackgroundDrawable(null);
	}
    
    ChatWindowsNormalModeClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }
}
