/*
 * Queue entry pairing a command, request bytes and a listener, with the sequence taken from the
 * data.
 */
package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.utils.PkgTools;

/**
 *  ImMsg sending queue element
 */
public class ImRequestItem {
	//op command
	public short cmd = 0 ;
	//message sequence 
	private short sequence = -1;
	//request data
	public byte[] payload;

	public ImListener listener;
	
	public ImRequestItem(short cmd, byte[] data, ImListener listener) {
		this.cmd = cmd;
		this.payload = data;
		this.listener = listener;
		// The sequence is a short read at offset 5 and needs at least 7 bytes; null or shorter
		// data leaves it at -1.
		if(data != null && data.length > 6){
		    sequence = PkgTools.getShort(data, 5);
		}
	}

	public short getSequence(){
	    return sequence;
	}
}
