/*
 * Checked exception carrying a fixed message that the image is not a GIF.
 */
package com.tencent.graphics;

public class GIFFormatException extends Exception {

	public GIFFormatException() {
		super("The image is not a GIF.");
	}
	
}
