/*
 * Holds a group-information reply: group fields, text fields with their lengths, and member
 * arrays.
 */
package com.tencent.gqq2010.core.comm.struct;

/**
 * Group reply sub 4: group information and members.
 */
public class GrpGetInfoEchoMsg extends GrpEchoMsg {
	public long groupCode;
	public long groupUin;
	public byte groupType;
	public long constructorUin;
	public byte authType;
	public long groupCategory;
	public long groupFlags;
	/**
	 * Each length field goes with the text after it: name, notice and intro.
	 */
	public short nameLen;
	public String groupName;
	public short groupFace;
	public short memoLen;
	public String notice;
	public short descLen;
	public String intro;
	public long[] memberUins;
	public byte[] memberFlags;
}
