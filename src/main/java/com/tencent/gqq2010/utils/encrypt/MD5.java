/*
 * Computes MD5 digests of byte arrays, strings and streams, and formats them as uppercase hex or
 * as Latin-1 text with one character per byte. Each static digest helper makes a fresh instance.
 * digest resets the state and bit count, feeds the input through updateFromStream, which fills the
 * 64-byte block buffer and runs transform on every full block, and then calls padAndFinish, which
 * appends padding and the length and writes the state into the 16-byte digest. Each instance
 * reuses one digest array and its own buffers, so one instance serves one digest at a time.
 */
package com.tencent.gqq2010.utils.encrypt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MD5 {
	/**
	 * Four chaining words held in longs. Only the low 32 bits matter, because the steps truncate
	 * to int and encodeLongs writes just the low four bytes.
	 */
	private long state[];
	/**
	 * Message length in bits, low word in count[0] and high word in count[1]. It is written as the
	 * final 8 bytes of padding.
	 */
	private long count[];
	/**
	 * Holds the bytes of the current incomplete 64-byte block between calls.
	 */
	private byte block[];
	private byte digest[];
	/**
	 * A leading marker byte followed by zeros. padAndFinish feeds 1 to 64 bytes of it.
	 */
	static final byte PADDING[] = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public MD5() {
		state = new long[4];
		count = new long[2];
		block = new byte[64];
		digest = new byte[16];
		reset();
	}

	/**
	 * Maps negative bytes to 128..255, e.g. -1 becomes 255, so the shifts in decodeBytes do not
	 * pull in sign bits.
	 */
	public static long unsignedByte(byte byte0) {
		if (byte0 < 0)
			return byte0 & 0xff;
		else
			return byte0;
	}

	/**
	 * Bitwise choice: takes bits of l1 where l is set and bits of l2 where it is clear. XOR with
	 * all ones acts as NOT.
	 */
	private long funcF(long l, long l1, long l2) {
		return (l & l1) | (0xffffffffffffffffL ^ l) & l2;
	}

	private long stepF(long l, long l1, long l2, long l3, long l4, long l5,
			long l6) {
		// Adds the round function, message word, constant and the old register. The int casts then
		// rotate left by l5 within 32 bits, e.g. a sum of 1 rotated by 7 gives 128, and finally l1
		// is added.
		long sum = funcF(l1, l2, l3) + l4 + l6 + l;
		return ((int) sum << (int) l5 | (int) sum >>> (int) (32L - l5)) + l1;
	}

	/**
	 * Zeroes the bit count and loads the starting chaining values. It runs in the constructor and
	 * at the start of every digest, so an instance can be reused.
	 */
	private void reset() {
		count[0] = 0L;
		count[1] = 0L;
		state[0] = 1732584193L;
		state[1] = 4023233417L;
		state[2] = 2562383102L;
		state[3] = 271733878L;
	}

	private void update(byte abyte0[], int i) {
		int i1 = 0;
		byte abyte1[] = new byte[64];
		// Bytes already waiting in block: bit count / 8, modulo 64.
		int j = (int) (count[0] >>> 3) & 0x3f;
		if ((count[0] += i << 3) < i << 3)
			count[1]++;
		count[1] += i >>> 29;
		int k = 64 - j;
		// When the input completes the block, the first k bytes finish and transform it, and then
		// each further whole 64 bytes is transformed. With j=10 and i=150, 54 bytes complete the
		// block, bytes 54..117 form one more block, and the 32-byte tail is stored at offset 0.
		if (i >= k) {
			copyBytes(block, abyte0, j, 0, k);
			transform(block);
			for (i1 = k; (i1 + 63) < i; i1 += 64) {
				copyBytes(abyte1, abyte0, 0, i1, 64);
				transform(abyte1);
			}

			j = 0;
		}
		copyBytes(block, abyte0, j, i1, i - i1);
	}

	private void copyBytes(byte abyte0[], byte abyte1[], int i, int j, int k) {
		for (int l = 0; l < k; l++)
			abyte0[i + l] = abyte1[j + l];

	}

	/**
	 * Writes the low 32 bits of each long as four little-endian bytes. i is the byte count, so 16
	 * bytes cover four words and 0x04030201 becomes 01 02 03 04.
	 */
	private void encodeLongs(byte abyte0[], long al[], int i) {
		int i1 = 0;
		for (int j = 0; j < i; j += 4) {
			abyte0[j] = (byte) (int) (al[i1] & 255L);
			abyte0[j + 1] = (byte) (int) ((al[i1] >>> 8) & 255L);
			abyte0[j + 2] = (byte) (int) ((al[i1] >>> 16) & 255L);
			abyte0[j + 3] = (byte) (int) ((al[i1] >>> 24) & 255L);
			i1++;
		}
	}

	/**
	 * Inverse of encodeLongs: each four little-endian bytes become one word, so 64 bytes give 16
	 * words.
	 */
	private void decodeBytes(long al[], byte abyte0[], int i) {
		int i1 = 0;
		for (int j = 0; j < i; j += 4) {
			al[i1] = unsignedByte(abyte0[j]) | (unsignedByte(abyte0[j + 1]) << 8)
					| (unsignedByte(abyte0[j + 2]) << 16)
					| (unsignedByte(abyte0[j + 3]) << 24);
			i1++;
		}
	}

	/**
	 * Gives one byte per character under ISO-8859-1, and uses the platform default charset if that
	 * encoding is unsupported.
	 */
	public static byte[] toIso8859Bytes(String s) {
		byte[] abyte0 = null;
		byte[] abyte1 = null;
		try {
			abyte0 = s.getBytes("ISO8859_1");
			abyte1 = abyte0;
		}
		catch (UnsupportedEncodingException unsupportedencodingexception) {
			byte abyte2[];
			abyte2 = s.getBytes();
			abyte1 = abyte2;
		}
		return abyte1;
	}

	private long funcG(long l, long l1, long l2) {
		// Bitwise choice driven by l2: bits of l where l2 is set, bits of l1 where it is clear.
		return (l & l2) | (0xffffffffffffffffL ^ l2) & l1;
	}

	private long stepG(long l, long l1, long l2, long l3, long l4, long l5,
			long l6) {
		long sum = funcG(l1, l2, l3) + l4 + l6 + l;
		return ((int) sum << (int) l5 | (int) sum >>> (int) (32L - l5)) + l1;
	}

	/**
	 * Masking after the shift gives the high nibble even for negative bytes, so -1 becomes "FF"
	 * and 10 becomes "0A", always two uppercase characters.
	 */
	public static String byteToHex(byte byte0) {
		char c[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		char ac[] = new char[2];
		ac[0] = c[byte0 >>> 4 & 0xf];
		ac[1] = c[byte0 & 0xf];
		String s = new String(ac);
		return s;
	}

	private void padAndFinish() {
		byte abyte0[] = new byte[8];
		// The length is captured before padding, because the update calls below advance count.
		encodeLongs(abyte0, count, 8);
		int i = (int) (count[0] >>> 3) & 0x3f;
		// Pads so that the byte count reaches 56 modulo 64, leaving room for the 8 length bytes. 3
		// bytes get 53 bytes of padding, which fills one block. 60 bytes get 60 bytes of padding,
		// which makes 120 and then 128 with the length, i.e. two blocks.
		int j = i >= 56 ? 120 - i : 56 - i;
		update(PADDING, j);
		update(abyte0, 8);
		// The final state is written little-endian into the shared digest array.
		encodeLongs(digest, state, 16);
	}

	private long funcH(long l, long l1, long l2) {
		// Bitwise parity of the three inputs.
		return (l ^ l1) ^ l2;
	}

	private long stepH(long l, long l1, long l2, long l3, long l4, long l5,
			long l6) {
		long sum = funcH(l1, l2, l3) + l4 + l6 + l;
		return ((int) sum << (int) l5 | (int) sum >>> (int) (32L - l5)) + l1;
	}

	/**
	 * Same block logic as update, but it pulls exactly l bytes from the stream instead of an
	 * array. It returns false when the stream ends early or throws. count is advanced before any
	 * byte is read, and blocks read before a failure have already been transformed.
	 */
	private boolean updateFromStream(InputStream inputstream, long l) {
		int i = 0;
		byte abyte1[] = null;
		byte abyte0[] = new byte[64];
		int j = (int) (count[0] >>> 3) & 0x3f;
		if ((count[0] += l << 3) < l << 3)
			count[1]++;
		count[1] += l >>> 29;
		int k = 64 - j;
		if (l >= k) {
			abyte1 = new byte[k];
			try {
				if (!readFully(inputstream, abyte1, 0, k))
					return false;
			}
			catch (Exception exception) {
				boolean flag = false;
				return flag;
			}
			copyBytes(block, abyte1, j, 0, k);
			transform(block);
			for (i = k; (i + 63) < l; i += 64) {
				try {
					if (!readFully(inputstream, abyte0, 0, abyte0.length))
						return false;
				}
				catch (Exception exception1) {
					boolean flag1 = false;
					return flag1;
				}
				transform(abyte0);
			}

			j = 0;
		}
		// Fewer than 64 bytes remain here, either the tail after whole blocks or all of l when it
		// does not fill the block, so the int cast holds.
		abyte1 = new byte[(int) (l - i)];
		try {
			if (!readFully(inputstream, abyte1, 0, abyte1.length))
				return false;
		}
		catch (Exception exception2) {
			boolean flag2 = false;
			return flag2;
		}
		copyBytes(block, abyte1, j, 0, abyte1.length);
		return true;
	}

	/**
	 * InputStream.read may return fewer bytes than asked, so it loops until len bytes arrive. It
	 * returns false as soon as read reports end of stream.
	 */
	private static boolean readFully(InputStream in, byte b[], int off, int len)
			throws IOException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0)
				return false;
			off += n;
			len -= n;
		}
		return true;
	}

	/**
	 * Runs four rounds of 16 steps over the block's 16 little-endian words. The register roles
	 * rotate each step and the four results are then added back into state.
	 */
	private void transform(byte abyte0[]) {
		long l = state[0];
		long l1 = state[1];
		long l2 = state[2];
		long l3 = state[3];
		long al[] = new long[16];
		decodeBytes(al, abyte0, 64);
		l = stepF(l, l1, l2, l3, al[0], 7L, 3614090360L);
		l3 = stepF(l3, l, l1, l2, al[1], 12L, 3905402710L);
		l2 = stepF(l2, l3, l, l1, al[2], 17L, 606105819L);
		l1 = stepF(l1, l2, l3, l, al[3], 22L, 3250441966L);
		l = stepF(l, l1, l2, l3, al[4], 7L, 4118548399L);
		l3 = stepF(l3, l, l1, l2, al[5], 12L, 1200080426L);
		l2 = stepF(l2, l3, l, l1, al[6], 17L, 2821735955L);
		l1 = stepF(l1, l2, l3, l, al[7], 22L, 4249261313L);
		l = stepF(l, l1, l2, l3, al[8], 7L, 1770035416L);
		l3 = stepF(l3, l, l1, l2, al[9], 12L, 2336552879L);
		l2 = stepF(l2, l3, l, l1, al[10], 17L, 4294925233L);
		l1 = stepF(l1, l2, l3, l, al[11], 22L, 2304563134L);
		l = stepF(l, l1, l2, l3, al[12], 7L, 1804603682L);
		l3 = stepF(l3, l, l1, l2, al[13], 12L, 4254626195L);
		l2 = stepF(l2, l3, l, l1, al[14], 17L, 2792965006L);
		l1 = stepF(l1, l2, l3, l, al[15], 22L, 1236535329L);
		l = stepG(l, l1, l2, l3, al[1], 5L, 4129170786L);
		l3 = stepG(l3, l, l1, l2, al[6], 9L, 3225465664L);
		l2 = stepG(l2, l3, l, l1, al[11], 14L, 643717713L);
		l1 = stepG(l1, l2, l3, l, al[0], 20L, 3921069994L);
		l = stepG(l, l1, l2, l3, al[5], 5L, 3593408605L);
		l3 = stepG(l3, l, l1, l2, al[10], 9L, 38016083L);
		l2 = stepG(l2, l3, l, l1, al[15], 14L, 3634488961L);
		l1 = stepG(l1, l2, l3, l, al[4], 20L, 3889429448L);
		l = stepG(l, l1, l2, l3, al[9], 5L, 568446438L);
		l3 = stepG(l3, l, l1, l2, al[14], 9L, 3275163606L);
		l2 = stepG(l2, l3, l, l1, al[3], 14L, 4107603335L);
		l1 = stepG(l1, l2, l3, l, al[8], 20L, 1163531501L);
		l = stepG(l, l1, l2, l3, al[13], 5L, 2850285829L);
		l3 = stepG(l3, l, l1, l2, al[2], 9L, 4243563512L);
		l2 = stepG(l2, l3, l, l1, al[7], 14L, 1735328473L);
		l1 = stepG(l1, l2, l3, l, al[12], 20L, 2368359562L);
		l = stepH(l, l1, l2, l3, al[5], 4L, 4294588738L);
		l3 = stepH(l3, l, l1, l2, al[8], 11L, 2272392833L);
		l2 = stepH(l2, l3, l, l1, al[11], 16L, 1839030562L);
		l1 = stepH(l1, l2, l3, l, al[14], 23L, 4259657740L);
		l = stepH(l, l1, l2, l3, al[1], 4L, 2763975236L);
		l3 = stepH(l3, l, l1, l2, al[4], 11L, 1272893353L);
		l2 = stepH(l2, l3, l, l1, al[7], 16L, 4139469664L);
		l1 = stepH(l1, l2, l3, l, al[10], 23L, 3200236656L);
		l = stepH(l, l1, l2, l3, al[13], 4L, 681279174L);
		l3 = stepH(l3, l, l1, l2, al[0], 11L, 3936430074L);
		l2 = stepH(l2, l3, l, l1, al[3], 16L, 3572445317L);
		l1 = stepH(l1, l2, l3, l, al[6], 23L, 76029189L);
		l = stepH(l, l1, l2, l3, al[9], 4L, 3654602809L);
		l3 = stepH(l3, l, l1, l2, al[12], 11L, 3873151461L);
		l2 = stepH(l2, l3, l, l1, al[15], 16L, 530742520L);
		l1 = stepH(l1, l2, l3, l, al[2], 23L, 3299628645L);
		l = stepI(l, l1, l2, l3, al[0], 6L, 4096336452L);
		l3 = stepI(l3, l, l1, l2, al[7], 10L, 1126891415L);
		l2 = stepI(l2, l3, l, l1, al[14], 15L, 2878612391L);
		l1 = stepI(l1, l2, l3, l, al[5], 21L, 4237533241L);
		l = stepI(l, l1, l2, l3, al[12], 6L, 1700485571L);
		l3 = stepI(l3, l, l1, l2, al[3], 10L, 2399980690L);
		l2 = stepI(l2, l3, l, l1, al[10], 15L, 4293915773L);
		l1 = stepI(l1, l2, l3, l, al[1], 21L, 2240044497L);
		l = stepI(l, l1, l2, l3, al[8], 6L, 1873313359L);
		l3 = stepI(l3, l, l1, l2, al[15], 10L, 4264355552L);
		l2 = stepI(l2, l3, l, l1, al[6], 15L, 2734768916L);
		l1 = stepI(l1, l2, l3, l, al[13], 21L, 1309151649L);
		l = stepI(l, l1, l2, l3, al[4], 6L, 4149444226L);
		l3 = stepI(l3, l, l1, l2, al[11], 10L, 3174756917L);
		l2 = stepI(l2, l3, l, l1, al[2], 15L, 718787259L);
		l1 = stepI(l1, l2, l3, l, al[9], 21L, 3951481745L);
		state[0] += l;
		state[1] += l1;
		state[2] += l2;
		state[3] += l3;
	}

	private long funcI(long l, long l1, long l2) {
		// XOR of l1 with (l OR NOT l2).
		return (l | 0xffffffffffffffffL ^ l2) ^ l1;
	}

	private long stepI(long l, long l1, long l2, long l3, long l4, long l5,
			long l6) {
		long sum = funcI(l1, l2, l3) + l4 + l6 + l;
		return ((int) sum << (int) l5 | (int) sum >>> (int) (32L - l5)) + l1;
	}

	/**
	 * Reads exactly l bytes from the stream. If fewer are available the result is 16 zero bytes.
	 */
	public static byte[] digestStream(InputStream inputstream, long l) {
		MD5 md5 = new MD5();
		return md5.digest(inputstream, l);
	}

	/**
	 * Hashes the string's ISO-8859-1 bytes, falling back to the default charset if that encoding
	 * is unsupported.
	 */
	public static byte[] digestString(String s) {
		byte[] abyte0 = null;
		byte[] abyte1 = null;
		try {
			abyte0 = s.getBytes("ISO8859_1");
			abyte1 = abyte0;
		}
		catch (UnsupportedEncodingException unsupportedencodingexception) {
			byte abyte2[];
			abyte2 = s.getBytes();
			abyte1 = abyte2;
		}
		MD5 md5 = new MD5();
		return md5.digest(abyte1);
	}

	public static byte[] digestBytes(byte abyte0[]) {
		MD5 md5 = new MD5();
		return md5.digest(abyte0);
	}

	/**
	 * Returns the digest as 16 characters, each carrying one byte value 0..255. It returns "" if
	 * decoding throws anything other than an unsupported-encoding error.
	 */
	public static String digestToLatin1String(String s)
    {
      byte abyte0[] = digestString(s);
      Object obj = "";
      Object obj1;
      try
      {
        obj1 = new String(abyte0, "ISO8859_1");
        obj = obj1;
      }
      catch (UnsupportedEncodingException unsupportedencodingexception2)
      {
        obj = new String(abyte0);
      }
      catch (Exception exception0)
      {
      }
      return ((String) (obj));
    }

    /**
     * Returns 32 uppercase hex characters, two per digest byte in order.
     */
    public static String digestHex(byte abyte0[])
	    {
	      MD5 md5;
	      byte abyte1[];
	      String s;
	      md5 = new MD5();
	      abyte1 = md5.digest(abyte0);
	      s = "";
	      for (int i = 0; i < 16; i++)
	        s = s + byteToHex(abyte1[i]);
	      return s;
	    }

	public static String digestHexString(String s) {
		byte[] abyte0 = null;
		String s1 = "";
		byte abyte1[];
		try {
			abyte0 = s.getBytes("ISO8859_1");
			abyte1 = abyte0;
		}
		catch (UnsupportedEncodingException unsupportedencodingexception) {
			abyte1 = s.getBytes();
		}
		MD5 md5 = new MD5();
		abyte1 = md5.digest(abyte1);
		for (int i = 0; i < 16; i++)
			s1 = s1 + byteToHex(abyte1[i]);

		return s1;
	}

	/**
	 * Returns the instance's own digest array, which the next digest call on this instance
	 * overwrites. The stream result is not checked because the array stream holds exactly
	 * abyte0.length bytes.
	 */
	public byte[] digest(byte abyte0[]) {
		reset();
		updateFromStream(new ByteArrayInputStream(abyte0), abyte0.length);
		padAndFinish();
		return digest;
	}

	public byte[] digest(InputStream inputstream, long l) {
		reset();
		boolean flag = updateFromStream(inputstream, l);
		// A stream that ends early or throws yields a new zero-filled 16-byte array instead of a
		// digest.
		if (!flag)
			return new byte[16];
		padAndFinish();
		return digest;
	}

}
