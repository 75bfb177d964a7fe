package com.tencent.graphics;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame: the whole picture as it shows at this frame, how long it shows (ms),
 * and the frame after it.
 */
public class GifFrame {
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;

	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}
}
