/*
 * Stores one user's Profile as a single encoded file under that user's uin folder, with no index:
 * saveProfile encodes and overwrites it, and loadProfile reads the whole file back and decodes it.
 * Both build the same path from the uin and "Profile", and each call opens and closes the file
 * itself.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.Profile;

import com.tencent.qq.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ProfileAccess extends BaseAccess
{
  static ProfileAccess instance = null;
  final String fileName = "Profile";
  final int entrySize = 20;
  ProfileRecord index = new ProfileRecord(this);

  private Profile decodeProfile(byte[] data)
  {
    UniAttribute attribute = new UniAttribute();
    attribute.a("utf8");
    attribute.a(data);
    return (Profile)attribute.b("profile");
  }

  public static ProfileAccess getInstance()
  {
    if (instance == null)
      instance = new ProfileAccess();
    return instance;
  }

  private byte[] encodeProfile(Profile profile)
  {
    UniAttribute attribute = new UniAttribute();
    attribute.a("utf8");
    attribute.a("profile", profile);
    return attribute.a();
  }

  /**
   * Returns null when no handle is returned, the file is empty, fewer bytes than its length are
   * read, or on any exception; the whole file is read as one record.
   */
  public Profile loadProfile(long uin)
  {
    String path = String.valueOf(uin) + File.separator + "Profile";
    RandomAccessFile file = openFileOrCreate(path, 1, true);
    try
    {
      if (file == null)
      {
        deleteFiles(path);
        return null;
      }
      int length = (int)file.length();
      if (length <= 0)
        return null;
      byte[] data = new byte[length];
      if (file.read(data) != length)
        return null;
      return decodeProfile(data);
    }
    catch (IOException e)
    {
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
    catch (Throwable e)
    {
      return null;
    }
    finally
    {
      if (file != null)
        closeQuietly(file);
    }
  }

  /**
   * The path comes from profile.uin, so loadProfile with that uin reads this file back.
   */
  public boolean saveProfile(Profile profile)
  {
    if (profile == null)
      return false;
    String path = String.valueOf(profile.uin) + File.separator + "Profile";
    RandomAccessFile file = openFileOrCreate(path, 1, false);
    try
    {
      if (file == null)
      {
        deleteFiles(path);
        return false;
      }
      byte[] data = encodeProfile(profile);
      if ((data != null) && (data.length > 0))
      {
        file.write(data);
        // Cutting the file to the new length drops the tail of a longer old profile: a 300-byte
        // file rewritten with 200 bytes ends at 200.
        file.setLength(data.length);
        return true;
      }
      return false;
    }
    catch (IOException e)
    {
      return false;
    }
    catch (Exception e)
    {
      return false;
    }
    catch (Throwable e)
    {
      return false;
    }
    finally
    {
      if (file != null)
        closeQuietly(file);
    }
  }
}
