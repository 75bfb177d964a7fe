/*
 * A contract for bar items: each one exposes the Android view that a container actually holds.
 */
package com.tencent.qzone.view.component;

import android.view.View;

public interface BarViewElement {
  View asView();
}
