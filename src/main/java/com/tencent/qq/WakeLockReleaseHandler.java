/*
 * On any message, releases UICore's media player and clears playing, the same cleanup
 * MediaCompletionListener does on normal completion.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

// 释放播放器并标记播放结束
class WakeLockReleaseHandler extends Handler {
	final UICore core;
	
	WakeLockReleaseHandler(UICore core) {
		this.core = core;
	}
	
	@Override
	public void handleMessage(Message msg) {
		core.mediaPlayer.release();
		core.playing = false;
	}
	
}
