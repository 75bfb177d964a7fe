/*
 * Callbacks through which the skin engine acts on its host activity: adding and removing broadcast
 * receivers, setting the window background and inflater factory, restarting, reporting whether
 * skins apply, and returning the activity itself.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

public interface SkinEngine$SkinListener {
  public void removeReceiver(BroadcastReceiver receiver);
  public void addReceiver(BroadcastReceiver receiver, IntentFilter intentFilter);
  public void setBackground(Drawable background);
  public void setLayoutFactory(LayoutInflater.Factory inflaterFactory);
  public void restartActivity();
  public boolean isSkinEnabled();
  public Activity getActivity2();
}
