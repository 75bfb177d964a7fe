/*
 * Holds one access point's BSSID, SSID and signal level, and sorts access points from strongest to
 * weakest.
 */
package com.tencent.qq.location;

public class WifiInfo implements Comparable
{
  private int level;
  private String bssid;
  private String ssid;

  public WifiInfo(String bssid, String ssid, int level)
  {
    this.bssid = bssid;
    this.ssid = ssid;
    this.level = level;
  }

  public String getSsid()
  {
    return this.ssid;
  }

  public int getLevel()
  {
    return this.level;
  }
 
  @Override
  public int compareTo(Object other)
  {
    WifiInfo otherInfo = (WifiInfo)other;   
    // A higher level sorts first: levels -50 and -70 give -1, so -50 comes before -70.
    return (getLevel() < otherInfo.getLevel()) ? 1 : (getLevel() > otherInfo.getLevel()) ? -1 : 0 ;
  }
}
