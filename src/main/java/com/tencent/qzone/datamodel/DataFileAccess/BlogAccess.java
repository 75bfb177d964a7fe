package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.BlogInfo;

import com.tencent.qq.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stores each blog as one data file named "<qq>/Blog<id>"; no index file is written.
 */
public class BlogAccess extends BaseAccess {

  static BlogAccess instance = null;
  
  final String typeName      = "Blog";
  final int    entryLength   = 20;
  
  BlogIndex tracker;    // Updated with every blog loaded from the local storage.
  
  public BlogAccess() {
    tracker = new BlogIndex(this);
  }
  
  
  
  public static BlogAccess getInstance()
  {
    if (instance == null)  {
      instance = new BlogAccess();
    }

    return instance;
  }
  
  /**
   * Uses the same "utf8" argument and "blogInfo" key as encodeBlogInfo, so saved bytes are read
   * back under that key.
   */
  private BlogInfo decodeBlogInfo(byte[] encodedBlogDetail) {

      final UniAttribute buf = new UniAttribute();
      buf.a("utf8");
      buf.a(encodedBlogDetail);
      return (BlogInfo) buf.b("blogInfo");

  }
  
  private byte[] encodeBlogInfo(BlogInfo info)
  {
    final UniAttribute buf = new UniAttribute();
    buf.a("utf8");
    buf.a("blogInfo", info);
    return buf.a();
  
  }
  
  
  //load local blog and return
  public BlogInfo loadBlog(int id, long qq) {

      String blogFolder; // Blog folder of this blog file information object
      // For example, qq 12345 and id 7 give "12345/Blog7". saveBlog builds the same name from uin
      // and blogId.
      blogFolder = String.valueOf(qq) + File.separator + typeName + id;
      RandomAccessFile dataFile = openFileOrCreate(blogFolder, 1, true);

      BlogInfo tmp = null;
      try {

          if (dataFile == null) {
              // Opening failed: remove the files of this blog.
              deleteFiles(blogFolder);
              return null;
          }

          // The whole file is one encoded BlogInfo, and an empty file means nothing is stored.
          int dataLength = (int) dataFile.length();
          if (dataLength <= 0) {
              return null;
          }

          byte[] data = new byte[dataLength];

          // A short read counts as no blog rather than being decoded in part.
          if (dataFile.read(data) != dataLength)
              return null;

          tmp = decodeBlogInfo(data);
          if (tmp != null) {
              tracker.set(0, 0, tmp.pubDate, tmp.uin, tmp.blogId);
          }
          return tmp;
      } catch (final IOException e) {
          // Returns whatever was decoded before the failure, or null.
          return tmp;
      } catch (final Exception e) {
          return tmp;
      } catch (final Throwable e) {
          return tmp;
      } finally {
          if (dataFile != null)
              closeQuietly(dataFile);
      }
  }
  

  //save blogInfo to local storage
  public boolean saveBlog(BlogInfo info)
  {

    if (info == null)
      return false;

    String blogFolder; //      Blog folder of this blog file information object
    
    blogFolder = String.valueOf(info.uin) + File.separator + typeName + info.blogId;
    
    RandomAccessFile dataFile = openFileOrCreate(blogFolder, 1, false);

    try{    
      if (dataFile == null) {
        // Opening failed: remove the files of this blog.
        deleteFiles(blogFolder);
        return false;
      }

      byte[] data = encodeBlogInfo(info);
      if (data == null || data.length <= 0)
          return false;
      // Writes from offset 0 of the current copy, then cuts the file to the new length.
      dataFile.write(data);
      dataFile.setLength(data.length);
      return true;
    }catch (final IOException e) {
        return false;
      } catch (final Exception e) {
        return false;
      }catch (final Throwable err) {
        return false;
      }finally {
        if (dataFile != null)
            closeQuietly(dataFile);
      }
  }
}
