/*
 * Base activity that routes resource lookups and the window background through a per-activity
 * SkinEngine, keeps a static list of live instances, and reacts to login state on each resume.
 * onCreate registers the activity and then builds and initializes the engine. The engine calls
 * back into the receiver, background and layout-factory hooks here through a weak listener
 * wrapper. onConfigurationChanged replaces the engine and onDestroy releases it. onResume checks,
 * in order, a logged-out state, a pending login, and finally whether the stored skin name differs
 * from the one the engine loaded.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.tencent.gqq2010.utils.QLog;

import java.util.Vector;

public class SkinActivity extends Activity implements SkinEngine$SkinListener {
  /**
   * Shared by all instances: created on the first registration and set back to null in onDestroy
   * once the last activity leaves, so getActivities can return null.
   */
  private static Vector activities;
  protected boolean useSkin;
  private SkinEngine skinEngine;
  protected boolean resumed;
  private Configuration configuration;
  /**
   * When true, updateOrientation locks portrait even if sound is enabled.
   */
  protected boolean noLandscape;
  /**
   * When set, onResume neither finishes the activity nor kills the process after logout.
   */
  protected boolean kickedOut = false;

  private void registerActivity() {
    if(activities == null)
       activities = new Vector();
    activities.add(this);
   
  }
  private Configuration currentConfiguration(){
    // Until onConfigurationChanged stores one, this reads the configuration of getResources, which
    // may be the skin resources.
    return configuration== null ? getResources().getConfiguration():configuration;
  }
  public static Vector getActivities(){
    return activities;
  }
  public void onSkinChanged(){
    //在子类中实现
  }
  @Override
  public void setBackground(Drawable pbr){
     getWindow().setBackgroundDrawable(pbr);
  }

  @Override
  public void removeReceiver(BroadcastReceiver receiver) {
    unregisterReceiver(receiver);
    
  }
  @Override
  public void addReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
    registerReceiver(receiver, intentFilter);
    
  }
  @Override
  public boolean isSkinEnabled() {
    // Always true here; a subclass can override it so the engine clears the window background
    // instead of applying a skin.
    return true;
  }
  
  public synchronized void setResumed(boolean resumed){
    this.resumed = resumed;   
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
  public Resources getResources(){
    // Once the engine exists, every resource lookup on this activity goes through the engine's
    // SkinResources.
    return skinEngine == null ? super.getResources():skinEngine.getSkinResources();//在初始化activity时,在buildcontext前getResources
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Remembered for getOrientation, which otherwise reads the resources' configuration.
    this.configuration = newConfig;
    super.onConfigurationChanged(newConfig);
    //屏幕旋转后重建skinEngine
    this.skinEngine.release();
    this.skinEngine = new SkinEngine(new SkinEngine$WeakSkinListener(this));
    this.skinEngine.initialize();
    //强制重新加载背景
    this.skinEngine.applyBackground(true);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    registerActivity();
    super.onCreate(savedInstanceState);
    // The engine reaches this activity only through a WeakReference wrapper, and its constructor
    // reads the saved skin name from preferences.
    skinEngine = new SkinEngine(new SkinEngine$WeakSkinListener(this));
    QLog.context = QQApplication.getAppContext();
    useSkin = isSkinEnabled();
    // initialize applies the background and registers a package-removed receiver via addReceiver;
    // release in onDestroy unregisters it.
    skinEngine.initialize();
  }

  @Override
  protected void onDestroy() {
    // The contains check skips an activity that is not in the list.
    if(activities != null && activities.contains(this)){
      activities.remove(this);
      if(activities.size()<=0){
        activities = null;
      }
    }
    super.onDestroy();
    // After release the engine's listener is null, so its methods that reach the activity cannot
    // be called again.
    skinEngine.release();
    UICore.getInstance().dismissPictureDialog();

  }
  @Override
  protected void onPause(){
    super.onPause();  
    setResumed(false);
  }
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
  }
  @Override
  protected void onResume() {
    super.onResume();
    setResumed(true);
    this.updateOrientation();
    // A logged-out state finishes this activity and kills the whole process unless kickedOut is
    // set, in which case the activity stays open.
    if(UICore.getInstance().isLoggedOut()){
      if (!kickedOut){
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());  
      }
    }else if(UICore.getInstance().loginPending){
      Intent intent = new Intent(this, LoginActivity.class);
      // CLEAR_TOP brings an existing login activity forward and finishes the activities above it;
      // loginPending is cleared after starting, so only the first activity to resume redirects.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if(UICore.getInstance().errorMessage != null){
        intent.putExtra("errorMsg", UICore.getInstance().errorMessage);
      }
      startActivity(intent);
      UICore.getInstance().loginPending = false;   
    }else{
      // Runs only when no login action was taken: restarts the activity if preferences hold a skin
      // other than the one this engine loaded.
      skinEngine.checkSkinChanged();
    }
    
  }
  protected void updateOrientation(){
    // Free rotation only when sound is enabled and noLandscape is false; otherwise portrait.
    if(UICore.getInstance().isSoundEnabled() && !noLandscape)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  public String getSkinName(){
    return skinEngine.getSkinName();
  }
  public int getOrientation(){
    return currentConfiguration().orientation;
  }
  public Context getSkinContext(){
    return skinEngine.getSkinContext();
  }
  public void setSkin(String skinName){
    skinEngine.setSkin(skinName);
  }
  @Override
  public void setContentView(int layoutResID){
    super.setContentView(layoutResID);
    if(!isSkinEnabled()){
      // Runs after the layout is set, so with skins disabled the window shows no background
      // drawable.
      getWindow().setBackgroundDrawable(null);
    }
  }
  public int getDisableColor() {
    // Looks for a color named disable in the skin package; getIdentifier returns 0 when there is
    // none, and then the app's own R.color.disable is used.
    int id = getSkinContext().getResources().
                     getIdentifier("disable", "color", getSkinContext().getPackageName());
    return id == 0 ? getResources().getColor(R.color.disable)
        : getSkinContext().getResources().getColor(id);
  }
  public boolean isActivityResumed() {
    return resumed;
  }

  @Override
  public void restartActivity() {
    // Recreates the same activity class, carrying the state saved by onSaveInstanceState in the
    // intent extras.
    Intent intent = new Intent(this, getClass());
    Bundle outState = new Bundle();
    onSaveInstanceState(outState);
    intent.putExtras(outState);
    finish();
    startActivity(intent);
  }
  @Override
  public void setLayoutFactory(LayoutInflater.Factory inflaterFactory) {
    // LayoutInflater.setFactory throws if a factory is already set, so an existing factory is kept
    // and the new one is ignored.
    if(getLayoutInflater().getFactory() == null)
      getLayoutInflater().setFactory(inflaterFactory);
    
  }
  
}
