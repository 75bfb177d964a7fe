/*
 * Holds one blog index entry in memory: a record's position and length, an int key, a long key and
 * an extra int, each -1 until set.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

class BlogIndex
{
  final BlogAccess owner;
  int position;
  int length;
  int key;
  long longKey;
  int extra;

  public BlogIndex(BlogAccess access)
  {
    this.owner = access;
    this.position = -1;
    this.length = -1;
    this.key = -1;
    this.longKey = -1L;
    this.extra = -1;
  }

  public void set(int position, int length, int key, long longKey, int extra)
  {
    this.position = position;
    this.length = length;
    this.key = key;
    this.longKey = longKey;
    this.extra = extra;
  }
}
