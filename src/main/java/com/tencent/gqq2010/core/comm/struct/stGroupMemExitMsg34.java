package com.tencent.gqq2010.core.comm.struct;

/**
 * A member left a group (exitType 1 dissolved, 2 left, 3 removed by the operator).
 */
public class stGroupMemExitMsg34 {
	public long groupUin;
	public byte eventType;
	public long memberUin;
	public byte exitType;
	public long operatorUin;
	public short nickLen;
	public String operatorName;
	public short textLen;
	public String text;
}
