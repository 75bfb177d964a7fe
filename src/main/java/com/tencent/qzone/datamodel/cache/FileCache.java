/*
 * Maps URLs to files under one cache directory and reads, writes and deletes them there. Each
 * operation first passes the URL through createFilePath. Network URLs become hashed names in
 * FULL_CACHE_DIR, and file URLs are used directly. The two saveCacheFile overloads share one
 * create-write-flush-close sequence and remove the file when writing fails, while getFile and
 * deleteFile swallow errors.
 */
package com.tencent.qzone.datamodel.cache;

import android.webkit.URLUtil;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.qzone.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCache {
   public static final int BUFF_SIZE = 5120;
   public static final String FILE_BASE = "file:" + File.separator + File.separator;
   public static final String FILE_CACHE_DIR = "FileCache" + File.separator;
   public static final String FILE_CACHE_PATH = "Qzone" + File.separator;
   public static final String FULL_CACHE_DIR;
   public static final String IMAGE_EXT = ".png";
   private static final String LOG_TAG = "FileCache";
   public static final String SDCARD_PATH = FileMsg.tencentDir;


   static {
      // On external storage /sdcard this is "/sdcard/Tencent/QQ/Qzone/FileCache/", the folder
      // FileCacheCleaner empties.
      FULL_CACHE_DIR = SDCARD_PATH + FILE_CACHE_PATH + FILE_CACHE_DIR;
   }

   /**
    * Returns an open stream that the caller must close. It returns null when the file is absent,
    * when the URL yields no path (new File(null) throws and the exception is swallowed), or when
    * opening fails.
    */
   public static FileInputStream getFile(String url) {
      String filePath = createFilePath(url);
      FileInputStream is = null;
      try {
         File file = new File(filePath);
         if(file.exists()) {
            is = new FileInputStream(file);
         }
      } catch (FileNotFoundException e) {
      } catch (Exception e) {
      }

      return is;
   }

   /**
    * Errors, including a URL with no path, are swallowed, and the result of delete is ignored, so
    * callers cannot tell whether anything was removed.
    */
   public static void deleteFile(String url) {
      String filePath = createFilePath(url);
      try {
         File file = new File(filePath);
         if(file.exists()) {
            file.delete();
         }
      } catch (Exception e) {
      }

   }

   // Network URLs map to a hashed name in the cache dir, file URLs are used as is, anything else has no path.
   public static String createFilePath(String url) {
      String filePath = FULL_CACHE_DIR;
      if(URLUtil.isNetworkUrl(url)) {
         // String.hashCode can be negative, so a name may start with a minus sign. Two URLs with
         // equal hashes share one cache file.
         filePath = filePath + url.hashCode();
      } else if(URLUtil.isFileUrl(url)) {
         filePath = url;
      } else {
         filePath = null;
      }

      return filePath;
   }

   /**
    * Copies the stream into the cache file in 5120-byte chunks and returns true once flushed. The
    * input stream is left open for the caller. A null path returns false before any file work.
    */
   public static boolean saveCacheFile(String url, InputStream is) {
      String filePath = createFilePath(url);
      byte[] buff = new byte[5120];
      FileOutputStream fos = null;
      boolean isRequireDelete = false;
      if(filePath == null) {
         return false;
      }

      try {
         File f = new File(filePath);
         if(!f.exists()) {
            // If mkdirs fails, no file is created here. The FileOutputStream below then throws,
            // which lands in the catch and returns false.
            if(!f.getParentFile().exists()) {
               if(f.getParentFile().mkdirs()) {
                  f.createNewFile();
               }
            } else {
               f.createNewFile();
            }
         }

         fos = new FileOutputStream(f);
         int read = is.read(buff);

         while(read != -1) {
            fos.write(buff, 0, read);
            read = is.read(buff);
         }

         fos.flush();
         // The finally block still runs after this return and closes fos before the caller sees
         // true.
         return true;
      } catch (Exception e) {
         Log.e("FileCache", "file save failed:" + filePath, e);
         isRequireDelete = true;
         return false;
      } finally {
         if(fos != null) {
            try {
               fos.close();
            } catch (IOException e) {
               Log.e("FileCache", "fos close failed!" + filePath, e);
            }
         }

         // a failed write leaves no partial file behind
         if(isRequireDelete) {
            File f = new File(filePath);
            if(f.exists()) {
               f.delete();
            }
         }
      }
   }

   /**
    * Follows the same sequence as the stream overload but writes the whole array at once. A null
    * array throws inside the try, so the method returns false and the created file is deleted.
    */
   public static boolean saveCacheFile(String url, byte[] data) {
      String filePath = createFilePath(url);
      FileOutputStream fos = null;
      boolean isRequireDelete = false;
      if(filePath == null) {
         return false;
      }

      try {
         File f = new File(filePath);
         if(!f.exists()) {
            if(!f.getParentFile().exists()) {
               if(f.getParentFile().mkdirs()) {
                  f.createNewFile();
               }
            } else {
               f.createNewFile();
            }
         }

         fos = new FileOutputStream(f);
         fos.write(data);
         fos.flush();
         return true;
      } catch (Exception e) {
         Log.e("FileCache", "file save failed:" + filePath, e);
         isRequireDelete = true;
         return false;
      } finally {
         if(fos != null) {
            try {
               fos.close();
            } catch (IOException e) {
               Log.e("FileCache", "fos close failed!" + filePath, e);
            }
         }

         // a failed write leaves no partial file behind
         if(isRequireDelete) {
            File f = new File(filePath);
            if(f.exists()) {
               f.delete();
            }
         }
      }
   }
}
