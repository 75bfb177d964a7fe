/*
 * Holds process-wide boolean switches for device-specific behaviour, fixed once when the class is
 * first initialized. Field initializers give each flag its default. The static block runs after
 * them in textual order, compares the device model string with a fixed list, and turns on the
 * flags that model needs. The fields are public, static and non-final, so they are meant to be
 * read directly, and any code may also reassign them later.
 */
package com.tencent.qq.issue;

import android.os.Build;

public final class IssueSettings
{
  /**
   * Every assignment in the static block writes true, so it can only change flags that start
   * false. The flags that start true here stay true unless other code clears them. reportEnabled
   * and debugLogging are never touched by the static block.
   */
  public static boolean reportEnabled = false;
  public static boolean debugLogging = false;
  public static boolean legacyCamera = false;
  public static boolean altAudioPath = true;
  public static boolean forceSoftwareRender = true;
  public static boolean skipHwAcceleration = true;

  /**
   * The lettered quirk flags all start false and stay false on any model not listed below. Several
   * models share a flag: quirkT, for example, is switched on for eight different models.
   */
  public static boolean quirkG = false;
  public static boolean quirkH = false;
  public static boolean quirkI = false;
  public static boolean quirkJ = false;
  public static boolean quirkK = false;
  public static boolean quirkL = false;
  public static boolean quirkM = false;
  public static boolean quirkN = false;
  public static boolean quirkO = false;
  public static boolean quirkP = false;
  public static boolean quirkQ = false;
  public static boolean quirkR = false;
  public static boolean quirkS = false;
  public static boolean quirkT = false;
  public static boolean quirkU = false;
  public static boolean quirkV = false;
  public static boolean quirkW = false;
  public static boolean quirkX = false;
  public static boolean quirkY = false;
  public static boolean quirkZ = false;
  public static boolean quirkUpperA = false;
  public static boolean quirkUpperB = false;
  /**
   * Starts true and is only ever assigned true below, so it is true on every device.
   */
  public static boolean defaultEnabled = true;
  public static boolean quirkUpperD = false;
  public static boolean quirkUpperE = false;
  public static boolean quirkUpperF = false;
  public static boolean quirkUpperG = false;
  public static boolean quirkUpperH = false;
  public static boolean quirkUpperI = false;
  public static boolean quirkUpperJ = false;
  public static boolean quirkUpperK = false;
  public static boolean quirkUpperL = false;
  public static boolean quirkUpperM = false;
  public static boolean quirkUpperN = false;

  static {
    // The else-if chain means at most one branch runs, and the first exact, case-sensitive match
    // wins. Keeping the literal on the left of equals means a null Build.MODEL throws nothing: it
    // just matches no branch and every default stays.
    if ("C8600".equals(Build.MODEL)) {
      legacyCamera = true;
    } else if ("MotoA953".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      skipHwAcceleration = true;
    } else if ("Ideos".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      skipHwAcceleration = true;
      quirkH = true;
      quirkK = true;
    } else if ("T-Mobile myTouch 3G Slide".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      quirkG = true;
      quirkH = true;
    } else if ("SCH-i909".equals(Build.MODEL)) {
      legacyCamera = true;
      quirkI = true;
      quirkJ = true;
      quirkUpperE = true;
    } else if ("HTC Aria A6380".equals(Build.MODEL)) {
      quirkH = true;
      forceSoftwareRender = true;
    } else if ("SCH-i899".equals(Build.MODEL)) {
      quirkL = true;
      quirkM = true;
      legacyCamera = true;
    } else if ("Motorola-XT502".equals(Build.MODEL)) {
      quirkN = true;
    } else if ("U20i".equals(Build.MODEL)) {
      quirkO = true;
      quirkQ = true;
    } else if ("5860".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      legacyCamera = true;
      quirkU = true;
      quirkR = true;
    } else if ("ME600".equals(Build.MODEL)) {
      legacyCamera = true;
      quirkL = true;
    } else if ("XT800W".equals(Build.MODEL)) {
      quirkP = true;
    } else if ("ZTE-U V880".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      quirkR = true;
      skipHwAcceleration = true;
    } else if ("XT301".equals(Build.MODEL)) {
      altAudioPath = true;
      quirkT = true;
    } else if ("LNV-Lenovo A790e".equals(Build.MODEL)) {
      skipHwAcceleration = true;
      forceSoftwareRender = true;
      altAudioPath = true;
      defaultEnabled = true;
    } else if ("HTC Tattoo".equals(Build.MODEL)) {
      quirkT = true;
      quirkV = true;
    } else if ("GT-S5830".equals(Build.MODEL)) {
        forceSoftwareRender = true;
    } else if ("D530".equals(Build.MODEL)) {
      // This branch sets six flags, more than any other model in the list.
      legacyCamera = true;
      quirkW = true;
      quirkX = true;
      quirkUpperI = true;
      quirkR = true;
      quirkUpperN = true;
    } else if ("W606".equals(Build.MODEL)) {
      quirkT = true;
    } else if ("K-touch W680".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      quirkR = true;
    } else if ("Nexus S".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      quirkUpperA = true;
    } else if ("A8188".equals(Build.MODEL)) {
      quirkY = true;
      quirkZ = true;
      legacyCamera = true;
    } else if ("GT540".equals(Build.MODEL)) {
      quirkUpperB = true;
      quirkT = true;
    } else if ("LG-P970".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      defaultEnabled = true;
      quirkR = true;
    } else if ("E90".equals(Build.MODEL)) {
      legacyCamera = true;
      quirkL = true;
    } else if ("ZTE-C R750".equals(Build.MODEL)) {
      altAudioPath = true;
    } else if ("W180".equals(Build.MODEL)) {
      quirkUpperD = true;
      quirkT = true;
    } else if ("Garmin-Asus A50".equals(Build.MODEL)) {
      quirkUpperF = true;
    } else if ("SH8128U".equals(Build.MODEL)) {
      quirkUpperG = true;
    } else if ("M9".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      quirkUpperH = true;
      quirkUpperJ = true;
      quirkUpperK = true;
      quirkUpperM = true;
    } else if ("HE-N6E".equals(Build.MODEL)) {
      altAudioPath = true;
      forceSoftwareRender = true;
      quirkUpperL = true;
    } else if ("Alcatel OT-980".equals(Build.MODEL)) {
      quirkT = true;
    } else if ("Rayhov X3".equals(Build.MODEL)) {
      legacyCamera = true;
      quirkT = true;
    } else if ("SH330T".equals(Build.MODEL)) {
      // This model and the next get identical flags but need separate branches, because equals
      // matches only the exact string.
      forceSoftwareRender = true;
      quirkH = true;
      quirkW = true;
    } else if ("SH330U".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      quirkH = true;
      quirkW = true;
    } else if ("S7".equals(Build.MODEL)) {
      quirkS = true;
      quirkW = true;
    } else if ("U8510".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      skipHwAcceleration = true;
    } else if ("W711".equals(Build.MODEL)) {
      quirkT = true;
    } else if ("HTC Sensation Z710e".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      skipHwAcceleration = true;
    } else if ("SGH-T959".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      skipHwAcceleration = true;
      defaultEnabled = true;
      quirkUpperE = true;
    } else if ("SCH-i579".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      quirkR = true;
    } else if ("XT882".equals(Build.MODEL)) {
      forceSoftwareRender = true;
      quirkO = true;
      altAudioPath = true;
    } else if ("W800".equals(Build.MODEL)) {
      // A model not found in any branch leaves every field at its initializer value.
      skipHwAcceleration = true;
    }
  }
}
