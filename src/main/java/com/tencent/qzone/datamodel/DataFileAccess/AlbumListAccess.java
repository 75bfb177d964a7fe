/*
 * Stores a user's album list as a pair of files: an index of 12-byte records (data position,
 * length, and the albumId hash as a sequence key) and a data file holding the serialized albums
 * back to back. loadAlbums walks the index from a start slot and decodes each record it points to.
 * saveAlbums calls repairFiles, then either rewrites the list or splices new albums into the index
 * around an anchor album found by its id hash. Album bytes are only appended to the data file;
 * repairFiles copies just the indexed records once that file passes 1 MiB.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.Album;

import com.tencent.qq.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表的持久化
 */
public class AlbumListAccess
  extends BaseAccess
{
  final String fileName = "AlbumList";
  
  /**
   * The methods below repeat these values as literals (12, 24000 = 2000 × 12, 1048576, 5120)
   * instead of reading these fields.
   */
  final int indexRecordSize = 12;
  final int maxIndexEntries = 2000;
  final int maxDataFileSize = 1048576;
  final int defaultBufferSize = 5120;
  
  static AlbumListAccess instance = null;
  
  /**
   * Creates the shared instance on the first call and returns that same object afterwards.
   */
  public static AlbumListAccess getInstance()
  {
    if (instance == null) {
      instance = new AlbumListAccess();
    }
    return instance;
  }
  
  /**
   * Returns null for a null album; saveAlbums skips any album whose bytes are null or empty.
   */
  private byte[] serializeAlbum(Album album)
  {
    if (album == null) {
      return null;
    }
    UniAttribute attribute = new UniAttribute();
    attribute.a("utf8");
    attribute.a("album", album);
    return attribute.a();
  }
  
  /**
   * loadAlbums passes its whole reusable buffer here, which can be longer than the record just
   * read.
   */
  private Album parseAlbum(byte[] bytes)
  {
    UniAttribute attribute = new UniAttribute();
    attribute.a("utf8");
    attribute.a(bytes);
    return (Album)attribute.b("album");
  }
  
  /**
   * If either file cannot be opened or is empty, the pair is deleted. Otherwise the index is cut
   * to 2000 records. If the data file also exceeds 1 MiB, each index record with a positive length
   * is re-read and written to new files with packed positions, leaving out bytes no record points
   * at. Copying stops at the first short read. Errors are swallowed, and the finally block calls
   * deleteOlderCopy for each new file it opened.
   */
  private void repairFiles(String fileName)
  {
    RandomAccessFile indexFile = openFileOrCreate(fileName, 0, false);
    RandomAccessFile dataFile = openFileOrCreate(fileName, 1, false);
    RandomAccessFile newIndexFile = null;
    RandomAccessFile newDataFile = null;
    try
    {
      if ((indexFile == null) || (dataFile == null))
      {
        deleteFiles(fileName);
        return;
      }
      if ((indexFile.length() <= 0L) || (dataFile.length() <= 0L))
      {
        deleteFiles(fileName);
        return;
      }
      if (indexFile.length() > 24000L) {
        indexFile.setLength(24000L);
      }
      // 数据文件过大时，只把索引里的记录复制到新文件中
      if (dataFile.length() > 1048576L)
      {
        newIndexFile = openFile(fileName, 0);
        newDataFile = openFile(fileName, 1);
        byte[] newIndex = new byte[12];
        
        int bufferSize = 5120;
        byte[] data = new byte[bufferSize];
        AlbumIndex index = new AlbumIndex(this);
        int newPosition = 0;
        for (;;)
        {
          if (indexFile.read(newIndex, 0, 12) != 12) {
            break;
          }
          index.readFrom(newIndex, 0);
          if (index.length > 0)
          {
            if (index.length > bufferSize)
            {
              bufferSize = index.length;
              data = new byte[bufferSize];
            }
            dataFile.seek(index.position);
            int readNumBytes = dataFile.read(data, 0, index.length);
            if (readNumBytes != index.length) {
              break;
            }
            // Records are packed in index order: if the new data file starts empty, records of 300
            // and 500 bytes get positions 0 and 300.
            newPosition = (int)newDataFile.length();
            index.set(newPosition, index.length, index.sequence);
            index.writeTo(newIndex, 0);
            newIndexFile.write(newIndex);
            newDataFile.write(data, 0, readNumBytes);
          }
        }
      }
      return;
    }
    catch (IOException e)
    {
      return;
    }
    catch (Exception e)
    {
      return;
    }
    finally
    {
      if (indexFile != null) {
        closeQuietly(indexFile);
      }
      if (newIndexFile != null)
      {
        closeQuietly(newIndexFile);
        deleteOlderCopy(fileName, 0);
      }
      if (dataFile != null) {
        closeQuietly(dataFile);
      }
      if (newDataFile != null)
      {
        closeQuietly(newDataFile);
        deleteOlderCopy(fileName, 1);
      }
    }
  }
  
  /**
   * Returns one page of albums, starting at index slot beginPos (byte beginPos × 12), with book as
   * the page size. Reading stops at a short read, or at a record that points past the end of the
   * data file. It also stops once the list holds book albums, and then an Album with albumId
   * "MoreAlbum" is appended. With book 10 and 15 stored albums, the result is 10 albums plus the
   * marker. Errors are swallowed and whatever was collected is returned.
   */
  public List loadAlbums(long userId, int beginPos, int book)
  {
    ArrayList list = new ArrayList();
    String fileName = String.valueOf(userId) + File.separator + "AlbumList";
    RandomAccessFile indexFile = openFileOrCreate(fileName, 0, true);
    RandomAccessFile dataFile = openFileOrCreate(fileName, 1, true);
    try
    {
      if ((indexFile == null) || (dataFile == null))
      {
        deleteFiles(fileName);
      }
      else
      {
        long indexLen = indexFile.length();
        long dataLen = dataFile.length();
        if ((indexLen <= 0L) || (dataLen <= 0L)) {
          return list;
        }
        int bufferSize = 5120;
        byte[] data = new byte[bufferSize];
        byte[] indexRecord = new byte[12];
        
        AlbumIndex index = new AlbumIndex(this);
        indexFile.seek(beginPos * 12);
        for (;;)
        {
          int readNumBytes1 = indexFile.read(indexRecord, 0, 12);
          if (readNumBytes1 != 12) {
            break;
          }
          index.readFrom(indexRecord, 0);
          if (index.position + index.length > dataLen) {
            break;
          }
          if (index.length > bufferSize)
          {
            bufferSize = index.length;
            data = new byte[bufferSize];
          }
          dataFile.seek(index.position);
          int readNumBytes2 = dataFile.read(data, 0, index.length);
          if (readNumBytes2 != index.length) {
            break;
          }
          Album album = parseAlbum(data);
          if (album != null) {
              list.add(album);
          }
          // Checked after every record, so a book of 0 or less adds the marker as soon as the
          // first record is read.
          if (list.size() >= book)
          {
            Album album2 = new Album();
            album2.albumId = "MoreAlbum";
            list.add(album2);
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
      if (indexFile != null) {
        closeQuietly(indexFile);
      }
      if (dataFile != null) {
        closeQuietly(dataFile);
      }
    }
    return list;
  }
  
  /**
   * Returns false for a null or empty list, for files that cannot be opened, or on any Throwable;
   * writes made before a failure stay on disk. Each index sequence is albumId.hashCode(). Writing
   * stops at the first "MoreAlbum" entry, so a page from loadAlbums can be passed back as it is.
   */
  public boolean saveAlbums(List albums, long userId, int book)
  {
    if ((albums == null) || (albums.size() == 0)) {
      return false;
    }
    String fileName = String.valueOf(userId) + File.separator + "AlbumList";
    

    // Runs first so the handles opened below see the trimmed or compacted files.
    repairFiles(fileName);
    

    RandomAccessFile indexFile = openFileOrCreate(fileName, 0, false);
    RandomAccessFile newIndexFile = null;
    RandomAccessFile dataFile = openFileOrCreate(fileName, 1, false);
    try
    {
      if ((indexFile == null) || (dataFile == null))
      {
        deleteFiles(fileName);
        return false;
      }
      else
      {
        byte[] indexRecord = new byte[12];
        byte[] newRecord = new byte[12];
        AlbumIndex index = new AlbumIndex(this);
        int i;
        // With an empty file, both files are truncated and every album is written in list order.
        if ((indexFile.length() == 0L) || (dataFile.length() == 0L))
        {
          indexFile.setLength(0L);
          dataFile.setLength(0L);
          for (int k = 0; k < albums.size(); k++)
          {
            Album album = (Album)albums.get(k);
            if (album.albumId.compareToIgnoreCase("MoreAlbum") == 0) {
              break;
            }
            byte[] albumData = serializeAlbum(album);
            if ((albumData != null) && (albumData.length > 0))
            {
              i = (int)dataFile.length();
              index.set(i, albumData.length, album.albumId.hashCode());
              index.writeTo(newRecord, 0);
              dataFile.write(albumData);
              indexFile.write(newRecord);
            }
          }
        }
        else
        {
          indexFile.seek(0L);
          // Moves to the end so every album written below is appended and existing positions stay
          // valid.
          dataFile.seek((int)dataFile.length());
          int n = 0;
          
          indexFile.seek(0L);
          i = indexFile.read(indexRecord, 0, 12);
          boolean flag = false;
          Album anchorAlbum = null;
          // book 0 anchors on the last album of the new list, and any other value on the first.
          // The scan stops at the first index record whose sequence equals the anchor's id hash.
          if (book == 0) {
            anchorAlbum = (Album)albums.get(albums.size() - 1);
          } else {
            anchorAlbum = (Album)albums.get(0);
          }
          while (i == 12)
          {
            index.readFrom(indexRecord, 0);
            if (index.sequence == anchorAlbum.albumId.hashCode())
            {
              flag = true;
              break;
            }
            i = indexFile.read(indexRecord, 0, 12);
          }
          // Example: old index A,B,C,D and albums X,Y,B. B is record 2 and the pointer after it is
          // 24, so the new index holds X,Y,B,C,D. Without a match n stays 0 and all old records
          // follow.
          if (book == 0)
          {
            if (flag == true) {
              n = (int)indexFile.getFilePointer();
            }
            newIndexFile = openFile(fileName, 0);
            newIndexFile.setLength(0L);
            for (int i1 = 0; i1 < albums.size(); i1++)
            {
              Album album = (Album)albums.get(i1);
              if (album.albumId.compareToIgnoreCase("MoreAlbum") == 0) {
                break;
              }
              byte[] albumData = serializeAlbum(album);
              if ((albumData != null) && (albumData.length > 0))
              {
                int j = (int)dataFile.length();
                index.set(j, albumData.length, album.albumId.hashCode());
                index.writeTo(newRecord, 0);
                dataFile.write(albumData);
                newIndexFile.write(newRecord);
              }
            }
            indexFile.seek(n);
            while (indexFile.read(indexRecord, 0, 12) == 12) {
              newIndexFile.write(indexRecord);
            }
          }
          else
          {
            // Other book values cut the old index at the anchor and append there. With A,B,C,D and
            // albums C,E,F, the pointer after C is 36, minus 12 gives 24, so the result is
            // A,B,C,E,F. Without a match the albums go after D.
            int i1 = 0;
            if (flag == true)
            {
              i1 = (int)indexFile.getFilePointer();
              if (i1 > 0) {
                i1 -= 12;
              }
            }
            else
            {
              i1 = (int)indexFile.length();
            }
            indexFile.setLength(i1);
            indexFile.seek(i1);
            for (int i2 = 0; i2 < albums.size(); i2++)
            {
              Album album = (Album)albums.get(i2);
              if (album.albumId.compareToIgnoreCase("MoreAlbum") == 0) {
                break;
              }
              byte[] albumData = serializeAlbum(album);
              if ((albumData != null) && (albumData.length > 0))
              {
                int j = (int)dataFile.length();
                index.set(j, albumData.length, album.albumId.hashCode());
                
                index.writeTo(indexRecord, 0);
                dataFile.write(albumData);
                indexFile.write(indexRecord);
              }
            }
          }
        }
      }
      return true;
    }
    catch (Throwable e)
    {
      return false;
    }
    finally
    {
      if (indexFile != null) {
        closeQuietly(indexFile);
      }
      if (newIndexFile != null)
      {
        closeQuietly(newIndexFile);
        deleteOlderCopy(fileName, 0);
      }
      if (dataFile != null) {
        closeQuietly(dataFile);
      }
    }
  }
}
