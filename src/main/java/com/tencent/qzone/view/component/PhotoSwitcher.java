/*
 * An image switcher for photos. A caller can swap in a bitmap either through the switcher's
 * transition or in place. Touches can optionally go through a gesture detector first. Both bitmap
 * methods cast children to ImageView, so every child must be an image view.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

public class PhotoSwitcher extends ImageSwitcher {
  GestureDetector gestureDetector=null;

  
  public PhotoSwitcher(Context context,AttributeSet attrs){
    super(context,attrs);
  }

  public PhotoSwitcher(Context context) {
    super(context);
  }
  /**
   * shows the given bitmap on the next view and switches to it
   * @param photoA         the bitmap to show
   */
  public void showBitmap(Bitmap photoA){
     ((ImageView)getNextView()).setImageBitmap(photoA);
     // The bitmap goes onto the hidden child first, so the switch reveals it already loaded.
     showNext();
  }

  public void setGestureDetector(GestureDetector gestureDetector){
    this.gestureDetector=gestureDetector;
  }
  /**
   * Replaces the image in the child now on screen, with no switch and therefore no animation.
   */
  public void setCurrentBitmap(Bitmap photoB){
    ((ImageView)this.getChildAt(this.getDisplayedChild())).setImageBitmap(photoB);
  }
  @Override
  public boolean onTouchEvent(MotionEvent motionEvent){

    // With no detector set, or when the detector does not consume the event, the default handling
    // runs.
    if(gestureDetector!=null&&gestureDetector.onTouchEvent(motionEvent)){
      return true;
    }
    else{
      return super.onTouchEvent(motionEvent);
    }
  }


}
