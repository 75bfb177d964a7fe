/*
 * Static helpers for classifying the active network connection. getApnType returns the wifi label
 * for a Wi-Fi connection. Otherwise it matches the network's extra info case-insensitively against
 * a fixed set of APN names and returns the matching constant, falling back to the unknown label.
 * DownloadDialog uses the result to decide whether to connect through a proxy.
 */
package com.tencent.qq.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Tools
{
	/**
	 * getApnType returns these same String instances, and callers such as DownloadDialog compare
	 * its result against these fields with equals.
	 */
	public static String apnWifi;
	public static String apnCtnet;
	public static String apnCtwap;
	public static String apnCmnet;
	public static String apnCmwap;
	public static String apnUninet;
	public static String apnUniwap;
	public static String apn3gnet;
	public static String apn3gwap;
	public static String apnUnknown;
	
	private static PluginResources cachedResources = null;
	
	static
	{
		apnWifi = "wifi";
		apnCtnet = "ctnet";
		apnCtwap = "ctwap";
		apnCmnet = "cmnet";
		apnCmwap = "cmwap";
		apnUninet = "uninet";
		apnUniwap = "uniwap";
		apn3gnet = "3gnet";
		apn3gwap = "3gwap";
		apnUnknown = "unknown";
	}
	
	private Tools(){}
	
	public static String getApnType(Context context)
	{
		String apntype = apnUnknown;
		// The literal is the value of Context.CONNECTIVITY_SERVICE.
		ConnectivityManager connMan = (ConnectivityManager)context.getSystemService("connectivity");
		NetworkInfo info = connMan.getActiveNetworkInfo();
		// No active network yields the unknown label.
		if(info == null)
			apntype = apnUnknown;
		else if(info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			apntype = apnWifi;
		}
		else
		{
			// For non-Wi-Fi networks only this string is compared. A null or unrecognized value,
			// for example "internet", leaves the unknown label.
			String extra = info.getExtraInfo();
			if(extra == null)
				apntype = apnUnknown;
			else if(extra.equalsIgnoreCase(apnCtnet))
				apntype = apnCtnet;
			else
				if(extra.equalsIgnoreCase(apnCtwap))
					apntype = apnCtwap;
				else
					if(extra.equalsIgnoreCase(apnCmnet))
						apntype = apnCmnet;
					else
						if(extra.equalsIgnoreCase(apnCmwap))
							apntype = apnCmwap;
						else
							if(extra.equalsIgnoreCase(apnUninet))
								apntype = apnUninet;
							else
								if(extra.equalsIgnoreCase(apnUniwap))
									apntype = apnUniwap;
								else
									if(extra.equalsIgnoreCase(apn3gnet))
										apntype = apn3gnet;
									else
										if(extra.equalsIgnoreCase(apn3gwap))
											apntype = apn3gwap;
		}
		// Prints the result to standard output on every call.
		System.out.println((new StringBuilder("apntype = ")).append(apntype).toString());
		return apntype;
	}
}
