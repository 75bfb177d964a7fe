package com.tencent.qq.data;

import java.util.Vector;

/**
 * The items of an application grid, each a Bundle with the strings "icon" (drawable name in the
 * app's package) and "name" (label).
 */
public class AppItemList {
	public final Vector entries = new Vector();
}
