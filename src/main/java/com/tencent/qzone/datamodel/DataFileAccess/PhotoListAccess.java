/*
 * Caches one photo album on disk as a pair of files under the user's uin folder: an index of
 * 12-byte entries handled through PhotoRecord, and a data file holding each encoded Photo at the
 * position and length its entry gives. The merge in savePhotos treats the index as ordered from
 * the largest pubDate key down, and an entry with zero position and zero length marks that more
 * photos follow beyond the cached ones. savePhotos first calls trimFiles to cap both files, then
 * merges a batch by key; loadPhotos walks the index from its start. Each method opens and closes
 * its own files.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.Photo;

import com.tencent.qq.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class PhotoListAccess extends BaseAccess
{
  /**
   * Shared instance, created on the first getInstance call.
   */
  static PhotoListAccess instance = null;
  final String tag = "PhotoListDataAccess";
  /**
   * Three 4-byte ints per entry: position, length and key.
   */
  final int indexEntrySize = 12;
  final int bufferSize = 10240;
  /**
   * At 12 bytes per entry this is 24000 bytes, the same value trimFiles uses as a literal.
   */
  final int maxIndexEntries = 2000;
  /**
   * 2097152 bytes; trimFiles uses this value as a literal for when to compact the data file.
   */
  final int maxDataSize = 2097152;
  /**
   * The album path is the uin, a separator, this prefix and the album id's hashCode.
   */
  final String filePrefix = "PHOTOLIST";

  /**
   * Reads the photo stored under the "photo" key, the key encodePhoto writes it under.
   */
  private Photo decodePhoto(byte[] data)
  {
    UniAttribute attribute = new UniAttribute();
    attribute.a("utf8");
    attribute.a(data);
    return (Photo)attribute.b("photo");
  }

  public static PhotoListAccess getInstance()
  {
    if (instance == null)
      instance = new PhotoListAccess();
    return instance;
  }

  /**
   * Returns null for a null photo; savePhotos writes no entry when the encoded bytes are null or
   * empty.
   */
  private byte[] encodePhoto(Photo photo)
  {
    if (photo == null)
      return null;
    UniAttribute attribute = new UniAttribute();
    attribute.a("utf8");
    attribute.a("photo", photo);
    return attribute.a();
  }

  // Caps the index file and, when the data file has grown too large, copies the live entries into fresh files
  private void trimFiles(String path)
  {
    RandomAccessFile indexFile = openFileOrCreate(path, 0, false);
    RandomAccessFile dataFile = openFileOrCreate(path, 1, false);
    RandomAccessFile newIndexFile = null;
    RandomAccessFile newDataFile = null;
    try
    {
      if ((indexFile == null) || (dataFile == null))
      {
        deleteFiles(path);
        return;
      }
      if ((indexFile.length() <= 0L) || (dataFile.length() <= 0L))
      {
        deleteFiles(path);
        return;
      }
      // 24000 bytes is 2000 entries of 12 bytes, so entries past the 2000th, the smallest keys,
      // are cut off.
      if (indexFile.length() > 24000L)
        indexFile.setLength(24000L);
      // Compaction copies only entries with positive length, so markers and bytes no entry points
      // at are dropped, and each copied record gets its offset in the new data file.
      if (dataFile.length() > 2097152L)
      {
        newIndexFile = openFile(path, 0);
        newDataFile = openFile(path, 1);
        byte[] entry = new byte[12];
        byte[] buffer = new byte[10240];
        PhotoRecord index = new PhotoRecord(this);
        int capacity = 10240;
        while (indexFile.read(entry, 0, 12) == 12)
        {
          index.readFrom(entry, 0);
          if (index.length > 0)
          {
            // capacity tracks the buffer's size so the buffer only grows; a 15000-byte record
            // replaces the 10240-byte buffer with a 15000-byte one.
            if (index.length > capacity)
            {
              buffer = new byte[index.length];
              capacity = index.length;
            }
            dataFile.seek(index.position);
            int read = dataFile.read(buffer, 0, index.length);
            // A short read ends the copy, leaving the new files with the entries copied so far.
            if (read != index.length)
              break;
            // The record's new position is the new data file's length before its bytes are
            // appended, keeping entries and data in step.
            index.set((int)newDataFile.length(), read, index.key);
            index.writeTo(entry, 0);
            newIndexFile.write(entry);
            newDataFile.write(buffer, 0, read);
          }
        }
      }
    }
    catch (IOException e)
    {
    }
    catch (Exception e)
    {
    }
    finally
    {
      // For each file type the old and new handles are closed before deleteOlderCopy runs, and it
      // runs only for a type whose new file was opened.
      if (indexFile != null)
        closeQuietly(indexFile);
      if (newIndexFile != null)
      {
        closeQuietly(newIndexFile);
        deleteOlderCopy(path, 0);
      }
      if (dataFile != null)
        closeQuietly(dataFile);
      if (newDataFile != null)
      {
        closeQuietly(newDataFile);
        deleteOlderCopy(path, 1);
      }
    }
  }

  /**
   * Example: stored keys 300, 200, 100, beforeKey 250 and count 1: key 300 is skipped, 200 is
   * returned, then a MorePhoto item with pubDate 200 is added because index bytes remain, so the
   * result can hold count plus one items.
   */
  public List loadPhotos(long uin, String albumId, int beforeKey, int count)
  {
    List<Photo> list = new ArrayList<Photo>();
    String path = String.valueOf(uin) + File.separator + "PHOTOLIST" + String.valueOf(albumId.hashCode());
    RandomAccessFile indexFile = openFileOrCreate(path, 0, true);
    RandomAccessFile dataFile = openFileOrCreate(path, 1, true);
    try
    {
      if ((indexFile == null) || (dataFile == null))
      {
        deleteFiles(path);
        return list;
      }
      long indexLength = indexFile.length();
      long dataLength = dataFile.length();
      // An empty index or data file gives an empty list without deleting anything.
      if ((indexLength <= 0L) || (dataLength <= 0L))
        return list;
      byte[] entry = new byte[12];
      byte[] buffer = new byte[10240];
      PhotoRecord index = new PhotoRecord(this);
      indexFile.seek(0L);
      int capacity = 10240;
      while (indexFile.read(entry, 0, 12) == 12)
      {
        index.readFrom(entry, 0);
        // Entries at or above beforeKey are passed over without reading their data.
        if (index.key < beforeKey)
        {
          // an entry without data marks that more photos exist on the server
          if ((index.position == 0) && (index.length == 0))
          {
            Photo more = new Photo();
            more.photoId = "MorePhoto";
            more.pubDate = index.key;
            list.add(more);
            break;
          }
          // An entry pointing past the end of the data file stops the scan rather than reading a
          // partial record.
          if (index.position + index.length > dataLength)
            break;
          if (index.length > capacity)
          {
            buffer = new byte[index.length];
            capacity = index.length;
          }
          dataFile.seek(index.position);
          if (dataFile.read(buffer, 0, index.length) != index.length)
            break;
          Photo photo = decodePhoto(buffer);
          if (photo != null)
            list.add(photo);
          // Only photos that decoded to non-null count toward count.
          if (list.size() >= count)
          {
            // The MorePhoto item is added only when index bytes remain after this entry, so
            // stopping on the last entry adds none.
            if (indexFile.getFilePointer() < indexFile.length())
            {
              Photo more = new Photo();
              more.photoId = "MorePhoto";
              more.pubDate = index.key;
              list.add(more);
            }
            break;
          }
        }
      }
    }
    catch (IOException e)
    {
    }
    catch (Exception e)
    {
    }
    catch (Throwable e)
    {
    }
    finally
    {
      if (indexFile != null)
        closeQuietly(indexFile);
      if (dataFile != null)
        closeQuietly(dataFile);
    }
    return list;
  }

  /**
   * Returns false for a null or empty list, when either file handle is null, or on any failure;
   * otherwise true once the batch is written.
   */
  public boolean savePhotos(List<Photo> list, long uin, String albumId)
  {
    if ((list == null) || (list.size() == 0))
      return false;
    String path = String.valueOf(uin) + File.separator + "PHOTOLIST" + String.valueOf(albumId.hashCode());
    // Trimming runs before the files are opened here, so the caps and any compaction apply to the
    // files this merge reads.
    trimFiles(path);
    RandomAccessFile indexFile = openFileOrCreate(path, 0, false);
    RandomAccessFile newIndexFile = null;
    RandomAccessFile dataFile = openFileOrCreate(path, 1, false);
    try
    {
      if ((indexFile == null) || (dataFile == null))
      {
        deleteFiles(path);
        return false;
      }
      byte[] entry = new byte[12];
      byte[] newEntry = new byte[12];
      PhotoRecord index = new PhotoRecord(this);
      // If either file is empty, the else branch truncates both and writes the batch from scratch.
      if ((indexFile.length() != 0L) && (dataFile.length() != 0L))
      {
        indexFile.seek(0L);
        // New photo data is appended: each entry's position is the data file's length just before
        // its bytes are written.
        dataFile.seek((int)dataFile.length());
        indexFile.seek(0L);
        indexFile.read(entry, 0, 12);
        index.readFrom(entry, 0);
        int firstKey = index.key;
        indexFile.seek(indexFile.length() - 12L);
        indexFile.read(entry, 0, 12);
        index.readFrom(entry, 0);
        int lastKey = index.key;
        // The batch is taken as ordered by descending pubDate, so its first and last items bound
        // its key range.
        int newFirstKey = list.get(0).pubDate;
        int newLastKey = list.get(list.size() - 1).pubDate;
        indexFile.seek(0L);
        // Example: with stored keys 300 down to 100, a batch 500 to 400 goes in front since 400 >
        // 300; a batch 90 to 50 is appended since 90 < 100; a batch 250 to 150 is merged.
        if (newLastKey > firstKey)
        {
          // all new photos come before the stored ones: write them first, then the old index
          newIndexFile = openFile(path, 0);
          // The new index is emptied before writing; stored entries are copied after the batch,
          // and the same data file is appended to, so their positions stay valid.
          newIndexFile.setLength(0L);
          for (int i = 0; i < list.size(); i++)
          {
            Photo photo = list.get(i);
            // A MorePhoto item ends the batch with a marker whose key is the last item's pubDate
            // minus 1; items after it are not written.
            if (photo.photoId.compareToIgnoreCase("MorePhoto") == 0)
            {
              index.set(0, 0, list.get(list.size() - 1).pubDate - 1);
              index.writeTo(newEntry, 0);
              newIndexFile.write(newEntry);
              break;
            }
            byte[] data = encodePhoto(photo);
            if ((data != null) && (data.length > 0))
            {
              index.set((int)dataFile.length(), data.length, photo.pubDate);
              index.writeTo(newEntry, 0);
              dataFile.write(data);
              newIndexFile.write(newEntry);
            }
          }
          indexFile.seek(0L);
          for (int read = indexFile.read(entry, 0, 12); read == 12; read = indexFile.read(entry, 0, 12))
            newIndexFile.write(entry);
        }
        else if (newFirstKey < lastKey)
        {
          // all new photos come after the stored ones: append them
          indexFile.seek(indexFile.length() - 12L);
          indexFile.read(entry, 0, 12);
          index.readFrom(entry, 0);
          // A trailing marker is removed first so the appended photos follow the last real entry
          // rather than the marker.
          if ((index.position == 0) && (index.length == 0))
            indexFile.setLength(indexFile.length() - 12L);
          indexFile.seek(indexFile.length());
          boolean complete = true;
          Photo photo = null;
          for (int i = 0; i < list.size(); i++)
          {
            photo = list.get(i);
            if (photo.photoId.compareToIgnoreCase("MorePhoto") == 0)
            {
              complete = false;
              break;
            }
            byte[] data = encodePhoto(photo);
            if ((data != null) && (data.length > 0))
            {
              index.set((int)dataFile.length(), data.length, photo.pubDate);
              index.writeTo(newEntry, 0);
              dataFile.write(data);
              indexFile.write(newEntry);
            }
          }
          // photo is the MorePhoto item here, so the new marker's key is its pubDate minus 1.
          if (!complete)
          {
            index.set(0, 0, photo.pubDate - 1);
            index.writeTo(newEntry, 0);
            indexFile.write(newEntry);
          }
        }
        else
        {
          // overlapping ranges: merge stored entries and new photos by key into a fresh index
          boolean needMarker = true;
          newIndexFile = openFile(path, 0);
          newIndexFile.setLength(0L);
          // next indexes the current batch item held in photo, which becomes null once the batch
          // is used up; read is 12 while a stored entry waits in entry.
          int next = 0;
          Photo photo = list.get(0);
          indexFile.seek(0L);
          dataFile.seek(dataFile.length());
          int read = indexFile.read(entry, 0, 12);
          while ((read == 12) || (photo != null))
          {
            if ((read == 12) && (photo == null))
            {
              // When the batch is used up, a marker separates it from older stored entries unless
              // the last step was an equal key. Leading stored markers (zero position and zero
              // length) are then skipped.
              if (needMarker)
              {
                PhotoRecord marker = new PhotoRecord(this);
                marker.set(0, 0, list.get(list.size() - 1).pubDate - 1);
                marker.writeTo(newEntry, 0);
                newIndexFile.write(newEntry);
                needMarker = false;
                do
                {
                  index.readFrom(entry, 0);
                  if ((index.position != 0) || (index.length != 0))
                    break;
                  read = indexFile.read(entry, 0, 12);
                }
                while (read == 12);
                if (read != 12)
                  continue;
              }
              newIndexFile.write(entry);
              read = indexFile.read(entry, 0, 12);
              continue;
            }
            if ((read != 12) && (photo != null))
            {
              // Stored entries are used up: a photo whose photoId is "MorePhoto" becomes the
              // closing marker, and other photos are appended.
              if (photo.photoId.compareToIgnoreCase("MorePhoto") == 0)
              {
                PhotoRecord marker = new PhotoRecord(this);
                marker.set(0, 0, list.get(list.size() - 1).pubDate - 1);
                marker.writeTo(newEntry, 0);
                newIndexFile.write(newEntry);
                photo = null;
                continue;
              }
              byte[] data = encodePhoto(photo);
              if ((data != null) && (data.length > 0))
              {
                index.set((int)dataFile.length(), data.length, photo.pubDate);
                index.writeTo(newEntry, 0);
                dataFile.write(data);
                newIndexFile.write(newEntry);
                next++;
                if (next < list.size())
                {
                  photo = list.get(next);
                  continue;
                }
                photo = null;
              }
              continue;
            }
            index.readFrom(entry, 0);
            // The stored entry is newer than the photo. It is kept only if newer than the whole
            // batch and not a marker: with newFirstKey 500 and photo 300, a stored key 400 falls
            // inside the batch range and is dropped.
            if (index.key > photo.pubDate)
            {
              needMarker = true;
              if ((index.key > newFirstKey) && ((index.position != 0) || (index.length != 0)))
                newIndexFile.write(entry);
              read = indexFile.read(entry, 0, 12);
              continue;
            }
            // The photo is newer, so it is written and the stored entry waits; a MorePhoto item
            // here ends the batch and lets the marker case above take over.
            if (index.key < photo.pubDate)
            {
              if (photo.photoId.compareToIgnoreCase("MorePhoto") == 0)
              {
                photo = null;
                continue;
              }
              needMarker = true;
              byte[] data = encodePhoto(photo);
              if ((data != null) && (data.length > 0))
              {
                index.set((int)dataFile.length(), data.length, photo.pubDate);
                index.writeTo(newEntry, 0);
                dataFile.write(data);
                newIndexFile.write(newEntry);
                next++;
                if (next < list.size())
                {
                  photo = list.get(next);
                  continue;
                }
                photo = null;
              }
              continue;
            }
            // Equal keys: the new photo replaces the stored entry, both advance, and needMarker is
            // cleared so no marker follows if the batch ends here.
            if (photo.photoId.compareToIgnoreCase("MorePhoto") == 0)
            {
              photo = null;
              continue;
            }
            needMarker = false;
            byte[] data = encodePhoto(photo);
            if ((data != null) && (data.length > 0))
            {
              index.set((int)dataFile.length(), data.length, photo.pubDate);
              index.writeTo(newEntry, 0);
              dataFile.write(data);
              newIndexFile.write(newEntry);
            }
            next++;
            photo = next < list.size() ? list.get(next) : null;
            read = indexFile.read(entry, 0, 12);
          }
        }
      }
      else
      {
        // Both files are cut to zero and rebuilt from the batch alone.
        indexFile.setLength(0L);
        dataFile.setLength(0L);
        for (int i = 0; i < list.size(); i++)
        {
          Photo photo = list.get(i);
          if (photo.photoId.compareToIgnoreCase("MorePhoto") == 0)
          {
            index.set(0, 0, list.get(list.size() - 1).pubDate - 1);
            index.writeTo(newEntry, 0);
            indexFile.write(newEntry);
            break;
          }
          byte[] data = encodePhoto(photo);
          if ((data != null) && (data.length > 0))
          {
            index.set((int)dataFile.length(), data.length, photo.pubDate);
            index.writeTo(newEntry, 0);
            dataFile.write(data);
            indexFile.write(newEntry);
          }
        }
      }
      return true;
    }
    catch (Throwable e)
    {
      // Any failure returns false; entries and data written before it are not undone here.
      return false;
    }
    finally
    {
      if (indexFile != null)
        closeQuietly(indexFile);
      if (newIndexFile != null)
      {
        closeQuietly(newIndexFile);
        deleteOlderCopy(path, 0);
      }
      if (dataFile != null)
        closeQuietly(dataFile);
    }
  }
}
