package com.tencent.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Animation built from a GIF: each decoded frame becomes a BitmapDrawable shown for that frame's
 * delay, and the sequence loops.
 */
public class GIFDrawable extends AnimationDrawable implements GifDecoder.GifAction {
    private GifDecoder decoder;
    
	/**
	 * Constructor from an {@link java.io.InputStream}
	 * 
	 * @param stream
	 *            the input stream
	 * @throws GIFFormatException
	 *             if the image is not a GIF or the stream cannot be read
	 */
	public GIFDrawable(InputStream stream) throws GIFFormatException {
		try {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            final byte[] chunk = new byte[4096];
            int count;
            while ((count = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            final byte[] data = buffer.toByteArray();
			decode(data);
		} catch (IOException e) {
			throw new GIFFormatException();
		} finally {
			// Close the stream
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException i) {
					// Can't close a stream, forget about it
				}
			}
		}
	}

    private void decode(final byte[] data) throws GIFFormatException {
        decoder = new GifDecoder(data, this);
        decoder.run();
        decoder.release();
        // Frames are only added by the callback for index -1, so a count below one means decoding
        // produced nothing. That is reported as not a GIF.
        if (getNumberOfFrames() < 1) {
            throw new GIFFormatException();
        }
    }
    
    // Once decoding is done (index -1), every decoded frame is added to the animation
    @Override
    public void onFrameReady(boolean success, final int frameIdx) {
        if (frameIdx == -1) {
            GifFrame lastFrame = decoder.getFrame();
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                Bitmap frame = lastFrame.image;
                addFrame(new BitmapDrawable(frame), lastFrame.delay);
                lastFrame = lastFrame.nextFrame;
            }
            setOneShot(false);
            setVisible(true, true);
        }
    }
    
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        // Starting on every draw makes the animation play as soon as it is first shown.
        start();
    }
    
}
