/*
 * Toggles the chat window's bottom area between the soft keyboard and the emoticon panel by
 * advancing the activity's bottomMode. From EMOTION it moves to INPUTMETHOD: it hides the emoticon
 * view and shows the keyboard. From NORMAL or INPUTMETHOD it moves to EMOTION: it hides the
 * keyboard, shows the emoticon view and switches the toggle icon to a keyboard.
 */
package com.tencent.qq;

import android.util.TypedValue;
import android.view.View;

/**
 * 底部表情按钮控件的响应置监听器
 *
 */
class ChatWindowsBottomModeClickListener implements View.OnClickListener {
    final ChatWindowsActivity activity;

    @Override
	public void onClick(View v) {
        UICore.vibrateOnClick(v);
        TypedValue typedvalue = new TypedValue();
        activity.getActivity().getTheme().resolveAttribute(
        		R.attr.chatBottomModeBg, typedvalue, true);
        switch (activity.bottomMode) {
        case EMOTION:
        	activity.inputShown = true;
        	// Focus is requested before showSoftInput, which targets inputEdit as the view to
        	// receive typing.
        	activity.inputEdit.requestFocus();
            activity.bottomMode = ChatWindowsActivity$ChatBottomMode.INPUTMETHOD;
            // setBottomPanel gets (false, false) for keyboard mode and (false, true) for emoticon
            // mode.
            activity.setBottomPanel(false, false);
            activity.inputShown = true;
            activity.emoView.setVisibility(View.GONE);
            activity.inputMethodManager.showSoftInput(activity.inputEdit, 0);
            activity.emoToggle.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.emotion));
            activity.inputEdit.setClickable(true);
            break;
        case NORMAL:
        	activity.bottomMode = ChatWindowsActivity$ChatBottomMode.EMOTION;
            activity.setBottomPanel(false, true);
            activity.showEmoView();
            activity.emoToggle.setImageResource(R.drawable.keyboard); // 表情按钮
            // inputEdit stays non-clickable while emoticons show, and becomes clickable again when
            // the mode leaves EMOTION.
            activity.inputEdit.setClickable(false);
            activity.inputMethodManager.hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);
            break;
        case INPUTMETHOD:
        	activity.inputShown = true;
        	activity.bottomMode = ChatWindowsActivity$ChatBottomMode.EMOTION;
            activity.setBottomPanel(false, true);
            activity.inputMethodManager.hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);
            activity.emoToggle.setImageResource(R.drawable.keyboard); // 表情按钮
            activity.inputEdit.setClickable(false);
            // Here showEmoView runs later, after this click returns; the NORMAL branch calls
            // it at once.
            v.post(new ChatWindowsPostRunnable(this));
            break;
        }
	}
    
    ChatWindowsBottomModeClickListener(ChatWindowsActivity _activity) {
    	this.activity = _activity;
    }
}
