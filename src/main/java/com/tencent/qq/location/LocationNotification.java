/*
 * Receives the locating result: status 1 on success, 0 on failure.
 */
package com.tencent.qq.location;

public interface LocationNotification
{
  public abstract void onLocationStatus(int i);
}
