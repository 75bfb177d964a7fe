/*
 * Holds one photo entry's position, length and key, tied to the PhotoListAccess whose readInt and
 * writeLong convert them to and from bytes. All three fields are -1 until readFrom or set fills
 * them. writeTo writes them back in the same order as readFrom reads them.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

class PhotoRecord {

	final PhotoListAccess photoAccess;
	int position;
	int length;
	int key;


	public PhotoRecord(PhotoListAccess photoAccess2) {
		this.photoAccess = photoAccess2;
		this.position = -1;
		this.length = -1;
		this.key = -1;
	}

	
	/**
	 * Reads position, length and key in that order, 4 bytes apart, and returns the offset past
	 * them, e.g. offset 8 returns 20.
	 */
	public int readFrom(byte[] buffer, int offset)
    {   
        this.position = this.photoAccess.readInt(buffer, offset);
        offset += 4;
        this.length = this.photoAccess.readInt(buffer, offset);
        offset += 4;
		this.key = this.photoAccess.readInt(buffer, offset);
        offset += 4;
        return offset;
	}
	
	public void set(int position, int length, int key) {
        this.position = position;
        this.length = length;
        this.key = key;
	}
	
	public int writeTo(byte[] buffer, int offset)
    {   
        // Each writeLong call returns the offset after what it wrote, which becomes the start of
        // the next field.
        offset = this.photoAccess.writeLong(position, buffer, offset);
        offset = this.photoAccess.writeLong(length, buffer, offset);
        offset = this.photoAccess.writeLong(key, buffer, offset);
        return offset;
	}

}
