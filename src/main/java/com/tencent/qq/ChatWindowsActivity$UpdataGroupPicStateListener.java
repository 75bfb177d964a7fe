package com.tencent.qq;

/**
 * Progress, state and failure callbacks for a group picture transfer, keyed by index and id.
 */
public abstract interface ChatWindowsActivity$UpdataGroupPicStateListener
{
  public abstract void onPicFailed(int index, long id, String reason);

  public abstract void onPicProgress(int index, long id, long current, long total);

  public abstract void onPicStateChanged(int index, int state, long id);
}
