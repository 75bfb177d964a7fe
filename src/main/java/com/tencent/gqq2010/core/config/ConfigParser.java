/*
 * Encodes config requests and decodes config responses into the shared static Config objects.
 * buildRequest writes a fixed-layout packet that lists each BaseConf's type and id. parseResponse
 * checks the reply header, and parseItems then walks the id/length items. dispatchConfig decrypts
 * each item with a key derived from the current uin and client key, and dispatchDecrypted routes
 * the plaintext to a parser chosen by the item id. Most ids clear their target config before it is
 * refilled, most parsers read one header (id, start and end seconds, a count byte) followed by
 * length-prefixed strings, and blockConf is committed once after all items.
 */
package com.tencent.gqq2010.core.config;

import com.tencent.gqq2010.core.config.struct.BaseConf;
import com.tencent.gqq2010.core.config.struct.PicAndAdConf;
import com.tencent.gqq2010.core.config.struct.SMSConf;
import com.tencent.gqq2010.core.config.struct.SpaceConf;
import com.tencent.gqq2010.core.config.struct.TextConf;
import com.tencent.gqq2010.core.config.struct.URLConf;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.UnsupportedEncodingException;

public class ConfigParser {
  /**
   * Reads the common id and time header, then exactly three length-prefixed strings. Each string
   * is appended to config in read order and also stored in CollectiveDataManager under keys 1, 2
   * and 3.
   */
  private static void parseCollectiveText(TextConf config, byte[] data) {
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    // Times arrive as unsigned seconds and are kept as milliseconds, so 1000 becomes 1000000; the
    // 1000L makes the multiplication long arithmetic so large second counts do not wrap in int.
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;

    // This byte is stepped over; the three strings that follow are read whatever its value.
    byte count = data[index++];

    int textLen = PkgTools.getShort(data, index);
    index += 2;

    String enContent = PkgTools.getString(data, index, textLen);
    index += textLen;

    config.addValue((Object) enContent);
    CollectiveDataManager.putText(1, enContent);

    textLen = PkgTools.getShort(data, index);
    index += 2;

    String simplifiedContent = PkgTools.getString(data, index, textLen);
    index += textLen;

    config.addValue((Object) simplifiedContent);
    CollectiveDataManager.putText(2, simplifiedContent);

    textLen = PkgTools.getShort(data, index);
    index += 2;

    String traditionalContent = PkgTools.getString(data, index, textLen);
    index += textLen;

    config.addValue((Object) traditionalContent);
    CollectiveDataManager.putText(3, traditionalContent);
  }

  /**
   * Derives the 16-byte item key. It takes the MD5 hex digest of the uin, the client key and a
   * fixed suffix, and keeps the first 16 hex characters, which are ASCII, so ISO8859_1 gives one
   * byte each. The key therefore changes whenever the uin or client key changes.
   */
  private static byte[] buildCryptKey() {
    String baseKey = QQ.getUin() + QQ.getClientKey() + "KEY_SALT_PLACEHOLDER";
    String keyStr = MD5.getHexString(baseKey).substring(0, 16);

    byte[] b = null;
    try {
      b = keyStr.getBytes("ISO8859_1");
    } catch (UnsupportedEncodingException e) {
      b = keyStr.getBytes();
    }
    return b;
  }

  /**
   * Entry layout: 4 skipped bytes, a valid flag, a type, a pair count, then that many name/value
   * string pairs. Invalid entries are still read fully so that index stays aligned with the next
   * entry.
   */
  private static void parseUrl(URLConf config, byte[] data) {
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    // The count is a signed byte, so a value of 0x80 or more is negative and the loop adds
    // nothing.
    int count = data[index++];
    for (int i = 0; i < count; i++) {
      index += 4;
      byte isValid = data[index++];
      byte type = data[index++];
      int urlCount = data[index++];
      String[] names = new String[urlCount];
      String[] values = new String[urlCount];
      for (int m = 0; m < urlCount; m++) {
        int len = PkgTools.getShort(data, index);
        index += 2;
        String name = PkgTools.getString(data, index, len);
        names[m] = name;
        index += len;
        len = PkgTools.getShort(data, index);
        index += 2;
        String value = PkgTools.getString(data, index, len);
        // Values are trimmed; names are kept exactly as sent.
        values[m] = value.trim();
        index += len;
      }
      if (isValid == 1) {
        config.addItem(config.createItem(type, names, values));
      }
    }
  }

  /**
   * Unlike the other parsers there is no id/time header: a length-prefixed key, a type byte and a
   * flag byte, then a length-prefixed value. All of it is written straight into the block that
   * parseItems commits after the loop.
   */
  private static void parseBlockFields(ConfigBlock block, byte[] data) {
    short keyLen = PkgTools.getShort(data, 0);
    int index = 0 + 2;
    block.key = PkgTools.getString(data, index, keyLen);
    index += keyLen;
    block.type = data[index++];
    block.flag = data[index++];
    keyLen = PkgTools.getShort(data, index);
    index += 2;
    block.value = PkgTools.getString(data, index, keyLen);
    index += keyLen;
  }

  /**
   * Entry layout: 4 skipped bytes, a valid flag, a type, the send number, a skipped string, then
   * the message, reply URL, reply time and remark strings. Only entries flagged 1 are added, but
   * every entry is read to keep the offset aligned.
   */
  private static void parseSms(SMSConf config, byte[] data) {
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    int count = data[index++];
    for (int i = 0; i < count; i++) {
      index += 4;
      byte isValid = data[index++];
      byte type = data[index++];
      short len = PkgTools.getShort(data, index);
      index += 2;
      String sendNum = PkgTools.getString(data, index, len);
      index += len;
      // length-prefixed field that is skipped
      index += 2 + PkgTools.getShort(data, index);
      len = PkgTools.getShort(data, index);
      index += 2;
      String msg = PkgTools.getString(data, index, len);
      index += len;
      len = PkgTools.getShort(data, index);
      index += 2;
      String replyUrl = PkgTools.getString(data, index, len);
      index += len;
      len = PkgTools.getShort(data, index);
      index += 2;
      String replyTime = PkgTools.getString(data, index, len);
      index += len;
      len = PkgTools.getShort(data, index);
      index += 2;
      String remark = PkgTools.getString(data, index, len);
      index += len;
      if (isValid == 1) {
        config.addSms(config.createSms(type, sendNum, msg, replyUrl, replyTime,
            remark));
      }
    }
  }

  /**
   * Each entry carries a uin, a valid flag, a time, a title, a group number, a photo name and
   * content. For valid entries the photo name and group number become a URL, which goes both into
   * the photo list and into the item.
   */
  private static void parseSpace(SpaceConf config, byte[] data) {
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    int count = data[index++];
    for (int i = 0; i < count; i++) {
      long uin = PkgTools.getUInt(data, index);
      index += 4;

      byte isValid = data[index++];
      long time = PkgTools.getUInt(data, index);
      index += 4;

      int len = PkgTools.getShort(data, index);
      index += 2;
      String title = PkgTools.getString(data, index, len);
      index += len;
      byte groupNo = data[index++];
      len = PkgTools.getShort(data, index);
      index += 2;
      String photo = PkgTools.getString(data, index, len);
      index += len;
      len = PkgTools.getShort(data, index);
      index += 2;
      String content = PkgTools.getString(data, index, len);
      index += len;

      if (isValid == 1) {
        String photoUrl = config.toPhotoUrl(photo, groupNo);
        config.addPhotoUrl(photoUrl);
        config.addItem(config.createItem(uin, time, title, groupNo, photoUrl, null,
            content));
      }
    }
  }

  /**
   * Same layout as parsePicAndAd, but returns before touching config when data is null or empty,
   * so the config that dispatchDecrypted already cleared stays empty.
   */
  private static void parsePicAndAdChecked(PicAndAdConf config, byte[] data) {
    if (null == data || 0 == data.length) {
      return;
    }
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    // The count is a signed byte, so a value of 0x80 or more is negative and no entries are read.
    byte count = data[index++];
    for (int i = 0; i < count; i++) {
      long id = PkgTools.getUInt(data, index);
      index += 4;
      byte isValid = data[index++];
      short len = PkgTools.getShort(data, index);
      index += 2;
      String photo = PkgTools.getString(data, index, len);
      index += len;

      len = PkgTools.getShort(data, index);
      index += 2;
      String title = PkgTools.getString(data, index, len);
      index += len;

      len = PkgTools.getShort(data, index);
      index += 2;
      String linkUrl = PkgTools.getString(data, index, len);
      index += len;

      if (isValid == 1) {
        // The URL is built from the entry's second string with group 3, while the first string is
        // passed as the item's photo.
        String photoUrl = config.toPhotoUrl(title, (byte) 3);
        config.addPhotoUrl(photoUrl);
        config.addItem(config.createItem(id, photo, photoUrl, null, linkUrl));
      }
    }
  }

  /**
   * Same as parsePicAndAd except for one extra byte after the valid flag.
   */
  private static void parsePicAndAdVariant(PicAndAdConf config, byte[] data) {
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    byte count = data[index++];
    for (int i = 0; i < count; i++) {
      long id = PkgTools.getUInt(data, index);
      index += 4;
      byte isValid = data[index++];
      // one byte that is skipped
      index++;
      short len = PkgTools.getShort(data, index);
      index += 2;
      String photo = PkgTools.getString(data, index, len);
      index += len;

      len = PkgTools.getShort(data, index);
      index += 2;
      String title = PkgTools.getString(data, index, len);
      index += len;

      len = PkgTools.getShort(data, index);
      index += 2;
      String linkUrl = PkgTools.getString(data, index, len);
      index += len;
      if (isValid == 1) {
        String photoUrl = config.toPhotoUrl(title, (byte) 3);
        config.addPhotoUrl(photoUrl);
        config.addItem(config.createItem(id, photo, photoUrl, null, linkUrl));
      }
    }
  }

  /**
   * Entries hold only two strings after the skipped byte. The second string is turned into the
   * photo URL, and the item's link is left empty.
   */
  private static void parsePicAndAdNoExtra(PicAndAdConf config, byte[] data) {
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    byte count = data[index++];
    for (int i = 0; i < count; i++) {
      long id = PkgTools.getUInt(data, index);
      index += 4;
      byte isValid = data[index++];
      // one byte that is skipped
      index++;
      short len = PkgTools.getShort(data, index);
      index += 2;
      String photo = PkgTools.getString(data, index, len);
      index += len;

      len = PkgTools.getShort(data, index);
      index += 2;
      String linkUrl = PkgTools.getString(data, index, len);
      index += len;

      if (isValid == 1) {
        String photoUrl = config.toPhotoUrl(linkUrl, (byte) 3);
        config.addPhotoUrl(photoUrl);
        config.addItem(config.createItem(id, photo, photoUrl, null, ""));
      }
    }
  }

  /**
   * tips and programPause share the id and time header, while phoneTips keeps its own. Each entry
   * names a type (1 for tips, 3 for programPause, 32 for phoneTips) and a list of host/port pairs.
   * Entries of any other type are read to keep the offset aligned and then dropped.
   */
  private static void parseTextTriple(TextConf tips, TextConf programPause, TextConf phoneTips, byte[] data) {
    int index = 0;
    tips.id = programPause.id = PkgTools.getUInt(data, index);
    index += 4;

    tips.startTime = programPause.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;

    tips.endTime = programPause.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;

    int count = data[index++];
    for (int i = 0; i < count; i++) {
      index += 4;
      int type = data[index++];

      // Every entry of a known type clears that config, so with two type-1 entries only the
      // addresses from the second one survive.
      if (type == 1) {
        tips.clear();

        tips.setSaved(false);
      } else if (type == 3) {
        programPause.clear();

        programPause.setSaved(false);
      } else if (type == 32) {
        phoneTips.clear();

        phoneTips.setSaved(false);
      }
      int addressNum = data[index++];
      boolean disabledFlag = true;
      for (int j = 0; j < addressNum; j++) {
        int len = PkgTools.getShort(data, index);
        index += 2;
        String address = PkgTools.getString(data, index, len).trim();
        index += len;

        long port = PkgTools.getUInt(data, index);
        index += 4;

        String actualAddress = null;

        if (address.startsWith("socket://")) {
          actualAddress = address + ":" + port;
        } else {
          actualAddress = "socket://" + address + ":" + port;
        }

        if (disabledFlag) {
          if (type == 1)
            tips.addValue((Object) actualAddress);
          else if (type == 3)
            programPause.addValue((Object) actualAddress);
          else if (type == 32)
            phoneTips.addValue((Object) actualAddress);
        }
      }
    }
  }

  /**
   * weiBo and sendRate share the id and time header. Unlike parseTextTriple, each target is
   * cleared only on its first entry, so later entries of the same type accumulate.
   */
  private static void parseTextPair(TextConf weiBo, TextConf sendRate, byte[] data) {
    int index = 0;
    weiBo.id = sendRate.id = PkgTools.getUInt(data, index);
    index += 4;

    weiBo.startTime = sendRate.startTime = PkgTools.getUInt(data, index) * 1000L;

    index += 4;
    weiBo.endTime = sendRate.endTime = PkgTools.getUInt(data, index) * 1000L;

    index += 4;
    int count = data[index++];

    boolean clearWeiBo = true;
    boolean clearSendRate = true;

    for (int i = 0; i < count; i++) {
      index += 4;

      int isEnable = data[index++];
      int type = data[index++];

      // the first entry of each type clears it, enabled or not
      if (type == 1) {
        if (clearWeiBo) {
          weiBo.clear();

          weiBo.setSaved(false);
          clearWeiBo = false;
        }
      } else if (type == 2 && clearSendRate) {
        sendRate.clear();

        sendRate.setSaved(false);
        clearSendRate = false;
      }

      int len = PkgTools.getShort(data, index);
      index += 2;

      String content = PkgTools.getString(data, index, len);
      index += len;

      // Disabled entries were still read above, so the offset stays aligned for the next entry.
      if (isEnable == 1) {
        if (type == 1) {
          weiBo.addValue((Object) content);
        } else if (type == 2) {
          sendRate.addValue((Object) content);

          // Marks in Config.runtime that send-rate values were replaced by this response.
          Config.runtime.setSendRateUpdated(true);
        }
      }
    }
  }

  /**
   * Keeps only entries that are both enabled and of type 1; every other entry is read past to keep
   * the offset aligned.
   */
  private static void parseText(TextConf config, byte[] data) {
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    byte count = data[index++];
    for (int i = 0; i < count; i++) {
      index += 4;
      byte isEnable = data[index++];
      byte type = data[index++];
      int len = PkgTools.getShort(data, index);
      index += 2;
      String content = PkgTools.getString(data, index, len);
      index += len;
      if ((isEnable == 1) && (type == 1))
        config.addValue((Object) content);
    }
  }

  /**
   * Payload layout: a short item count, then per item a short id, a short length and that many
   * bytes. The loop stops when fewer than 4 bytes remain for an item header, or when the length
   * reads negative or runs past the buffer. For example, with 6 bytes left after the header, a
   * length of 8 stops parsing, and earlier items stay applied.
   */
  private static void parseItems(ConfigPacket packet) {
    int index = 0;
    short count = PkgTools.getShort(packet.data, index);
    index += 2;
    for (int i = 0; i < count; i++) {
      if (index + 4 > packet.data.length) {
        break;
      }
      short id = PkgTools.getShort(packet.data, index);
      index += 2;
      short valueLength = PkgTools.getShort(packet.data, index);
      index += 2;
      if (valueLength < 0 || valueLength > packet.data.length - index) {
        break;
      }
      byte[] value = new byte[valueLength];
      PkgTools.copyBytes(packet.data, index, value, valueLength);
      index += valueLength;

      dispatchConfig(id, value);
    }

    // Runs once after the loop, also when the loop stops early, so the block filled by item id 4
    // is committed even if later items are malformed.
    Config.blockConf.commit();
  }

  /**
   * Header layout: marker byte 2, a short result code, a short stored as serial, an unsigned
   * expiry in seconds and a data-type byte, 10 bytes in all. Everything after the header except
   * the last byte is the body, so for a 20-byte packet the body is bytes 10 to 18. Packets of 11
   * bytes or fewer, or with another marker, leave packet untouched.
   */
  private static void parseResponseHeader(byte[] pkg, ConfigPacket packet) {
    if ((pkg == null) || (pkg.length <= 11)) {
      return;
    }
    int index = 0;
    byte eid0 = pkg[index++];
    if (2 != eid0)
      return;
    int heartBeatInterval = 0;
    packet.resultCode = PkgTools.getShort(pkg, index);
    index += 2;
    heartBeatInterval = PkgTools.getShort(pkg, index);
    index += 2;
    packet.serial = (short) heartBeatInterval;

    long expireTime = PkgTools.getUInt(pkg, index);
    index += 4;

    packet.expireTime = (expireTime * 1000L);

    packet.dataType = pkg[index++];

    // The minus one excludes the trailing byte, and the length > 11 guard keeps len at 1 or more.
    int len = pkg.length - index - 1;
    // Type 0 means binary items for parseItems; any other type carries a text message instead.
    if (packet.dataType == 0) {
      packet.data = new byte[len];
      PkgTools.copyBytes(pkg, index, packet.data, len);
    } else {
      packet.message = PkgTools.getString(pkg, index, len);
    }

    index += len;

    if (pkg.length != index + 1);
  }

  private static void handleError(ConfigPacket packet) {
  }

  /**
   * A new key is derived for every item from the uin and client key current at the time of the
   * call, and a null decryption result skips the item. A parser that runs past its data or hits a
   * negative array size is stopped here. Its config then keeps whatever entries were added after
   * it was cleared.
   */
  private static void dispatchConfig(int key, byte[] value) {
    Cryptor cryptor = new Cryptor();
    byte[] rawData = cryptor.decrypt(value, buildCryptKey());
    if (rawData == null) {
      return;
    }
    try {
      dispatchDecrypted(key, rawData);
    } catch (IndexOutOfBoundsException e) {
      // truncated or malformed item, ignore the rest of it
    } catch (NegativeArraySizeException e) {
      // malformed length field, ignore the rest of the item
    }
  }

  /**
   * Routes each item id to its parser. Ids 1, 2, 5, 6, 8, 9, 10, 12, 14 and 18 clear the target
   * and reset its saved flag first, so the item replaces earlier content. Ids 7 and 11 clear per
   * type inside their parsers, id 4 overwrites the block fields, and any other id is ignored.
   */
  private static void dispatchDecrypted(int key, byte[] rawData) {
    switch (key) {
      case 1:
        Config.smsConf.clear();
        Config.smsConf.setSaved(false);
        parseSms(Config.smsConf, rawData);
        break;
      case 2:
        Config.picAdConf.clear();
        Config.picAdConf.setSaved(false);
        parsePicAndAdChecked(Config.picAdConf, rawData);
        break;
      case 4:
        parseBlockFields(Config.blockConf.block, rawData);
        break;
      case 5:
        Config.spaceConf.clear();
        Config.spaceConf.setSaved(false);
        parseSpace(Config.spaceConf, rawData);
        break;
      case 6:
        Config.adConf.clear();
        Config.adConf.setSaved(false);
        // Ids 6, 8, 9 and 14 share this one layout and differ only in the target config.
        parsePicAndAd(Config.adConf, rawData);
        break;
      case 7:
        parseTextTriple(Config.tipsConf, Config.programPauseConf, Config.phoneTipsConf, rawData);
        break;
      case 8:
        Config.noticeConf.clear();
        Config.noticeConf.setSaved(false);
        parsePicAndAd(Config.noticeConf, rawData);
        break;
      case 9:
        Config.smsPicConf.clear();
        Config.smsPicConf.setSaved(false);
        parsePicAndAd(Config.smsPicConf, rawData);
        break;
      case 10:
        Config.storeConf.clear();
        Config.storeConf.setSaved(false);
        parsePicAndAdVariant(Config.storeConf, rawData);
        break;
      case 11:
        parseTextPair(Config.weiBoConf, Config.sendRateConf, rawData);
        break;
      case 12:
        Config.exchangeConf.clear();
        Config.exchangeConf.setSaved(false);
        parsePicAndAdNoExtra(Config.exchangeConf, rawData);
        break;
      case 14:
        Config.userGroupConf.clear();
        Config.userGroupConf.setSaved(false);
        parsePicAndAd(Config.userGroupConf, rawData);
        break;
      case 18:
        Config.collectiveTextConf.clear();
        Config.collectiveTextConf.setSaved(false);
        parseCollectiveText(Config.collectiveTextConf, rawData);
        break;
      default:
        break;
    }
  }

  /**
   * Returns true only when the header has marker 2, result code 768, data type 0 and a non-empty
   * body. If parseResponseHeader returns early, resultCode keeps its earlier value (0 for a new
   * packet), so the 768 check rejects the packet.
   */
  public static boolean parseResponse(byte[] pkg, ConfigPacket packet) {
    if ((pkg == null) || (pkg.length == 0)) {
      return false;
    }
    parseResponseHeader(pkg, packet);

    // 768 is also the value buildRequest writes right after its marker byte.
    if (packet.resultCode != 768) {
      return false;
    }
    if (packet.dataType != 0) {
      handleError(packet);
      return false;
    }
    if ((packet.data == null) || (packet.data.length == 0)) {
      return false;
    }
    parseItems(packet);
    return true;
  }

  /**
   * Layout: marker 2, short 768, short 1, uin, 16 client-key bytes, client type, a short entry
   * count, 6 bytes (short type, uint id) per entry, then the trailer byte 3. The entry count is
   * baseConfs.length + 1 because a fixed entry is appended. With two confs, len is 3 and the
   * buffer is 2 + 21 + 18 + 4 + 2 = 47 bytes: 26 header bytes, 2 for the count, 18 for entries and
   * 1 trailer.
   */
  public static byte[] buildRequest(BaseConf[] baseConfs) {
    int len = baseConfs.length + 1;

    byte[] data = new byte[2 + 21 + len * 6 + 4 + 2];

    int index = 0;
    data[(index++)] = 2;

    PkgTools.putShort(data, index, (short) 768);
    index += 2;
    PkgTools.putShort(data, index, (short) 1);
    index += 2;

    PkgTools.putUInt(data, index, QQ.getUin());
    index += 4;

    // The index advances 16 whatever the length of the client key string, and the header size
    // above assumes those 16 bytes.
    PkgTools.putBytes(data, index, QQ.getClientKey().getBytes(), 16);
    index += 16;

    data[(index++)] = Config.clientType;

    PkgTools.putShort(data, index, (short) len);
    index += 2;

    // len - 1 covers exactly the baseConfs entries; the last slot is filled below.
    for (int i = 0; i < len - 1; i++) {
      PkgTools.putShort(data, index, baseConfs[i].getConfigType());
      index += 2;
      PkgTools.putUInt(data, index, baseConfs[i].id);
      index += 4;
    }

    // Fixed entry with type 4 and id 0; 4 is the same number dispatchDecrypted routes to the block
    // parser.
    PkgTools.putShort(data, index, (short) 0x4);

    index += 2;
    PkgTools.putUInt(data, index, 0L);
    index += 4;

    data[(index++)] = 3;

    // Checks the size arithmetic above: any mismatch between the computed length and the bytes
    // written returns null instead of a partly filled buffer.
    if (index != data.length) {
      return null;
    }
    return data;
  }

  /**
   * Shared layout for ids 6, 8, 9 and 14: the header and count byte, then per entry a uint id, a
   * valid flag and three length-prefixed strings. As in parsePicAndAdChecked, the second string
   * feeds toPhotoUrl with group 3, and the third becomes the link.
   */
  private static void parsePicAndAd(PicAndAdConf config, byte[] data) {
    config.id = PkgTools.getUInt(data, 0);
    int index = 0 + 4;
    config.startTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    config.endTime = PkgTools.getUInt(data, index) * 1000L;
    index += 4;
    byte count = data[index++];
    for (int i = 0; i < count; i++) {
      long id = PkgTools.getUInt(data, index);
      index += 4;
      byte isValid = data[index++];
      short len = PkgTools.getShort(data, index);
      index += 2;
      String photo = PkgTools.getString(data, index, len);
      index += len;

      len = PkgTools.getShort(data, index);
      index += 2;
      String title = PkgTools.getString(data, index, len);
      index += len;

      len = PkgTools.getShort(data, index);
      index += 2;
      String linkUrl = PkgTools.getString(data, index, len);
      index += len;

      if (isValid == 1) {
        String photoUrl = config.toPhotoUrl(title, (byte) 3);
        config.addPhotoUrl(photoUrl);
        config.addItem(config.createItem(id, photo, photoUrl, null, linkUrl));
      }
    }
  }
}
