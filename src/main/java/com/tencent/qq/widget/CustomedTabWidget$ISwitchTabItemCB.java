/*
 * Callback that receives the child index of the tab CustomedTabWidget has just switched to.
 */
package com.tencent.qq.widget;

public interface CustomedTabWidget$ISwitchTabItemCB {
    abstract public void onTabSelected(int id);
}
