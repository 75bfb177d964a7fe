/*
 * An empty class: it declares no fields or methods, so it adds no behaviour.
 */
package com.tencent.qzone.view.component;

public class PhotoChooseDialog {
  
}
