/*
 * A list view that owns a Scroller, created by initScroller from every constructor with the view's
 * context. initScroller is protected, so a subclass that overrides it without creating a Scroller
 * leaves the field null.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView 可滚动
 */
public class ScrollListView extends ListView{
  private Scroller scroller;

  public ScrollListView(Context context){
    super(context);
    initScroller(context);
  }
  public ScrollListView(Context context,AttributeSet attributeSet){
    super(context,attributeSet);
    initScroller(context);
  }

  public ScrollListView(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    initScroller(context);
  }

  protected void initScroller(Context context){
    scroller=new Scroller(context);
  }

}
