package com.tencent.qzone.datamodel.DataFileAccess;

/**
 * Three int fields kept for one photo entry; all start at -1 until read or set.
 */
class PhotoRecord {

	final PhotoListAccess photoAccess;
	int first;
	int second;
	int third;


	public PhotoRecord(PhotoListAccess photoAccess2) {
		this.photoAccess = photoAccess2;
		this.first = -1;
		this.second = -1;
		this.third = -1;
	}

	
	/**
	 * Reads first, second and third in that order, 4 bytes apart, and returns the offset past
	 * them, e.g. offset 8 returns 20.
	 */
	public int readFrom(byte[] buffer, int offset)
    {   
        this.first = this.photoAccess.readInt(buffer, offset);
        offset += 4;
        this.second = this.photoAccess.readInt(buffer, offset);
        offset += 4;
		this.third = this.photoAccess.readInt(buffer, offset);
        offset += 4;
        return offset;
	}
	
	public void setValues(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
	}
	
	/**
	 * Writes the same three fields in the same order; returns whatever offset the last writeLong
	 * gives back.
	 */
	public int writeTo(byte[] buffer, int offset)
    {   
        offset = this.photoAccess.writeLong(first, buffer, offset);
        offset = this.photoAccess.writeLong(second, buffer, offset);
        offset = this.photoAccess.writeLong(third, buffer, offset);
        return offset;
	}

}
