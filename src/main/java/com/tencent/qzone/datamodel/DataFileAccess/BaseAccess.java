/*
 * Keeps each stored file as an ".index" or ".data" file (fileType 0 or 1) under a per-uin folder,
 * in two copies suffixed ".A" and ".B". openFileOrCreate opens the copy in use, openFile opens a
 * fresh alternate to rewrite into, and deleteOlderCopy afterwards keeps only the more recently
 * modified copy. The uin is read from QZoneCheckData each time a path is built. writeLong and
 * readInt pack and unpack the 4-byte little-endian fields of index entries.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qzone.datamodel.QZoneCheckData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public abstract class BaseAccess {

  static final String qzoneSubdir  = "Qzone" + File.separator;
  static final String qqzoneSubdir = "QQzone" + File.separator;
  static final String dataSubdir = "DataFileAccessNew6" + File.separator;
  
  
  // int in byte stream is little-endian
  int writeLong(final long data, byte[] refbuffer, int offset)
  {
     // Only the low 32 bits of data are stored, so 0x01020304 becomes bytes 04 03 02 01; the
     // returned offset is offset + 4.
     refbuffer[offset++] = (byte)(data & 0xff);
     refbuffer[offset++] = (byte)((data >> 8) & 0xff);
     refbuffer[offset++] = (byte)((data >> 16) & 0xff);
     refbuffer[offset++] = (byte)((data >> 24) & 0xff);
     return offset;
  }
  
  int readInt(byte[] buf, int pos) {
      int a = buf[pos++];
      int b = buf[pos++];
      int c = buf[pos++];
      int d = buf[pos++];
      
      // Java bytes are signed, so a stored 0xFF reads as -1 and becomes 255 here; bytes FF 00 00
      // 00 give 255.
      if (a < 0) a += 256;
      if (b < 0) b += 256;
      if (c < 0) c += 256;
      if (d < 0) d += 256;
      
      // For d of 128 or more the product passes Integer.MAX_VALUE and wraps, giving the same
      // negative int that writeLong stored.
      return ((0xFF & d) * 0x1000000)  + 
          ((0xFF & c) * 0x10000) +
          ((0xFF & b) * 0x100) + 
          ((0xFF & a));
  }     

  
  // Opens a fresh copy beside the current one: ".B" if ".A" exists, else ".A".
  RandomAccessFile openFile(String basename, int fileType) {
    String basepath = getBasePath(basename);
    if (fileType == 0)
      basepath = basepath + ".index";
    if (fileType == 1)
      basepath = basepath + ".data";
    
    try {      
        File f = new File(basepath + ".A");
        if (f.exists()) {
          f = new File(basepath + ".B");
          // Any stale ".B" is removed so the alternate starts empty rather than holding old bytes.
          if (f.exists())
            f.delete();
          if (!f.exists()) {
            // If mkdirs fails the file is not created, and opening it below throws, so null is
            // returned.
            if (!f.getParentFile().exists()) {
              if (f.getParentFile().mkdirs())
                f.createNewFile();
            }
            else
              f.createNewFile();
          }
        }
        // When ".A" is absent, f still names ".A" and "rw" mode creates it.
        return new RandomAccessFile(f, "rw");
      }
    catch (FileNotFoundException e) {
          // Every failure yields null; the callers treat null by deleting both copies of the file
          // set.
          return null;
      } catch (Exception e) {
          return null;
      } catch (Throwable e) {
          return null;
    }             
  }
  
  
  // Opens the current copy: ".A" if it exists, else ".B" (created if missing).
  RandomAccessFile openFileOrCreate(String basename, int fileType, boolean readonly) {
    String basepath = getBasePath(basename);
    if (fileType == 0)
      basepath = basepath + ".index";
    if (fileType == 1)
      basepath = basepath + ".data";
    
    try {      
      File f = new File(basepath + ".A");
      if (!f.exists()) {
        f = new File(basepath + ".B");
        // Neither copy exists, so an empty ".B" is created along with any missing parent folders.
        if (!f.exists()) {
          if (!f.getParentFile().exists()) {
            if (f.getParentFile().mkdirs())
              f.createNewFile();
          }
          else
            f.createNewFile();
        }
      }
      return new RandomAccessFile(f, "rw");
    }          
    catch (FileNotFoundException e) {
        return null;
    } catch (Exception e) {
        return null;
    } catch (Throwable e) {
        return null;
    }
  }
  

  String getBasePath(String baseFileName) {
	  // With uin 10001 and "12345/Blog7", this gives (external storage)
	  // /sdcard/Tencent/QQ/Qzone/DataFileAccessNew6/10001/12345/Blog7.
	  return FileMsg.tencentDir + qzoneSubdir + dataSubdir + QZoneCheckData.getInstance().getUin() + File.separator + baseFileName;
  }
  
  /**
   * f must not be null; callers check before calling, and errors from close are ignored.
   */
  void closeQuietly(RandomAccessFile f) {
    try {
        f.close();
    }
    catch (FileNotFoundException fnfe) {
        // Do nothing.
    }
    catch (Exception e) {
        // Do nothing.
    }
  }
  
  /**
   * Removes both copies of both the index and the data file for this base name.
   */
  public void deleteFiles(String baseName) {
    String basepath1 = getBasePath(baseName);
    basepath1 = basepath1 + ".index";    
    String basepath2 = basepath1 + ".A";
    File f = new File(basepath2);
    if (f.exists())
      f.delete();
    basepath2 = basepath1 + ".B";
    f = new File(basepath2);
    if (f.exists())
      f.delete();
    
    basepath1 = getBasePath(baseName);
    basepath1 = basepath1 + ".data";
    basepath2 = basepath1 + ".A";
    f = new File(basepath2);
    if (f.exists())
      f.delete();
    basepath2 = basepath1 + ".B";
    f = new File(basepath2);
    if (f.exists())
      f.delete();
  }
  
  public void deleteOlderCopy(String baseName, int fileType) {
    String basepath = getBasePath(baseName);
    if (fileType == 0)
      basepath = basepath + ".index";
    if (fileType == 1)
      basepath = basepath + ".data";

    String basepath1 = basepath + ".A";
    String basepath2 = basepath + ".B";
    
    File f1 = new File(basepath1);
    File f2 = new File(basepath2);    
    // Nothing is deleted unless both copies exist.
    if (f1.exists() && f2.exists())
    {
      // The newer copy is kept; on equal modification times ".A" is deleted and ".B" kept.
      if (f1.lastModified() > f2.lastModified())
        f2.delete();
      else
        f1.delete();
    }
  }
  
}
