/*
 * Callback with no arguments, fired through onStatusChanged when a status changes.
 */
package com.tencent.qq;

public interface StatusChangeListener {
	public void onStatusChanged();
}
