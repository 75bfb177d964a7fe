package com.tencent.qq;

import android.view.View;

/**
 * 常亮NormalModeButton就是集键盘，表情快速回退的按钮,动作执行的动作
 */

class ChatWindowsNormalModeClickListener implements View.OnClickListener {
    final ChatWindowsActivity activity;
    
    /**
     * Returns the bottom area to NORMAL from any mode, hiding the keyboard or the emotion panel,
     * whichever was showing.
     */
    @Override
	public void onClick(View v) {
        UICore.vibrateOnClick(v);
        activity.inputActive = false;
        activity.emotionButton.setImageDrawable(activity.getResources().getDrawable(
                R.drawable.emotion));
        switch (activity.bottomMode) {
        case INPUTMETHOD:
            activity.inputManager.hideSoftInputFromWindow(activity.inputView.getWindowToken(), 0);
            break;
        case EMOTION:
            activity.emotionPanel.setVisibility(View.GONE);
            break;
        }
        activity.setBottomState(true, false);
        activity.bottomMode = ChatWindowsActivity$ChatBottomMode.NORMAL;
        // The input view is made clickable and focusable again, undoing the emotion-mode state.
        activity.inputView.setClickable(true);
        activity.inputView.setFocusable(true);              
        activity.inputBackground.setBackgroundDrawable(null);
	}
    
    ChatWindowsNormalModeClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }
}
