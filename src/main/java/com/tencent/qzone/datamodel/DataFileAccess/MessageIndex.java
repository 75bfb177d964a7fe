/*
 * Decodes and encodes a single message index entry through the owner's readInt and writeLong
 * helpers, moving a buffer offset along by the entry's size.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

/**
 * One 12-byte entry: position, length and sequence at offsets 0, 4 and 8. All fields are -1 until read
 * or set.
 */
class MessageIndex
{
  final MessageAccess owner;
  int position;
  int length;
  int sequence;

  public MessageIndex(MessageAccess access)
  {
    this.owner = access;
    this.position = -1;
    this.length = -1;
    this.sequence = -1;
  }

  public int readFrom(byte[] buffer, int offset)
  {
    this.position = this.owner.readInt(buffer, offset);
    offset += 4;
    this.length = this.owner.readInt(buffer, offset);
    offset += 4;
    this.sequence = this.owner.readInt(buffer, offset);
    // An entry with position at most 0 and length at most 2, such as position 0 and length 0,
    // returns -1 instead of the next offset; the fields still hold what was just read.
    if ((this.position <= 0) && (this.length <= 2))
      return -1;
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
