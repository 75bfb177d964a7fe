/*
 * On playback end, releases the player, clears playing and removes queued message 0 from
 * stopHandler so no queued stop message runs after the release.
 */
package com.tencent.qq;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final UICore core;
	
	MediaCompletionListener(UICore core) {
		this.core = core;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		core.playing = false;
		core.stopHandler.removeMessages(0);
	}
	
}
