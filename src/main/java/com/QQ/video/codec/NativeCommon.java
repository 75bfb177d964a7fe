package com.QQ.video.codec;

/**
 * Frame helpers of the video codec.
 */
public class NativeCommon {

	/**
	 * Rotates a w x h RGB565 frame (2 bytes a pixel, row by row) clockwise by rotation degrees
	 * (90, 180 or 270) from src into dst; a 90 or 270 turn gives an h x w frame. Any other angle
	 * copies the frame as it is. dst must hold at least w * h * 2 bytes.
	 */
	public static void RotateRGB565(byte[] dst, byte[] src, int w, int h, int rotation) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int to;
				switch (rotation) {
				case 90:
					to = x * h + (h - 1 - y);
					break;
				case 180:
					to = (h - 1 - y) * w + (w - 1 - x);
					break;
				case 270:
					to = (w - 1 - x) * h + y;
					break;
				default:
					to = y * w + x;
					break;
				}
				int from = (y * w + x) * 2;
				dst[to * 2] = src[from];
				dst[to * 2 + 1] = src[from + 1];
			}
		}
	}
}
