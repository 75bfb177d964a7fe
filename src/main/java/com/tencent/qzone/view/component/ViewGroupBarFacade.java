/*
 * Holds a bar container and a list of its elements. addElement appends to both the list and the
 * container, so list indexes follow add order. The index-based setters find each element's view
 * through that list.
 */
package com.tencent.qzone.view.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import java.util.ArrayList;

public class ViewGroupBarFacade {
  private ViewGroup container;
  private ArrayList elements=new ArrayList();
  
  public ViewGroupBarFacade(Context context,int layout_id, int gravity){
    switch(layout_id) {
      // 1 gives a horizontal LinearLayout that uses the gravity. 2 and 3 give a RelativeLayout and
      // ignore the gravity. Any other value gives a TableLayout.
      case 1: {
        container = new LinearLayout(context);
        ((LinearLayout) container).setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout) container).setGravity(gravity);
        break;
      }
      case 2:{
        container = new RelativeLayout(context);
        break;
      }
      case 3:{
        container = new RelativeLayout(context);
        break;
      }
      default :{
         container=new TableLayout(context);
        break;
      }
    }

  }
  public ViewGroup getContainer(){
    return this.container;
  }
  public BarViewElement getElement(int index){
    return (BarViewElement)this.elements.get(index);
  }

  /**
   * 为指定button绑定listener
   * @param index
   * @param listener
   */
  public void setElementClickListener(int index, View.OnClickListener listener){
     this.getElement(index).asView().setOnClickListener(listener);
  }
  
  public void setElementEnabled(int index, boolean enabled) {
    this.getElement(index).asView().setEnabled(enabled);
    if (enabled) {
      this.getElement(index).asView().getBackground().setAlpha(255);
    }
    else {
      // An alpha of 30 out of 255 leaves the background at about 12% opacity, while 255 makes it
      // opaque. Both cases need the view to have a background.
      this.getElement(index).asView().getBackground().setAlpha(30);
    }
  }

  public void addView(View child){
    // The cast means this only works on the TableLayout from the default branch, and the columns
    // are re-stretched after every add.
    this.container.addView(child);
    ((TableLayout)this.container).setStretchAllColumns(true);
  }

  /**
   * 为该控制器添加ViewElement
   * @param element
   */
  public void addElement(BarViewElement element){
    this.elements.add(element);
    this.container.addView(element.asView());
  }

  public void addElementFrom(ViewGroupBarFacade facade){
    BarViewElement element=facade.getElement(0);
    // The other facade's first element is recorded at the next index, but its view is not added to
    // this container.
    this.elements.add(element);
  }
}
