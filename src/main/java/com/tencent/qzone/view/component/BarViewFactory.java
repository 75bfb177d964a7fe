/*
 * Builds a bar element from a class name and wires its background and click listener in the same
 * call.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BarViewFactory {

  public static BarViewElement create(Context context, Drawable background, View.OnClickListener listener, String classname){
    BarViewElement component = null;
    // Only an exact match with BarBaseButton's fully qualified name builds anything. Any other
    // name returns null, and a null name throws, because equals is called on it.
    if(classname.equals(BarBaseButton.class.getName())) {
      component = new BarBaseButton(context);
      ((View)component).setBackgroundDrawable(background);
      ((View)component).setOnClickListener(listener);
    }
    return component;
  }

}
