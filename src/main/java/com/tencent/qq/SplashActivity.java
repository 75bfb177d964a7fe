/*
 * Splash and first-run screen. onCreate shows a full-screen layout with no title bar, and onResume
 * swaps in files/flashlogo.png when that file decodes. Until the "accept" preference holds
 * isAccepted = 1 it shows an agreement dialog; after that it starts the splash delay thread.
 * initApp copies the skin config and bundled skin images out of assets when the stored version
 * string differs. Leaving the foreground finishes the activity while a connection or the splash
 * thread is still running, and onStop stops the thread.
 */
package com.tencent.qq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.skindownload.SkinDownLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity {
	Context hostContext = null;
	boolean accepted;
	AlertDialog consentDialog;
	/**
	 * The preference file named by prefsName holds the first-launch flag and the build string that
	 * controls asset extraction.
	 */
	String launchedKey = "qq_launched";
	String versionKey  = "qq_version"; 
	String prefsName = "QQ";
	private SplashDelayThread splashThread = null;
	boolean threadPaused =  false;
	private boolean copyFailed = false;
	
	/**
	 * Copies an asset into the files directory, replacing dst. A failure sets copyFailed.
	 */
	private void copyAsset(String src, String dst)
	{
		InputStream istrm = null;
		OutputStream ostrm = null;
		try
		{
			istrm = getAssets().open(src);
			
			File ofile = new File(getFilesDir(), dst);
			ostrm = new FileOutputStream(ofile);

			byte[] buf = new byte[2048];
			int count;
			long read = 0;
			// read returns -1 at the end of the asset, which ends the loop; a zero-length read
			// just writes nothing.
			while ((count = istrm.read(buf)) >= 0)
			{
				read += count;
				ostrm.write(buf, 0, count);
			}
			istrm.close();
			ostrm.close();
		}
		catch (Exception ex)
		{
			copyFailed = true;
		}
		finally
		{
			try { if (istrm != null) istrm.close(); } catch (Exception e) { }
			try { if (ostrm != null) ostrm.close(); } catch (Exception e) { }
		}
	}
	
	private void updateVersionPrefs() {
		//checks if it is first time use and update version_prefs 
		SharedPreferences versionSettings = getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor edit = versionSettings.edit();
		// Any stored value other than "Build0050", including a missing one (default ""), triggers
		// extraction.
		if(!versionSettings.getString(versionKey, "").equals("Build0050")){	
			// Reset here so that only this run's copies decide whether the version is recorded.
			copyFailed = false;
			extractSkinConfigs();
			
			//Update the version number.
			if(!copyFailed) edit.putString(versionKey, "Build0050");
			
			//Update the first time launched flag.
			if(versionSettings.getBoolean(launchedKey, false) == false) {
				edit.putBoolean(launchedKey, true);
			}
			
			edit.commit();
		}
	}
	
	private void extractSkinConfigs() {
		DisplayMetrics displayMetrics = SkinDownLoad.getDisplayMetrics(this);
		
		//Get the application file directory
		File appDir = getFilesDir();
		appDir.mkdirs();
		
		//copy the skin configuration file matching the screen into the files directory
		String skin_hdpi = "skinconfig_";
		// Only a height of exactly 480 pixels selects the mdpi config; any other height, e.g. 800,
		// copies skinconfig_hdpi.xml. Either one is stored as skinconfig.xml.
		if(displayMetrics.heightPixels == 480) {
			skin_hdpi = skin_hdpi + "mdpi";
		}else skin_hdpi = skin_hdpi + "hdpi";
		copyAsset(skin_hdpi + ".xml", "skinconfig.xml");

		//copy the initially installed skins into the files directory
		copyAsset("cache_green.png", "Green.png");
		copyAsset("cache_black.png", "Black.png");
		copyAsset("cache_outdoor.png", "Outdoor.png");
		copyAsset("cache_night.png", "Night.png");
		
		SkinDownLoad skindownloader = SkinDownLoad.getInstance();
		skindownloader.startDownload(false, null, getApplicationContext());
	}

	/**
	 * initDisplayMetrics runs before updateVersionPrefs, whose extraction reads
	 * SkinDownLoad.getDisplayMetrics.
	 */
	final void initApp(){
		QQ.setContext(this);
		SkinDownLoad.initDisplayMetrics(this);
		
		//Update version_prefs
		updateVersionPrefs();
		
		ResProvider.init(this.getResources());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void startSplashThread() {
		// A new thread is started only when none exists or the previous one has ended, so a
		// repeated onResume never runs two at once.
		if(splashThread == null || !splashThread.isAlive()) {
			threadPaused = false;
			splashThread = new SplashDelayThread(this);
			splashThread.start();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	DefaultSetting.initScreenSize(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		hostContext = this;
	}
	
	
	 @Override  
     protected void onPause() {
     	super.onPause();
     	// While an offline-mode connection attempt is in progress, it is suspended and the
     	// activity finishes.
     	if(OffLineModeController.getInstance().connectThread != null && OffLineModeController.getInstance().isConnecting()) {
     		Log.i("LY", "suspendThread");
     		OffLineModeController.getInstance().suspend();
     		finish();
     	}
     	
     	// If the splash thread is still running, threadPaused is set and the activity finishes.
     	if(splashThread != null && splashThread.isAlive()){
		    threadPaused = true;
		    finish();
		}
     }
	
	@Override
	protected void onResume() {
		super.onResume(); 
		
		// decodeFile returns null when the file is missing or cannot be decoded, and the layout's
		// own image then stays.
		Bitmap bmp = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() +"/flashlogo.png");
		if(bmp != null){
			ImageView splash = (ImageView) findViewById(R.id.Splash);
			BitmapDrawable bd = new BitmapDrawable(bmp);
			splash.setBackgroundDrawable(bd);
		}
		SharedPreferences settings = getSharedPreferences("accept", 0);
		// Any stored value other than 1, including the default 0, counts as not accepted.
		this.accepted = (settings.getInt("isAccepted", 0) == 1);
		if(!this.accepted){
			// The dialog is built only once, so a later onResume does not stack a second one.
			if(consentDialog == null) {
				consentDialog = new AlertDialog.Builder(this)
				                .setMessage(R.string.agreement_message)
				                .setIcon(R.drawable.icon_alert)
				                .setTitle(R.string.agreement_title)
				                .setPositiveButton(R.string.agreement_accept, new AcceptAgreementListener(this))
				                .setNegativeButton(R.string.agreement_refuse, new ExitOnClickListener(this))
				                .setCancelable(false)
				                .create();
				// Overrides the builder's setCancelable(false), so the back key can cancel the
				// dialog and reach CancelExitListener.
				consentDialog.setCancelable(true);
				consentDialog.setOnCancelListener(new CancelExitListener(this));
				consentDialog.setOnKeyListener(new BackKeyListener(this));
				
				consentDialog.show();
			}
		} else {
			startSplashThread();
		}
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			if(splashThread != null) {
				// The thread is stopped and then waited on for up to 1000 ms; any exception from
				// either step is ignored.
				splashThread.stop();
				try {
					splashThread.join(1000);
				} catch (InterruptedException e) { }
			}
		} catch (Exception ex) { }
	}
}
