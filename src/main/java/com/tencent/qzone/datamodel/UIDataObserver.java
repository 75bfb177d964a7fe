/*
 * Hands data-layer events to a UI Handler. Results and failures become messages 500 and 501, with
 * the result code as arg1 and the string as obj. State changes are sent through a QZoneRefreshCMD
 * built on the same handler.
 */
package com.tencent.qzone.datamodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.tencent.qzone.command.QZoneRefreshCMD;

public class UIDataObserver implements DataObserver
{
	private Handler handler = null;
	private SharedPreferences preferences = null;
	private Context context = null;
	public UIDataObserver(Handler handler,SharedPreferences preferences,Context context)
	{
		this.handler = handler;
		this.preferences = preferences;
		this.context = context;
	}
	public SharedPreferences getPreferences()
	{
		return preferences;
	}
	/**
	 * Sends only the bare what code, with no args or object.
	 */
	public void sendEmptyMessage2(int what)
	{
		getHandler().sendEmptyMessage(what);
	}
	/**
	 * 发送结果给UI层
	 * @param what，返回结果码
	 * @param obj,内容
	 */
	@Override
	public void onResult(int what,String obj)
	{
		Message msg = handler.obtainMessage(500,what,0,obj);
		handler.sendMessage(msg);
	}
	protected Handler getHandler()
	{
		return handler;
	}
	@Override
	public void onStateChanged(int state)
	{
		QZoneRefreshCMD fsCMD = new QZoneRefreshCMD(handler,state);
		fsCMD.sendRefresh();
	}
	@Override
	public void onFailed(int what,String obj)
	{
		Message msg = handler.obtainMessage(501,what,0,obj);
		handler.sendMessage(msg);
	}
	@Override
	public Context hideOverlay()
	{
		return context;
	}
}
