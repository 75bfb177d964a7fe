package com.tencent.qzone.datamodel.DataFileAccess;

/**
 * One 12-byte entry: the position and length of a record in the data file, then its sequence, at
 * offsets 0, 4 and 8. All fields are -1 until read or set.
 */
class FeedInitvIndex
{
  final FeedInitvAccess owner;
  int position;
  int length;
  int sequence;

  public FeedInitvIndex(FeedInitvAccess access)
  {
    this.owner = access;
    this.position = -1;
    this.length = -1;
    this.sequence = -1;
  }

  /**
   * Returns offset + 12, the start of the next entry.
   */
  public int readFrom(byte[] buffer, int offset)
  {
    this.position = this.owner.readInt(buffer, offset);
    offset += 4;
    this.length = this.owner.readInt(buffer, offset);
    offset += 4;
    this.sequence = this.owner.readInt(buffer, offset);
    return offset + 4;
  }

  public void set(int position, int length, int key)
  {
    this.position = position;
    this.length = length;
    this.sequence = key;
  }

  public int writeTo(byte[] buffer, int offset)
  {
    offset = this.owner.writeLong(this.position, buffer, offset);
    offset = this.owner.writeLong(this.length, buffer, offset);
    return this.owner.writeLong(this.sequence, buffer, offset);
  }
}
