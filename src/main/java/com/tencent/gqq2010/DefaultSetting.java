/*
 * Keeps process-wide client settings in static fields and builds one cached user-agent string from
 * the device maker, model and a screen-size key. Call initScreenSize before the first getUserAgent
 * call. getUserAgent caches its first result and reads screenKey while building it, so an early
 * call would keep the text "null" in the agent for the life of the process. secretKey is computed
 * once, at class load, from the two byte tables.
 */
package com.tencent.gqq2010;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;

import java.lang.reflect.Method;

public abstract class DefaultSetting {
   public static boolean enabled = true;
   private static final byte[] encryptedKey =  new byte[]{
       0x00,0x00,0x00,0x00,
       0x00,0x00,0x00,0x00,
       0x00,0x00,0x00,0x00,
       0x00,0x00,0x00,0x00,
       0x00,0x00,0x00,0x00,
       0x00,0x00,0x00,0x00,
       0x00,0x00,0x00,0x00,
       0x00,0x00,0x00,0x00};
   private static final byte[] decryptKey =  new byte[]{
	   0x00,0x00,0x00,0x00,
	   0x00,0x00,0x00,0x00,
	   0x00,0x00,0x00,0x00,
	   0x00,0x00,0x00,0x00,
	   0x00,0x00};

   //logger
   public static boolean debugEnabled = false;
   private static String screenKey = null;
   
   public static int screenWidth ;
   public static int screenHeight;
   
   public static String secretKey = QQ.decryptToString(encryptedKey, decryptKey);
   
   private static String ua = null;
	public static final String getUserAgent() {
		// The first result is reused for every later call, so later screen or device changes never
		// reach the agent.
		if (ua != null) {
			return ua;
		}

		String mobileinfo = "";
		// The manufacturer is read through a reflective call with a property name; any exception
		// leaves mobileinfo empty, and the model alone is used.
		try {
			Method method = Build.class.getDeclaredMethod("getString",
					new Class[] { String.class });
			method.setAccessible(true);
			mobileinfo = (String) method.invoke(null, new Object[] { "ro.product.manufacturer" }) ;
		} catch (SecurityException ex) {
		} catch (Exception ex) {
		}
		
		mobileinfo = mobileinfo + Build.MODEL;

		if (mobileinfo != null) {
			char[] mobileinfoChars = mobileinfo.toCharArray();
			StringBuffer validInfo = new StringBuffer();
			for (int i = 0; i < mobileinfoChars.length; ++i) {
				// Drops spaces, control characters and the separators / _ & | -, because & and /
				// also delimit fields of the agent string.
				if ((mobileinfoChars[i] > ' ') && (mobileinfoChars[i] != '/')
						&& (mobileinfoChars[i] != '_')
						&& (mobileinfoChars[i] != '&')
						&& (mobileinfoChars[i] != '|')
						&& (mobileinfoChars[i] != '-')) {
					validInfo.append(mobileinfoChars[i]);
				}
			}
			// If filtering removes every character, the unfiltered text is kept instead.
			if (validInfo.length() > 0) {
				mobileinfo = validInfo.toString();
			}
		} else {
			mobileinfo = "ALL";
		}

		// 截取前20个字符
		if (mobileinfo.length() > 20) {
			mobileinfo = mobileinfo.substring(0, 20);
		}

		int packageCode = 11;
		// The screen key goes right before "18&"; for a 1080x1920 screen that gives "...ADR&67120"
		// followed by "18&".
		ua = "AQQ" +packageCode+"_B2"+"/110050&NA_0/000000&ADR&"
		+screenKey+"18&" +mobileinfo+"&V2";
		
		return ua;
	}
	public static void initScreenSize(Context context){
		screenWidth = context.getResources().getDisplayMetrics().widthPixels ;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels ;
		// In landscape the two values are swapped, so width and height always hold the portrait
		// sizes.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			int tmp = screenWidth;
			screenWidth= screenHeight;
			screenHeight = tmp;
		}
		// Each side is divided by 16 with integer division, and the two results are joined as
		// text: 1080x1920 gives 67 and 120, so the key is "67120".
		screenKey = (""+screenWidth/16) + screenHeight/16;
	}
   static{
	   QLog.setLogLevel(10);
   }
}
