package com.tencent.qq;

import android.util.TypedValue;
import android.view.View;

/**
 * 底部表情按钮控件的响应置监听器
 *
 */
class ChatWindowsBottomModeClickListener implements View.OnClickListener {
    final ChatWindowsActivity activity;

    /**
     * The button switches from the emotion panel to the soft keyboard, and from normal or keyboard
     * mode to the emotion panel.
     */
    @Override
	public void onClick(View v) {
        UICore.vibrateOnClick(v);
        TypedValue typedvalue = new TypedValue();
        activity.getResourceContext().getTheme().resolveAttribute(
        		2130771972, typedvalue, true);
        switch (activity.bottomMode) {
        case EMOTION:
        	activity.inputActive = true;
        	// Focus is requested before showSoftInput so the keyboard opens for the input view.
        	activity.inputView.requestFocus();
            activity.bottomMode = ChatWindowsActivity$ChatBottomMode.INPUTMETHOD;
            activity.setBottomState(false, false);
            activity.keyboardShown = true;
            activity.emotionPanel.setVisibility(View.GONE);
            activity.inputManager.showSoftInput(activity.inputView, 0);
            activity.emotionButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.emotion));
            activity.inputView.setClickable(true);
            break;
        case NORMAL:
        	activity.bottomMode = ChatWindowsActivity$ChatBottomMode.EMOTION;
            activity.setBottomState(false, true);
            activity.refreshInputState();
            activity.emotionButton.setImageResource(R.drawable.keyboard); // 表情按钮
            // While the emotion panel shows, the input view is unclickable; leaving emotion mode
            // makes it clickable again.
            activity.inputView.setClickable(false);
            activity.inputManager.hideSoftInputFromWindow(activity.inputView.getWindowToken(), 0);
            break;
        case INPUTMETHOD:
        	activity.inputActive = true;
        	activity.bottomMode = ChatWindowsActivity$ChatBottomMode.EMOTION;
            activity.setBottomState(false, true);
            activity.inputManager.hideSoftInputFromWindow(activity.inputView.getWindowToken(), 0);
            activity.emotionButton.setImageResource(R.drawable.keyboard); // 表情按钮
            activity.inputView.setClickable(false);
            // Here refreshInputState runs later, after this click returns; the NORMAL branch calls
            // it at once.
            v.post(new ChatWindowsPostRunnable(this));
            break;
        }
	}
    
    ChatWindowsBottomModeClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }
}
