/*
 * Loads the selected skin for one activity and applies its window background. The skin is an
 * installed package name stored under the key skin in the app's shared preferences, with default
 * meaning the built-in look. initialize attaches that package's resources and layout factory,
 * applies the background and watches for package removal. For a non-default skin the background is
 * scaled from the skin's image, saved as a JPEG per orientation in the app's files directory, and
 * reused on later loads. A static drawable constant state lets later engines skip loading; setSkin
 * and checkSkinChanged restart the activity rather than reskinning it in place.
 */
package com.tencent.qq;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;

import com.tencent.gqq2010.utils.QLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class SkinEngine {
  /**
   * Shared by every engine; applyBackground fills it and WeakSkinListener.restartActivity clears
   * it, so a restart reloads the image.
   */
  static Drawable.ConstantState cachedState;
  private SkinResources skinResources;
  /**
   * -1 means not yet measured; both sizes are read once on the first isLargeScreen call and kept
   * for the process, so later rotation does not change the result.
   */
  private static int screenHeight = -1;
  private static int screenWidth = -1;
  String skinName; //皮肤的package name
  private SkinPackageRemovedReceiver packageReceiver;
  SkinEngine$WeakSkinListener listener;
  public SkinEngine(SkinEngine$WeakSkinListener listener){
    this.listener = listener;
    // Mode 0 is private; a missing key yields default.
    SharedPreferences prefs = listener.getActivity2().getSharedPreferences("QQSharePrefs", 0);
    skinName = prefs.getString("skin","default");
  }
  private int getDensity(DisplayMetrics metrics){
    // Fills metrics with the display values as a side effect; densityDpi is read by reflection,
    // and 160 is kept if the field is absent or unreadable.
    int iret = 160;
    try {
      listener.getActivity2().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      Class clazz = Class.forName(DisplayMetrics.class.getName());
      Field f = clazz.getField("densityDpi");
      Object ret = f.get(metrics);
      iret = ret == null ? 160:((Integer)ret).intValue();
    } catch (ClassNotFoundException e) {
    } catch (SecurityException e) {
    } catch (NoSuchFieldException e) {
    } catch (IllegalArgumentException e) {
    } catch (IllegalAccessException e) {
    }
   
    return iret;
  }
  private void saveScaledBitmap(Bitmap src, String fileName){
    DisplayMetrics metrics = new DisplayMetrics();
    listener.getActivity2().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int density = getDensity(metrics);
    QLog.debug("qtester", "density:"+density);
    int targetWidth = metrics.widthPixels;
    int targetHeight = metrics.heightPixels;
    int srcWidth = src.getWidth();
    int srcHeight = src.getHeight();
    Matrix matrix = new Matrix();
    // Scaling by 160/density turns source pixels back into screen pixels, e.g. by 2/3 at density
    // 240.
    matrix.postScale(160.0f/density, 160.0f/density);
    // Crops a screen-sized area in source pixels, anchored at the right edge: a 480x800 screen at
    // density 240 needs 480*240/160 = 720 px, so a 1000 px wide source gives x = 280 and w = 720,
    // scaled to 480 wide; a narrower source gives x = 0 and its full width.
    int x = srcWidth-(targetWidth*density/160);
    x = x < 0 ? 0:x;
    int w = (targetWidth*density/160) > srcWidth ? srcWidth: (targetWidth*density/160);
    int h = (targetHeight*density/160) > srcHeight ? srcHeight:(targetHeight*density/160);
    Bitmap dst = Bitmap.createBitmap(src, x, 0, w, h, matrix, true);
    FileOutputStream fos = null;
    boolean written = false;
    try {
      File f = new File(fileName);
      if(!f.exists())
        f.createNewFile();
      fos = new FileOutputStream(fileName);
      // I/O errors below are swallowed; an incomplete file is removed so a later load retries.
      boolean ok = dst.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.flush();
      fos.close();
      fos = null;
      // written stays false when compress reports failure or an exception is thrown before this
      // point.
      written = ok;
      dst.recycle();
      
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
      if (!written)
        new File(fileName).delete();
    }

  }
  private Drawable loadSkinDrawable(){
    Drawable background = null;
    if(isDefaultSkin()){//默认皮肤
        if (isLargeScreen())
          background = listener.getActivity2().getResources().getDrawable(R.drawable.skin_default_bg_large);
        else
          background = listener.getActivity2().getResources().getDrawable(R.drawable.skin_default_bg);
    }else{
      // Any non-portrait orientation gets the _v file: skin a.b in landscape is stored as
      // a_b_v.jpg.
      String suffix = getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "" : "_v";
      String fileName = skinName.replace(".", "_")+suffix+".jpg";
      String fullName = listener.getActivity2().getFilesDir().getAbsolutePath() + File.separatorChar + fileName;
      File bitmapFile = new File(fullName);
      if(bitmapFile.exists()){
        background = Drawable.createFromPath(fullName);
      }else{
          // skin_default_bg is resolved through the SkinResources built in initialize, and the
          // cast expects a bitmap drawable.
          Bitmap srcbmp = ((BitmapDrawable)getSkinResources().getDrawable(R.drawable.skin_default_bg)).getBitmap();
          saveScaledBitmap(srcbmp, fullName);
          background = new BitmapDrawable(fullName);
        
      }
    }
    return background;
  }
  private void resetSkin(){
    SharedPreferences prefs = listener.getActivity2().getSharedPreferences("QQSharePrefs", 0);
    SharedPreferences.Editor editor = prefs.edit();//开始编辑SharedPreferences
    editor.putString("skin","default");
    // commit writes synchronously, so a later engine's constructor already reads default.
    editor.commit();
    skinName = "default";
  }
  /**
  * 由Activity调用
  */
  public void initialize(){
    // Built before the package lookup, so the activity's getResources has an object even for the
    // default skin.
    skinResources = new SkinResources(this);
    if (!skinName.equals("default")) {
      try {
        // Attaches the skin package's resources and installs its layout factory; if the package is
        // no longer installed, the name is reset to default in memory and in preferences.
        Resources skinRes = listener.getActivity2().getPackageManager().getResourcesForApplication(skinName);
        skinResources.setFallbackResources(skinRes);
        listener.setLayoutFactory(new SkinFactory(skinName));
      } catch (PackageManager.NameNotFoundException e) {
        // 皮肤包已被卸载，重置为默认皮肤。
        resetSkin();
      }
      if(skinResources == null){
        SharedPreferences prefs = listener.getActivity2().getSharedPreferences("QQSharePrefs", 0);
        SharedPreferences.Editor editor = prefs.edit();//开始编辑SharedPreferences
        editor.putString("skin","default");
        editor.commit();
      }
    }
    // Reuses the shared cached background when another engine has already loaded one.
    applyBackground(false);
    // Registered through the listener, so it lives on the activity; release unregisters it before
    // dropping the listener.
    packageReceiver = new SkinPackageRemovedReceiver(this); 
    IntentFilter packageFilter = new IntentFilter();  
    packageFilter.addAction("android.intent.action.PACKAGE_REMOVED"); 
    packageFilter.addDataScheme("package"); 
    listener.addReceiver(packageReceiver, packageFilter);

  }
  
  public void setSkin (String skinName){
    SharedPreferences prefs = listener.getActivity2().getSharedPreferences("QQSharePrefs", 0);
    SharedPreferences.Editor editor = prefs.edit();//开始编辑SharedPreferences
    editor.putString("skin",skinName);
    // Writes the name and a skin_changed flag; the restarted activity's new engine reads the new
    // name in its constructor.
    editor.putBoolean("skin_changed", true);
    editor.commit();
    listener.restartActivity();
  }
  public void applyBackground(boolean forceChange) {
    // Every exception from loading or applying is swallowed, leaving the current background in
    // place.
    try{
      if(listener.isSkinEnabled()){
        Drawable background =  null;
        // forceChange skips the cache, and a fresh load replaces the shared state for later
        // engines.
        if ((cachedState != null) && !forceChange){
          background = cachedState.newDrawable();
        }else {
          background = this.loadSkinDrawable();
          cachedState = background.getConstantState();
        }
        listener.setBackground(background);
        if (background != null) {
          background.setCallback(null);
          background = null;
        }
      }else{
        listener.setBackground((Drawable)null);
      }
    }catch (RuntimeException e) {
    } catch (Exception e) {
    }
    
  }
  public void release(){
    listener.removeReceiver(packageReceiver);
    // The engine's methods that reach the activity go through listener, so the engine is not
    // usable after this.
    listener = null;
  }
  
  /**
   * 是否为默认皮肤
   *
   * @return {@code true} 默认皮肤 {@code false} 非默认皮肤
   */
  protected boolean isDefaultSkin() {
    return "default".equals(this.getSkinName());
  }
  protected boolean isLargeScreen(){
    if (screenHeight < 0 || screenWidth < 0){
      Display display = listener.getActivity2().getWindowManager().getDefaultDisplay();
      screenHeight = display.getHeight();
      screenWidth = display.getWidth(); 
    }
    // Each side is checked on its own, so a 320x533 screen counts as large.
    return screenHeight > 500 || screenWidth > 500; 
  }

  public int getOrientation(){
    // Reads the activity's resources, which are the skin resources once the activity's engine is
    // set.
    return listener.getActivity2().getResources().getConfiguration().orientation;
  }
  public String getSkinName(){
    return skinName;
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
  public Context getSkinContext(){
    try {
        // Re-reads the stored name instead of skinName, so after setSkin it already names the new
        // package; if that package is missing, the activity itself is returned as the context.
        SharedPreferences prefs = listener.getActivity2().getSharedPreferences("QQSharePrefs", 0);
        String skinName = prefs.getString("skin","default");
          return listener.getActivity2().createPackageContext(skinName,0);
    } catch (PackageManager.NameNotFoundException e){
        return listener.getActivity2();
    }   
  }
  public void checkSkinChanged(){
    SharedPreferences prefs = listener.getActivity2().getSharedPreferences("QQSharePrefs", 0);
    String skinName = prefs.getString("skin","default");
    // getSkinName is the name this engine loaded, or default after a reset, so only a change
    // stored since then triggers a restart.
    if(!skinName.equals(getSkinName())){//皮肤变化需要重启
      listener.restartActivity();
    }
  }
  public Resources getSkinResources(){
    return skinResources;
  }

}
