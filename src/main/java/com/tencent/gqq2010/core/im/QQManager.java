/*
 * Performs a one-time bootstrap of the shared QQ instance. The first createQQ call with a non-null
 * context hands the application context to SQLiteManager and QQ, and starts an HttpCommunicator.
 * It then builds QQ and Config around that communicator and sets the screen level from the display
 * size. Later calls only return the stored qq.
 */
package com.tencent.gqq2010.core.im;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.gqq2010.core.config.Config;
import com.tencent.gqq2010.core.config.UIInterface4ADConfig;
import com.tencent.gqq2010.net.HttpCommunicator;
import com.tencent.gqq2010.utils.db.SQLiteManager;

public class QQManager
{
	private static boolean initialized;
	public static Config config;
	public static QQ qq = null;
	public static HttpCommunicator communicator = null;

	static
	{
		initialized = false;
	}

	/**
	 * Returns 5 for displays of at least 480x800 in either orientation, 4 for at least 480x320,
	 * and 3 below that. Example: 540x960 gives 5, and 320x240 gives 3. A context that is not an
	 * Activity gets 4 without being measured.
	 */
	private static byte getScreenLevel(Context context)
	{
		int width;
		int height;
		int screenLevel = 4;
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			Display gDisplay = activity.getWindowManager().getDefaultDisplay();
			width = gDisplay.getWidth();
			height = gDisplay.getHeight();
			if (((width >= 480 && height >= 800) || (width >= 800 && height >= 480)))
			{
				screenLevel = 5;
			} else if ((width >= 480 && height >= 320) || (width >= 320 && height >= 480))
			{
				screenLevel = 4;
			} else
			{
				screenLevel = 3;
			}
		}
		return (byte) screenLevel;
	}

	public static QQ createQQ(UIInterface4ADConfig UIini)
	{
		// The flag is set before any setup, so setup never runs twice. A call with a null context
		// returns qq, which is still null if no call has succeeded yet.
		if (!initialized && UIini.getContext() != null)
		{
			initialized = true;
			SQLiteManager.setContext(UIini.getContext().getApplicationContext());
			QQ.setContext(UIini.getContext().getApplicationContext());
			communicator = new HttpCommunicator(2, 20);
			communicator.start();
			if (qq == null)
			{
				qq = new QQ(DefaultSetting.secretKey, false);
				qq.setCommunicator(communicator);
				config = new Config(communicator, UIini, qq);
				QQ.setConfig(config);
				Config.setScreenLevel(getScreenLevel(UIini.getContext()), Config.screenMode);
			}
		}
		return qq;
	}
}
