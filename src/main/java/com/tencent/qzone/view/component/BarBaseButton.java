/*
 * An image view used as a bar button. Every constructor calls setup after the superclass
 * constructor, so each instance is focusable. asView lets bar code treat it as a BarViewElement.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 按钮基本类
 */

public class BarBaseButton extends android.widget.ImageView implements BarViewElement {

  public BarBaseButton(Context context) {
    super(context);
    setup();
  }

  public BarBaseButton(Context context,AttributeSet attributeSet){
    super(context,attributeSet);
    setup();
  }

  public BarBaseButton(Context context,AttributeSet attributeSet,int defStyle){
    super(context,attributeSet,defStyle);
    setup();
  }

  private void setup() {
    setFocusable(true);
  }

  @Override
  public View asView(){
    // Returns the button itself, not a wrapper.
    return this;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

}
