// Local replacement for the app's QZone server (which cannot be had): the placeholder picture it
// serves for each image URL it hands out that has no uploaded photo (also the local IM server's
// verification picture): one solid colour, in code.
package local.qzoneserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Builds a PNG of one solid RGB colour. */
public final class PlaceholderPng {

	private PlaceholderPng() {
	}

	public static byte[] solid(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < height; y++) {
				deflate.write(row);
			}
			deflate.close();

			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.writeByte(8); // bit depth
			h.writeByte(2); // colour type RGB
			h.writeByte(0); // compression
			h.writeByte(0); // filter
			h.writeByte(0); // no interlace

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
