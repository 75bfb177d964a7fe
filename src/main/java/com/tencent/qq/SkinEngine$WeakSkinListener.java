/*
 * Forwards every SkinListener call to a listener held only through a WeakReference, so the engine
 * does not keep its activity reachable. Each method reads the reference once and does nothing when
 * the target has been collected. In that case isSkinEnabled yields false and getActivity2 yields
 * null. restartActivity also clears the engine's shared cached background state.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class SkinEngine$WeakSkinListener implements SkinEngine$SkinListener {
  private Reference listenerRef;
  public SkinEngine$WeakSkinListener(SkinEngine$SkinListener listener) {
    // The target can be collected once nothing else references it; listenerRef itself is assigned
    // only here, so it is never null after construction.
    listenerRef = new WeakReference(listener);
  }

  @Override
  public void removeReceiver(BroadcastReceiver receiver) {
    if(listenerRef!=null){
      SkinEngine$SkinListener listener = null;
      // get is read into a local once, so the target cannot vanish between the null check and the
      // call.
      listener =(SkinEngine$SkinListener) listenerRef.get();
      if(listener != null)
        listener.removeReceiver(receiver);
    }
    
  }

  @Override
  public void addReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
    if(listenerRef!=null){
      SkinEngine$SkinListener listener = null;
      listener =(SkinEngine$SkinListener) listenerRef.get();
      if(listener != null)
        listener.addReceiver(receiver, intentFilter);
    }
    
  }

  @Override
  public void setBackground(Drawable background) {
    if(listenerRef!=null){
      SkinEngine$SkinListener listener = null;
      listener =(SkinEngine$SkinListener) listenerRef.get();
      if(listener != null)
        listener.setBackground(background);
    }
    
  }

  @Override
  public void setLayoutFactory(LayoutInflater.Factory inflaterFactory) {
    if(listenerRef!=null){
      SkinEngine$SkinListener listener = null;
      listener =(SkinEngine$SkinListener) listenerRef.get();
      if(listener != null)
        listener.setLayoutFactory(inflaterFactory);
    }
    
  }

  @Override
  public void restartActivity() {
    if(listenerRef!=null){
      SkinEngine$SkinListener listener = null;
      listener =(SkinEngine$SkinListener) listenerRef.get();
      if(listener != null)
        listener.restartActivity();     
      // Cleared even when the activity was already collected, so the next applyBackground loads
      // the new skin's drawable instead of copying the old cached state.
      SkinEngine.cachedState = null;
    }
  }

  @Override
  public boolean isSkinEnabled() {
    boolean isSkinEnabled = false;
    if(listenerRef!=null){
      SkinEngine$SkinListener listener = null;
      listener =(SkinEngine$SkinListener) listenerRef.get(); 
      if(listener != null)
        isSkinEnabled = listener.isSkinEnabled();     
    }
    // False when the target is gone; applyBackground then takes its no-skin branch.
    return isSkinEnabled;
  }
  /*
   * 继承自object方法开始
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }
  
  /*
   * 继承自object方法结束
   */
  @Override
  public Activity getActivity2() {
    // Null once the activity has been collected.
    Activity activity = null;
    if(listenerRef != null){
      SkinEngine$SkinListener listener = null;
      listener =(SkinEngine$SkinListener) listenerRef.get(); 
      if(listener != null){
        activity = listener.getActivity2();
      }     
    }
    return activity;

  }

}
