package com.tencent.graphics;

import android.graphics.Bitmap;

/**
 * Decodes a GIF (87a or 89a) held in memory into full-size frames (GifFrame), applying each
 * frame's transparency and disposal. The action hears each frame as it is ready (its index) and
 * the end of decoding (index -1).
 */
public class GifDecoder {

	/**
	 * Told about decoding progress.
	 */
	public interface GifAction {
		/**
		 * frameIdx is the index of the frame just decoded, or -1 when decoding ended; success is
		 * false when the data ended in error.
		 */
		void onFrameReady(boolean success, int frameIdx);
	}

	private static final int MAX_CODES = 4096;

	private byte[] data;
	private GifAction action;
	private int pos = 0;

	private int width;
	private int height;
	private int[] globalColors = null;
	private int backgroundIndex;

	// graphic control of the next image
	private int disposal = 0;
	private boolean transparency = false;
	private int transIndex = 0;
	private int delay = 0;

	private int[] canvas;
	private GifFrame firstFrame = null;
	private GifFrame lastFrame = null;
	private int frameCount = 0;

	private final short[] prefix = new short[MAX_CODES];
	private final byte[] suffix = new byte[MAX_CODES];
	private final byte[] pixelStack = new byte[MAX_CODES + 1];

	public GifDecoder(byte[] data, GifAction action) {
		this.data = data;
		this.action = action;
	}

	/**
	 * Decodes the whole picture, then tells the action (index -1).
	 */
	public void run() {
		boolean ok;
		try {
			ok = readHeader() && readContents();
		} catch (ArrayIndexOutOfBoundsException e) {
			// the data ended early; the frames so far stay
			ok = false;
		}
		if (action != null) {
			action.onFrameReady(ok && frameCount > 0, -1);
		}
	}

	/**
	 * Drops the data and the frame chain (the frame bitmaps stay with whoever holds them).
	 */
	public void release() {
		data = null;
		canvas = null;
		firstFrame = null;
		lastFrame = null;
		action = null;
	}

	/**
	 * The first frame; the others follow through nextFrame.
	 */
	public GifFrame getFrame() {
		return firstFrame;
	}

	public int getFrameCount() {
		return frameCount;
	}

	private int read() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return read() | (read() << 8);
	}

	private boolean readHeader() {
		if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return false;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		backgroundIndex = read();
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			globalColors = readColorTable(2 << (packed & 7));
		}
		if (width <= 0 || height <= 0) {
			return false;
		}
		canvas = new int[width * height];
		return true;
	}

	private int[] readColorTable(int count) {
		int[] table = new int[256];
		for (int i = 0; i < count; i++) {
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	private boolean readContents() {
		while (pos < data.length) {
			int code = read();
			switch (code) {
			case 0x2c: // image
				if (!readImage()) {
					return false;
				}
				break;
			case 0x21: // extension
				int label = read();
				if (label == 0xf9) {
					readGraphicControl();
				} else {
					skipBlocks();
				}
				break;
			case 0x3b: // trailer
				return true;
			case 0x00:
				break;
			default:
				return false;
			}
		}
		return true;
	}

	private void readGraphicControl() {
		read(); // block size (4)
		int packed = read();
		disposal = (packed >> 2) & 7;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		transIndex = read();
		read(); // terminator
	}

	private void skipBlocks() {
		int size;
		while ((size = read()) > 0) {
			pos += size;
		}
	}

	private boolean readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] colors = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalColors;
		if (colors == null) {
			return false;
		}
		int dataSize = read();
		byte[] pixels = decodePixels(readBlocks(), dataSize, iw * ih);

		int[] saved = disposal == 3 ? canvas.clone() : null;
		int line = 0;
		int pass = 1;
		int inc = interlace ? 8 : 1;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				if (line >= ih) {
					pass++;
					switch (pass) {
					case 2:
						line = 4;
						break;
					case 3:
						line = 2;
						inc = 4;
						break;
					default:
						line = 1;
						inc = 2;
						break;
					}
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				if (x >= width) {
					break;
				}
				int index = pixels[i * iw + j] & 0xff;
				if (transparency && index == transIndex) {
					continue;
				}
				canvas[y * width + x] = colors[index];
			}
		}

		Bitmap image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		GifFrame frame = new GifFrame(image, delay > 0 ? delay : 100);
		if (firstFrame == null) {
			firstFrame = frame;
		} else {
			lastFrame.nextFrame = frame;
		}
		lastFrame = frame;
		frameCount++;

		// what the next frame is drawn over
		if (disposal == 2) {
			int bg = (transparency || globalColors == null) ? 0 : globalColors[backgroundIndex];
			for (int y = iy; y < Math.min(iy + ih, height); y++) {
				for (int x = ix; x < Math.min(ix + iw, width); x++) {
					canvas[y * width + x] = bg;
				}
			}
		} else if (disposal == 3 && saved != null) {
			canvas = saved;
		}
		disposal = 0;
		transparency = false;
		delay = 0;

		if (action != null) {
			action.onFrameReady(true, frameCount - 1);
		}
		return true;
	}

	/**
	 * The data sub-blocks of an image joined together.
	 */
	private byte[] readBlocks() {
		int start = pos;
		int total = 0;
		int size;
		while ((size = read()) > 0) {
			total += size;
			pos += size;
		}
		byte[] out = new byte[total];
		int p = start;
		int o = 0;
		while ((size = data[p++] & 0xff) > 0) {
			System.arraycopy(data, p, out, o, size);
			p += size;
			o += size;
		}
		return out;
	}

	/**
	 * LZW-decodes the color indexes of an image; missing data leaves index 0.
	 */
	private byte[] decodePixels(byte[] block, int dataSize, int count) {
		byte[] pixels = new byte[count];
		int clear = 1 << dataSize;
		int end = clear + 1;
		int available = clear + 2;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int oldCode = -1;
		int first = 0;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int bits = 0;
		int datum = 0;
		int bi = 0;
		int top = 0;
		int pi = 0;
		while (pi < count) {
			if (top == 0) {
				while (bits < codeSize && bi < block.length) {
					datum |= (block[bi++] & 0xff) << bits;
					bits += 8;
				}
				if (bits < codeSize) {
					break;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code > available || code == end) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;
				if (available < MAX_CODES) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = pixelStack[top];
		}
		return pixels;
	}
}
