/*
 * Starts skin list downloads and caches the screen DisplayMetrics. startDownload builds a
 * DownloadProcessor for the list URL, with a Q-UA header from DefaultSetting.getUserAgent, and
 * starts it on its own thread.
 */
package com.tencent.qq.skindownload;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.tencent.gqq2010.DefaultSetting;

public class SkinDownLoad {

    private static SkinDownLoad instance;
    public static final String TAG = SkinDownLoad.class.getSimpleName();
    private String primaryUrl = "http://skins.example/g/softdown/util/apkskin.jsp";
    private String backupUrl = "http://skins-backup.example/g/softdown/util/apkskin.jsp";
    private DownloadProcessor mDownloadProcessor;
    
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static  SkinDownLoad getInstance(){
    	if(instance==null){
    		instance = new SkinDownLoad();
    	}
    	return instance;
    	
    }
    
    static DisplayMetrics displayMetrics;

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public static void initDisplayMetrics(Context context) {
	        displayMetrics = new DisplayMetrics();
	        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}
	
	/**
	 * Metrics are filled on the first call only; the contexts passed later are ignored.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
	        if (displayMetrics == null) {
	                initDisplayMetrics(context);
	        }
	        return displayMetrics;
	}
    
    /** The skin list address can be set (e.g. a server on this machine) by this system property. */
    public static final String SERVER_PROPERTY = "skin.server.url";

    public void startDownload(boolean useLocalConfig, DownloadHandler downloadHandler, Context context) {
        // A set skin.server.url system property replaces primaryUrl.
        String url = System.getProperty(SERVER_PROPERTY, primaryUrl);
        String header_name = "Q-UA";
        String header_value = DefaultSetting.getUserAgent();
        // Each call replaces mDownloadProcessor; an earlier thread keeps running on its own.
        mDownloadProcessor = new DownloadProcessor(url,header_name,header_value, downloadHandler, context, useLocalConfig);
        mDownloadProcessor.start();
    }
}
