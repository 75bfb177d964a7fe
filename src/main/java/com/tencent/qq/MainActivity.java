/*
 * Hosts the tab screen shown after login. It has three tabs, backed by QZoneActivity,
 * ContactListActivity and QQBrowserActivity, each shown by an ImageView icon instead of the
 * standard indicators, beneath a header with avatar, nickname and status. onCreate sets up the
 * SkinEngine and a connectivity receiver, and builds the tabs unless RestoreManager restores the
 * screen. onResume attaches the static messageHandler and refreshes the header, and onTabChanged
 * keeps the icons, soft-input mode and custom tab strip in step with the selected tab. onDestroy
 * clears the static instance and detaches messageHandler.
 */
package com.tencent.qq;

import android.app.Activity;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.NetworkInfoReceiver;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.log.ExceptionHandler;
import com.tencent.qq.widget.CustomedHeadShow;
import com.tencent.qq.widget.CustomedTabWidget;
import com.tencent.qq.widget.CustomedTabWidget$ISwitchTabItemCB;
import com.tencent.qq.widget.WidgetUtil;
import com.tencent.qzone.QZoneActivity;

import java.lang.reflect.Field;

public class MainActivity extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener,
    SkinEngine$SkinListener {

  /**
   * One icon per tab, indexed by the tab tags 0, 1 and 2; onTabChanged parses the tag into an
   * index here, so the tags and the array order must match.
   */
  final ImageView[] tabIcons = new ImageView[3];
  /**
   * Clicking it runs QQMessageHandler.perform; onResume takes it out and puts tabIcons[1] back
   * when the recent list is empty.
   */
  ImageView centerButton;
  TabWidget tabWidget;

  /**
   * Set in onCreate and cleared in onDestroy only while it still points to the activity being
   * destroyed, so an older activity never clears a newer one.
   */
  static MainActivity instance;

  /**
   * Static, so it is shared by every MainActivity instance; onDestroy removes its message 0 and
   * clears its context instead of discarding it.
   */
  static final QQMessageHandler messageHandler = new MainMessageHandler(instance);

  static public QQMessageHandler getMessageHandler() {
    return messageHandler;
  }

  private Intent browserIntent;
  private SkinEngine skinEngine;
  private View tabContainer;
  private CustomedTabWidget tabStrip;
  private ViewGroup contentContainer;
  private BroadcastReceiver networkReceiver;
  /**
   * When set, the next switch to tab 1 clears it and calls UICore.getQQ().setOffline() once.
   */
  public static boolean pendingContactRefresh = false;

  /**
   * Uses reflection to replace the TabWidget's private bottom strip drawables with empty
   * ColorDrawables, trying mBottomLeftStrip and mBottomRightStrip first, then mLeftStrip and
   * mRightStrip. If neither name exists or access fails, the exception is swallowed and the strips
   * stay as they are; a failure on the left side also skips the right side.
   */
  private void removeTabStrips(TabWidget target) {

    try {
      // 去掉Tab底部左右两侧的分隔条
      Field mLeftStripField = null, mRightStripField = null;
      try {
        mLeftStripField = target.getClass().getDeclaredField("mBottomLeftStrip");
      } catch (NoSuchFieldException e) {
        mLeftStripField = target.getClass().getDeclaredField("mLeftStrip");
      }
      if (mLeftStripField.isAccessible() == false) {
        mLeftStripField.setAccessible(true);
      }
      mLeftStripField.set(target, new ColorDrawable());
      try {
        mRightStripField = target.getClass().getDeclaredField("mBottomRightStrip");
      } catch (NoSuchFieldException e) {
        mRightStripField = target.getClass().getDeclaredField("mRightStrip");
      }
      if (mRightStripField.isAccessible() == false) {
        mRightStripField.setAccessible(true);
      }
      mRightStripField.set(target, new ColorDrawable());
    } catch (Exception e) {
    }
  }

  private void registerNetworkReceiver() {

    // The null check keeps a second call from registering a second receiver;
    // unregisterNetworkReceiver nulls the field so it can be registered again.
    if (networkReceiver == null) {
      networkReceiver = new NetworkInfoReceiver(getApplicationContext());
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      registerReceiver(networkReceiver, filter);
    }
  }

  private void unregisterNetworkReceiver() {

    if (networkReceiver != null) {
      unregisterReceiver(networkReceiver);
      networkReceiver = null;
    }
  }

  final void updateHeadImage() {

    CustomedHeadShow IV = (CustomedHeadShow) findViewById(R.id.icon);
    if (IV != null) {
      // The avatar index uses integer division, getLevel() / 3 + 1: levels 0 to 2 give 1, 3 to 5
      // give 2, and level 7 gives 3.
      Drawable d =
          new BitmapDrawable(ResProvider.getAvatar(UICore.getQQ().getLevel() / 3 + 1,
                                                   OffLineModeController.getInstance().isOnline(),
                                                   QQ.getUin()));

      IV.setAvatarDrawable(d);
    }
  }

  /**
   * Re-reads the nickname and status from UICore.getQQ() on every call; it runs from
   * initTabContent and onResume, so the header follows status changes.
   */
  final void refreshHeader() {

    updateHeadImage();
    TextView TV = (TextView) findViewById(R.id.nick);
    if (TV != null) {
      TV.setText(UICore.getQQ().getDisplayName());
    }
    ImageView IV = (ImageView) findViewById(R.id.onLineStatus);
    if (IV != null) {
      // Codes 10, 30 and 40 have their own icons; any other value shows the offline icon.
      switch (UICore.getQQ().getOnlineStatus()) {
        case 10:
          IV.setImageResource(R.drawable.status_icon_online);
          break;
        case 30:
          IV.setImageResource(R.drawable.status_icon_away);
          break;
        case 40:
          IV.setImageResource(R.drawable.status_icon_invisible);
          break;
        default:
          IV.setImageResource(R.drawable.status_icon_offline);
      }

    }
    // Asks WidgetProvider to update, passing a long extra named widget with the value 40.
    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    intent.setClassName("com.tencent.qq", "com.tencent.qq.WidgetProvider");
    intent.putExtra("widget", 40l);
    sendBroadcast(intent);

    IV = (ImageView) findViewById(R.id.onLineMode);
    if (IV != null) {
      // isRemembered false picks the offline image; otherwise isVisible picks online or invisible.
      // The images come from the skin's resources, so skinEngine must already be set, which
      // onCreate does.
      if (UICore.getQQ().isRemembered() == false) {
        IV.setImageDrawable(skinEngine.getSkinResources().getDrawable(R.drawable.hs_offline_btn));
      } else if (UICore.getQQ().isVisible()) {
        IV.setImageDrawable(skinEngine.getSkinResources().getDrawable(R.drawable.hs_online_btn));
      } else {
        IV.setImageDrawable(skinEngine.getSkinResources().getDrawable(R.drawable.hs_invisible_btn));
      }
    }

    // New click listeners are attached to the three header areas on every refresh.
    View VV = (View) findViewById(R.id.headerLeft);
    if (VV != null) {
      VV.setOnClickListener(new MainSettingsListener(this));
    }

    VV = (View) findViewById(R.id.headerCenter);
    if (VV != null) {
      VV.setOnClickListener(new MainSettingsEntryListener(this));
    }

    VV = (View) findViewById(R.id.headerRight);
    if (VV != null) {
      VV.setOnClickListener(new MainSettingsExtraListener(this));
    }
  }

  /**
   * SkinEngine listener callbacks: receivers, the window background and the layout factory are all
   * applied to this activity.
   */
  @Override
  public void removeReceiver(BroadcastReceiver br) {

    unregisterReceiver(br);
  }

  @Override
  public void addReceiver(BroadcastReceiver br, IntentFilter i) {

    registerReceiver(br, i);
  }

  @Override
  public void setBackground(Drawable drawable) {

    getWindow().setBackgroundDrawable(drawable);
  }

  @Override
  public void setLayoutFactory(LayoutInflater.Factory factory) {

    getLayoutInflater().setFactory(factory);
  }

  /**
   * Shows targetView as the first child of contentContainer, replacing the view at index 0, while
   * null hides the container. Passing the view already at index 0 only makes the container
   * visible.
   */
  public void setTabContent(View targetView) {

    contentContainer.setVisibility(View.VISIBLE);
    if (targetView == null) {
      contentContainer.setVisibility(View.GONE);
    } else if (contentContainer.getChildAt(0) != targetView) {
      contentContainer.removeViewAt(0);
      contentContainer.addView(targetView, 0);
    }
  }

  /**
   * Online: marks the account logged out and requests status 20 through changeStatusDefault,
   * leaving the rest to MainExitListener. Offline: resets the controller and finishes at once. In
   * both cases the network receiver and notifications are cleared first.
   */
  public void exitAccount() {

    unregisterNetworkReceiver();
    UICore.getInstance().clearNotifications();
    if (OffLineModeController.getInstance().isOnline()) {
      UICore.getInstance().setLoggedOut(true);
      // 下线
      OffLineModeController.getInstance().changeStatusDefault((short) 20, false,
                                                              new MainExitListener(this));
    } else {
      OffLineModeController.getInstance().reset();
      finish();
      UICore.getInstance().setLoggedOut(true);
    }
  }

  /**
   * Relaunches this activity with its saved state as Intent extras; onSaveInstanceState here
   * stores only the online status through RestoreManager.
   */
  @Override
  public void restartActivity() {

    Intent intent = new Intent(getBaseContext(), getClass());
    Bundle b = new Bundle();
    onSaveInstanceState(b);
    intent.putExtras(b);
    finish();
    startActivity(intent);
  }

  @Override
  public boolean isSkinEnabled() {

    return true;
  }

  /**
   * Puts tabContainer back into the content area, binds the strip inside it to the current
   * sub-activity when that activity implements the switch callback, hides the strip otherwise, and
   * refreshes the header.
   */
  public void initTabContent() {

    setTabContent(tabContainer);
    Activity subActivity = getLocalActivityManager().getCurrentActivity();
    tabStrip = ((CustomedTabWidget) tabContainer.findViewById(R.id.star));
    if (subActivity instanceof CustomedTabWidget$ISwitchTabItemCB) {
      tabStrip.setSwitchTabListener((CustomedTabWidget$ISwitchTabItemCB) subActivity);
    } else {
      tabStrip.setVisibility(View.GONE);
    }
    refreshHeader();
  }

  public CustomedTabWidget getTabStrip() {

    return tabStrip;
  }

  @Override
  protected void finalize() throws Throwable {

    super.finalize();
  }

  @Override
  public void finish() {

    super.finish();
  }

  @Override
  public Activity getActivity2() {

    return this;
  }

  @Override
  public boolean moveTaskToBack(boolean nonRoot) {

    // onUserLeaveHint runs first, so moving the task back from code shows the same activity
    // notification as the user leaving.
    onUserLeaveHint();
    return super.moveTaskToBack(nonRoot);
  }

  @Override
  public void onClick(View v) {

    if (v == centerButton) {
      UICore.vibrateOnClick(v);
      QQMessageHandler.perform(this);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);
    View oldContent = tabContainer;
    // A fresh tab layout is inflated for the new configuration; the strip is rebound only if
    // WidgetUtil.replaceView manages the swap. The skin background is then reapplied and the
    // change is passed on to the current tab's activity.
    tabContainer = getLayoutInflater().inflate(R.layout.tab, null);
    if (WidgetUtil.replaceView(oldContent, tabContainer)) {
      initTabContent();
    }
    skinEngine.applyBackground(true);
    getCurrentActivity().onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The title feature must be requested before any content view is set, which happens further
    // down.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    ExceptionHandler.install(getApplicationContext());
    skinEngine = new SkinEngine(new SkinEngine$WeakSkinListener(this));// 管理皮肤变换页面的SkinEngine
    skinEngine.initialize();
    // 设置静态引用
    instance = this;
    // Initialised before refreshHeader and the avatar code ask ResProvider for anything.
    ResProvider.init(getResources());

    // 注册网络连接变化的监听事件
    UICore.getInstance().setContext(this);
    registerNetworkReceiver();

    // When RestoreManager restores the screen from saved state, the whole tab build below is
    // skipped.
    if (!RestoreManager.getInstance().tryRestore(this, savedInstanceState)) {
      setContentView(R.layout.tabcontent);
      tabStrip = ((CustomedTabWidget) findViewById(R.id.star));
      tabContainer = findViewById(R.id.tabcontent);
      contentContainer = (ViewGroup) tabContainer.getParent();
      tabWidget = getTabWidget();

      // now render tabs
      browserIntent = new Intent(this, QQBrowserActivity.class);

      TabHost tabHost = getTabHost();
      // Tags are the strings 0, 1 and 2, which onTabChanged parses back into indexes.
      tabHost.addTab(tabHost.newTabSpec(String.valueOf(0)).setIndicator("").
                     setContent(new Intent(this, QZoneActivity.class)));
      tabHost.addTab(tabHost.newTabSpec(String.valueOf(1)).setIndicator("").
                     setContent(new Intent(this, ContactListActivity.class)));
      tabHost.addTab(tabHost.newTabSpec(String.valueOf(2)).setIndicator("").
                     setContent(browserIntent));

      tabWidget.setFocusable(false);
      // The default indicators are removed and replaced below by one ImageView per tab, added in
      // tab order.
      tabWidget.removeAllViews();
      removeTabStrips(tabWidget);

      for (int idx = 0; idx < tabIcons.length; idx += 1) {
        tabIcons[idx] = new ImageView(this);
        tabWidget.addView(tabIcons[idx]);
        tabIcons[idx].setFocusable(false);
      }

      Drawable drawable = skinEngine.getSkinResources().getDrawable(R.drawable.tab_zone);
      tabIcons[0].setImageDrawable(drawable);

      drawable = skinEngine.getSkinResources().getDrawable(R.drawable.tab_contact);
      tabIcons[1].setImageDrawable(drawable);

      drawable = skinEngine.getSkinResources().getDrawable(R.drawable.tab_homepage);
      tabIcons[2].setImageDrawable(drawable);

      // Copies the layout params of tabIcons[1] so it can take that icon's place; it is not added
      // to the widget here.
      centerButton = new ImageView(MainActivity.this);
      centerButton.setLayoutParams(tabIcons[1].getLayoutParams());
      centerButton.setPadding(5, 5, 5, 5);
      centerButton.setFocusable(false);
      centerButton.setOnClickListener(MainActivity.this);

      tabHost.setOnTabChangedListener(MainActivity.this);

      // The startup task and the pan soft-input mode are set only when UICore.showAdDialog returns
      // false.
      if (UICore.getInstance().showAdDialog(this) == false) {
        messageHandler.post(new MainStartupTask(this, tabHost));
          // 设置输入法模式：不需要resize屏幕
          this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      }
    }
  }

  @Override
  protected void onDestroy() {

    // Teardown: UICore's context is cleared only if it still refers to this activity.
    unregisterNetworkReceiver();
    skinEngine.release();
    skinEngine = null;

    TabHost tabHost = getTabHost();
    if (tabHost != null) {
      tabHost.clearFocus();
      tabHost.clearAllTabs();
      tabHost.setOnTabChangedListener(null);
    }
    messageHandler.removeMessages(0);
    messageHandler.setContext(null);
    if (tabStrip != null) {
      tabStrip.setSwitchTabListener(null);
      tabStrip.removeAllViews();
      tabStrip = null;
    }
    if (UICore.getInstance().getContext() == this) {
      UICore.getInstance().setContext((Context) null);
    }
    if (instance == this) {
      instance = null;
    }
    tabContainer = null;
    contentContainer = null;
    networkReceiver = null;
    centerButton = null;
    centerButton = null;
    browserIntent = null;
    super.onDestroy();
    ResProvider.refreshAllActivities();
  }

  /**
   * Handles three optional extras. url stores the URL on browserIntent and switches to tab 2. tab
   * switches to that index, with -1 meaning none, and is applied after url, so it wins when both
   * are given. A non-empty errorMsg shows the offline dialog.
   */
  @Override
  protected void onNewIntent(Intent intent) {

    super.onNewIntent(intent);
    // 打开指定URL
    String url = intent.getStringExtra("url");
    if (url != null) {
      browserIntent.putExtra("url", url);
      getTabHost().setCurrentTab(2);
    }
    // 进入指定TAB
    int tabId = intent.getIntExtra("tab", -1);
    if (tabId != -1) {
      getTabHost().setCurrentTab(tabId);
    }
    // 显示错误消息
    if (intent.hasExtra("errorMsg")) {
      String content = intent.getStringExtra("errorMsg");
      if (content != null && content.length() != 0) {
        OffLineModeController.getInstance()
            .showDialog(this, R.string.offline_dialog_title, content, false);
      }
    }
  }

  @Override
  protected void onPause() {

    super.onPause();
  }

  /**
   * Deliberately empty and without a super call, so the framework does not restore view state
   * here; restoring goes through RestoreManager in onCreate.
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {

  }

  @Override
  protected void onResume() {

    OffLineModeController.getInstance().attach(this, messageHandler);
    // The handler is attached to UICore only while OffLineModeController is not showing its
    // dialog.
    if (!OffLineModeController.getInstance().isDialogShown()) {
      UICore.attachHandler(messageHandler);
    }

    super.onResume();
    if (UICore.getInstance().isOffLineMode() == true) {
      UICore.getInstance().resetState();
    }

    // With an empty recent list, tabIcons[1] goes back to index 1 in place of centerButton if it
    // had been removed; otherwise message 8 is sent to messageHandler.
    if (UICore.getQQ().getRecentList().size() <= 0) {
      if (tabIcons[1].getParent() == null) {
        tabWidget.removeView(centerButton);
        tabWidget.addView(tabIcons[1], 1);
      }
    } else {
      messageHandler.sendEmptyMessage(8);
    }

    refreshHeader();
    skinEngine.checkSkinChanged();
  }

  /**
   * Without a super call only the online status from RestoreManager is saved; the log is flushed
   * here as well.
   */
  @Override
  public void onSaveInstanceState(Bundle b) {

    RestoreManager.getInstance().saveOnlineStatus(b);
    QLog.flush();
  }

  @Override
  public void onTabChanged(String tabId) {

    getApplicationContext();
    // Hides the soft keyboard before switching content.
    InputMethodManager imm =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
    setTabContent(tabContainer);
    // Every icon is enabled, then the selected one is disabled; for example tag 1 disables only
    // tabIcons[1].
    for (ImageView tab : tabIcons) {
      tab.setEnabled(true);
    }

    int index = Integer.parseInt(tabId);
    tabIcons[index].setEnabled(false);

    // Tab 0 resizes for the keyboard, tab 1 pans, and tab 2 keeps whatever mode was set before.
    if (index==0){
        // 设置输入法模式：需要resize屏幕
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }else if (index!=2) {
        // 设置输入法模式：不需要resize屏幕
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    // The tab change is passed on to the tab's activity, and the strip is shown only for
    // activities that accept switch callbacks.
    Activity subActivity = getLocalActivityManager().getActivity(tabId);
    if (subActivity instanceof TabHost.OnTabChangeListener) {
      ((TabHost.OnTabChangeListener) subActivity).onTabChanged(tabId);
    }
    if (subActivity instanceof CustomedTabWidget$ISwitchTabItemCB) {
      tabStrip.setSwitchTabListener((CustomedTabWidget$ISwitchTabItemCB) subActivity);
      tabStrip.setVisibility(View.VISIBLE);
    } else {
      tabStrip.setVisibility(View.GONE);
    }

    if (pendingContactRefresh && index == 1) {
      pendingContactRefresh = false;
      UICore.getQQ().setOffline();
    }
  }

  @Override
  protected void onUserLeaveHint() {

    // Shows the activity notification whenever the user leaves, including through moveTaskToBack.
    super.onUserLeaveHint();
    UICore.getInstance().showActivityNotification(this, false);
  }

}
