package com.tencent.qq;

/**
 * Progress, state and completion callbacks for a group picture transfer, keyed by index and id.
 */
public abstract interface ChatWindowsActivity$UpdataGroupPicStateListener
{
  public abstract void onDownloadFinished(int index, long id, String path);

  public abstract void updateProgress(int index, long current, long total, long id);

  public abstract void updateState(int index, int state, long id);
}
