package com.tencent.qq.utils;

import java.io.File;

import android.os.Environment;

/**
 * Where the app keeps its files on external storage. The card directory is found by
 * SdCardLocator on first use and again whenever the card is mounted or removed.
 */
public class Tools {

	/**
	 * Card directory, set by SdCardLocator.
	 */
	public static File sdCardDir = null;

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Runs the card lookup again, e.g. after a mount or eject broadcast.
	 */
	public static void refreshSdcardState() {
		new SdCardLocator().run();
	}

	public static File getSdCardDir() {
		if (sdCardDir == null) {
			refreshSdcardState();
		}
		return sdCardDir;
	}

	public static File getSdcardDir() {
		return getSdCardDir();
	}

	/**
	 * "mounted" when the card can be used.
	 */
	public static String getStorageState() {
		return Environment.getExternalStorageState();
	}

	/**
	 * Path of the card directory, under which the app puts its Tencent/QQ tree.
	 */
	public static String getStorageRoot() {
		return getSdCardDir().getPath();
	}

	/**
	 * Directory for short-lived files such as the camera's output picture; the same directory
	 * the picture is read back from (getStorageRoot).
	 */
	public static File getTempDir() {
		return getSdCardDir();
	}

	/**
	 * Lower-case hex of the bytes, usable as a file name: {0x1f, 0xa0} gives "1fa0".
	 */
	public static String encodeBytes(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
