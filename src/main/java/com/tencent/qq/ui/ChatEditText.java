/*
 * Chat input field that reports actions to an observer: the IME done action, the center key,
 * editor-action enter, back, and the release of each touch. While offline it shows a relogin
 * prompt and blocks touches and most keys. The left compound drawable serves as a thumbnail;
 * pressing delete with the cursor at the start clears it.
 */
package com.tencent.qq.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.OffLineModeController;
import com.tencent.qq.UICore;
import com.tencent.wxplatform.R;

public class ChatEditText extends EditText {

  private String logTag = "Chen Hua ChatEditText";
  /**
   * When set, the next touch release skips its observer call; the flag is then reset.
   */
  private boolean suppressNextClick = false;
  private Context context;
  /**
   * Called without a null check, so it must be set before keys or touches arrive.
   */
  private ChatEditText$ChatEditTextObserver observer;
  AnimationDrawable animation;

  public ChatEditText(Context context, AttributeSet set) {
    super(context, set);
    this.context = context;
    animation = (AnimationDrawable) this.context.getResources().getDrawable(R.drawable.accounts);

    this.clearFocus();
    // Done is requested as the IME action, so pressing it arrives in onEditorAction.
    this.setImeOptions(EditorInfo.IME_ACTION_DONE);
  }

  public void clearThumbnail() {
    boolean hasThumb = this.hasThumbnail();
    QLog.debug("has Thumbnail:" + hasThumb);
    if (hasThumb) {
      this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
  
  }

  public void setObserver(ChatEditText$ChatEditTextObserver observer) {
    this.observer = observer;
  }

  public void setSuppressNextClick(boolean suppressNextClick) {
    this.suppressNextClick = suppressNextClick;
  }

  /**
   * Only the left drawable counts; top, right and bottom are ignored.
   */
  public boolean hasThumbnail() {
    boolean hasThumb = false;

    Drawable[] ds = this.getCompoundDrawables();
    if (ds == null) {
      return hasThumb;
    }

    return (ds[0] != null);
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
    InputConnection ic = super.onCreateInputConnection(editorInfo);
    return ic;
  }

  @Override
  public void onEditorAction(int actionCode) {

    switch (actionCode) {
      case EditorInfo.IME_ACTION_DONE:
        InputMethodManager imm = (InputMethodManager) getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden and the observer told only when the input manager is available.
        if (imm != null) {
          imm.hideSoftInputFromWindow(getWindowToken(), 0);
          observer.onTextAction(false, false);
        }
        break;
      default:
        break;
    }

  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent paramKeyEvent) {
    boolean result = false;

    // Offline, every key except menu and back shows relogin and returns false without reaching the
    // base class.
    if (!OffLineModeController.getInstance().isOnline()
        && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_BACK) {
      OffLineModeController.getInstance().showRelogin((Activity)this.getContext());
      return false;
    }

    int cursorPositionStart = getSelectionStart();
    int cursorPositionEnd = getSelectionEnd();

    QLog.debug("keyCode ==" + keyCode + "  cursorPositionStart:" + cursorPositionStart
        + "  cursorPositionEnd" + cursorPositionEnd);

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
        observer.onTextAction(true, false);
        break;
        
      case KeyEvent.KEYCODE_ENTER:
        // Only an enter that carries the editor-action flag notifies; a plain enter is passed on
        // untouched.
        if ((paramKeyEvent.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
          observer.onTextAction(false, false);
        }
        break;

      case KeyEvent.KEYCODE_DEL:
        // With no selection and the cursor at 0, delete removes the thumbnail instead of text.
        if (cursorPositionStart == cursorPositionEnd &&
            cursorPositionStart == 0) {
          this.clearThumbnail();
        }
        break;

      case KeyEvent.KEYCODE_BACK:
        observer.onTextAction(false, false);
        break;
    }

    // When online, every key still reaches the base class after the switch.
    result = super.onKeyUp(keyCode, paramKeyEvent);

    return result;
  }

  @Override
  public boolean onPrivateIMECommand(String action, Bundle data) {
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = false;

    if (!OffLineModeController.getInstance().isOnline()) {
      OffLineModeController.getInstance().showRelogin((Activity)this.getContext());
      return false;
    }

    int action = event.getAction();

    // Focus is requested on every touch event, not only on release.
    super.requestFocus();
      
    result = true;
    // An exception from the base handler is swallowed, and result stays true, so the touch still
    // counts as handled.
    try	{
    	result = super.onTouchEvent(event);
    } catch(Exception e){}

    // Only the release of a touch vibrates and may notify the observer.
    if (action == MotionEvent.ACTION_UP) {
      UICore.vibrateOnClick((View) null);
      if (result) {
        if (!suppressNextClick) {
          observer.onTextAction(true, true);
        }
      }

      // Reset on every release, whatever the base handler returned.
      suppressNextClick = false;
    }

    return result;
  }

}
