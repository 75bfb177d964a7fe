/*
 * Holds one custom-face reply as public fields, with per-face values kept in arrays that stay null
 * until something fills them.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Reply 0x82: custom face list (action 0) or upload result (action 1).
 */
public class CustomFaceItem extends ImMsg {
	/**
	 * Four type names by index, 0 is JPG up to 3 PNG; any other index is out of range.
	 */
	public static final String[] IMAGE_TYPE_NAMES = { "JPG", "GIF", "BMP", "PNG" };
	public short subType;
	public byte result;
	public byte action;
	public byte count;
	public long[] uins;
	public long[] timestamps;
	public short[] faceCounts;
	public byte[] imageTypes;
	public String[] faceNames;
	public long[] faceSizes;
	public byte[] faceFlags;
	public String signString;
	public long serverIp;
	public long serverPort;
	public long sessionId;
	public long uploadId;
	public String faceUrl;
}
