/*
 * Holds a decoded config response header and its payload or message text.
 */
package com.tencent.gqq2010.core.config;

class ConfigPacket
{
  short serial = 0;
  long expireTime;
  byte[] data = null;
  byte dataType;
  String message = "";
  short resultCode = 0;
}
