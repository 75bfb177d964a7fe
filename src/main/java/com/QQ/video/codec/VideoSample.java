/*
 * Holds a byte buffer and its used length, stored as given with no copy.
 */
package com.QQ.video.codec;

public class VideoSample {
	public byte[] data = null;
	public int length = 0;
	public VideoSample(byte []d, int len){
		data = d;
		length = len; 
	}
}
