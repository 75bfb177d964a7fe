/*
 * Turns text inserted into the chat input into emoticon spans when it holds a slash followed by at
 * least one more character, then rewrites the whole input and puts the cursor back.
 */
package com.tencent.qq;

import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;

import com.tencent.qq.ui.EmoWindow;

class EmoticonTextWatcher implements TextWatcher
{
    final ChatWindowsActivity activity;
    boolean updating;

    EmoticonTextWatcher(ChatWindowsActivity activity)
    {
        this.activity = activity;
        this.updating = false;
    }

    public void afterTextChanged(Editable editable)
    {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // 防止下面的 setText 再次触发本方法
        if (this.updating)
            return;
        this.updating = true;
        if (text != null)
        {
            String inserted = text.toString().substring(start, start + count);
            int slashIndex = inserted.indexOf('/');
            // A lone "/" gives index 0 with length 1 and is skipped, while "/a" passes because a
            // character follows the slash.
            if ((slashIndex >= 0) && (slashIndex < inserted.length() - 1))
            {
                SpannableString spannable = EmoWindow.parseEmoticons(inserted, activity.emoticonData, activity.emoticonSize);
                if (spannable != null)
                {
                    // When the change covers the whole text, with start 0 and count equal to the
                    // length, the parsed insertion is reused; otherwise the full text is parsed,
                    // because setText replaces all of it.
                    SpannableString fullText = ((start != 0) || (start + count != text.length()))
                            ? EmoWindow.parseEmoticons(text.toString(), activity.emoticonData, activity.emoticonSize)
                            : spannable;
                    // setText moves the cursor, so the old selection end is saved here and
                    // restored after the text is replaced.
                    int selectionEnd = activity.inputEdit.getSelectionEnd();
                    activity.inputEdit.setText(fullText);
                    activity.inputEdit.setSelection(selectionEnd);
                }
            }
            this.updating = false;
        }
    }
}
