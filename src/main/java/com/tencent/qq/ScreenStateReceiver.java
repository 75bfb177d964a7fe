/*
 * Every piece of state, the wake lock, the two pending intents, the alarm manager and both
 * intervals, lives on UICore, and the four actions alternate: screen off arms the wake alarm, wake
 * arms the suspend alarm, suspend arms wake again.
 */
package com.tencent.qq;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 监听手机屏幕状态改变的broadcast：
 * 当屏幕点亮时，就release掉wakeLock，当息屏时，就启动定时；
 * 当定时到达时，启动wakeLock，以唤醒设备。
 */
class ScreenStateReceiver extends BroadcastReceiver {
	final UICore core;
	
	ScreenStateReceiver(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        // Screen on ends the cycle: any held lock is dropped and the pending wake-up and suspend
        // alarms are cancelled.
        if (action.equals(Intent.ACTION_SCREEN_ON)) { 
			if (core.wakeLock != null) {
				core.wakeLock.release();
				// Nulling the field marks that no lock is held, which the suspend branch checks
				// before releasing.
				core.wakeLock = null;
			}
			if (core.wakeupIntent != null) {
				core.alarmManager.cancel(core.wakeupIntent);
			}
			if (core.suspendIntent != null) {
				core.alarmManager.cancel(core.suspendIntent);
			}
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			// 设备休眠的时候，开启定时唤醒任务
			long current = System.currentTimeMillis() + core.wakeInterval;
			// RTC_WAKEUP fires even while the device sleeps; e.g. with wakeInterval 60000 the wake
			// action arrives one minute after screen off.
			core.alarmManager.set(AlarmManager.RTC_WAKEUP, current, core.wakeupIntent);
		} else if (action.equals("com.tencent.qq.action.DEVICE_TO_WAKEUP")) {
			// 到达唤醒时间，唤醒设备
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);  
			// A partial lock keeps the CPU on but not the screen, until the suspend action or
			// screen on releases it.
			core.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MYTag"); 
			core.wakeLock.acquire();
			
			// 设备唤醒的时候，开启定时休眠任务
			long current = System.currentTimeMillis() + core.suspendInterval;
			core.alarmManager.set(AlarmManager.RTC_WAKEUP, current, core.suspendIntent);
			
		} else if (action.equals("com.tencent.qq.action.DEVICE_TO_SUSPAND")) {
			// 到达休眠时间，让设备保持休眠状态
			if (core.wakeLock != null) {
				core.wakeLock.release();
				core.wakeLock = null;
			}
			long current = System.currentTimeMillis() + core.wakeInterval;
			// Re-arming the wake alarm closes the loop, so the cycle repeats until the screen
			// comes on.
			core.alarmManager.set(AlarmManager.RTC_WAKEUP, current, core.wakeupIntent);
		}
	}
}
