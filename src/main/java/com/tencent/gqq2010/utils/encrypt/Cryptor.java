package com.tencent.gqq2010.utils.encrypt;

import java.security.SecureRandom;

/**
 * Symmetric block cipher for packet bodies and stored secrets: TEA (64-bit blocks, 128-bit key,
 * 32 cycles) chained in CBC mode from a zero IV.
 * <p>
 * Plain layout before encryption: one byte holding the number n of filler bytes (2..9), n filler
 * bytes, the data, then 7 zero bytes, so the total is a multiple of 8. Decryption checks the filler
 * count and the zero tail and returns null when they do not hold, which is what a wrong key or a
 * damaged buffer gives. A key shorter than 16 bytes is padded with zeros, a longer one is cut.
 */
public class Cryptor {
	private static final int DELTA = 0x9e3779b9;
	private static final int TAIL = 7;
	private static final SecureRandom RANDOM = new SecureRandom();

	public byte[] encrypt(byte[] data, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		int[] k = toKey(key);
		int fill = 8 - ((1 + data.length + TAIL) % 8);
		if (fill < 2) {
			fill += 8;
		}
		byte[] plain = new byte[1 + fill + data.length + TAIL];
		plain[0] = (byte) fill;
		byte[] filler = new byte[fill];
		RANDOM.nextBytes(filler);
		System.arraycopy(filler, 0, plain, 1, fill);
		System.arraycopy(data, 0, plain, 1 + fill, data.length);
		int v0prev = 0;
		int v1prev = 0;
		byte[] out = new byte[plain.length];
		for (int off = 0; off < plain.length; off += 8) {
			int v0 = readInt(plain, off) ^ v0prev;
			int v1 = readInt(plain, off + 4) ^ v1prev;
			int sum = 0;
			for (int r = 0; r < 32; r++) {
				sum += DELTA;
				v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
			}
			writeInt(out, off, v0);
			writeInt(out, off + 4, v1);
			v0prev = v0;
			v1prev = v1;
		}
		return out;
	}

	public byte[] decrypt(byte[] data, byte[] key) {
		if (data == null) {
			return null;
		}
		return decrypt(data, 0, data.length, key);
	}

	public byte[] decrypt(byte[] buf, int offset, int len, byte[] key) {
		if (buf == null || key == null || len < 16 || len % 8 != 0 || offset < 0
				|| offset + len > buf.length) {
			return null;
		}
		int[] k = toKey(key);
		byte[] plain = new byte[len];
		int v0prev = 0;
		int v1prev = 0;
		for (int off = 0; off < len; off += 8) {
			int c0 = readInt(buf, offset + off);
			int c1 = readInt(buf, offset + off + 4);
			int v0 = c0;
			int v1 = c1;
			int sum = DELTA * 32;
			for (int r = 0; r < 32; r++) {
				v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				sum -= DELTA;
			}
			writeInt(plain, off, v0 ^ v0prev);
			writeInt(plain, off + 4, v1 ^ v1prev);
			v0prev = c0;
			v1prev = c1;
		}
		int fill = plain[0];
		if (fill < 2 || fill > 9 || 1 + fill + TAIL > len) {
			return null;
		}
		for (int i = len - TAIL; i < len; i++) {
			if (plain[i] != 0) {
				return null;
			}
		}
		byte[] out = new byte[len - 1 - fill - TAIL];
		System.arraycopy(plain, 1 + fill, out, 0, out.length);
		return out;
	}

	private static int[] toKey(byte[] key) {
		byte[] k16 = new byte[16];
		System.arraycopy(key, 0, k16, 0, Math.min(16, key.length));
		return new int[] { readInt(k16, 0), readInt(k16, 4), readInt(k16, 8), readInt(k16, 12) };
	}

	private static int readInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
				| (b[off + 3] & 0xff);
	}

	private static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
