/*
 * Callbacks through which config code reaches the Android UI: a Context, error, progress and
 * message display, dialogs, scheduled timer tasks, opening URLs, and notices when config is loaded
 * or updated and when the activity should finish.
 */
package com.tencent.gqq2010.core.config;

import android.content.Context;

import com.tencent.gqq2010.utils.coreui.ConfigDialog;

import java.util.TimerTask;

public interface UIInterface4ADConfig
{
  public abstract Context getContext();

  public abstract void showError(String message);

  public abstract void hideProgress();

  public abstract void showDialog(ConfigDialog dialog, boolean modal);

  public abstract void scheduleTask(TimerTask task, long delay, boolean repeat);

  public abstract void openUrl(String url);

  public abstract void showMessage(String message);

  public abstract void showTitledMessage(String title, String message);

  public abstract void showTimedMessage(String message, int duration, boolean cancelable);

  public abstract void onConfigUpdated();

  public abstract void onConfigLoaded();

  public abstract void finishActivity();
}
