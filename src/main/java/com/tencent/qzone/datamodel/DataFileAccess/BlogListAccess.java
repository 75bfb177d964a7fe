package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.BlogTitle;

import com.tencent.qq.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Keeps a user's blog titles in an ".index" file of 12-byte records and a ".data" file of encoded
 * titles. Records run newest first, each with data offset, byte length and pubDate as sequence. A
 * record with position and length 0 is a border placed after a batch ending in blogId -1.
 */
public class BlogListAccess extends BaseAccess {

  static BlogListAccess instance = null;
  
  final String typeName      = "BlogList";
  /**
   * 2000 records of 12 bytes cap the index at 24000 bytes.
   */
  final int    entryLength   = 12;
  final int    maxEntries    = 2000;        // The maximum blog titles to be kept in the storage.
  final int    maxDataSize   = 1024*1024;   // 1M bytes
  
  final int bufferSize = 5*1024;
  
  public BlogListAccess() {
  }
  
  
  
  public static BlogListAccess getInstance()
  {
    if (instance == null)  {
      instance = new BlogListAccess();
    }

    return instance;
  }
  
  
  private byte[] encodeBlogTitle(BlogTitle title)
  {
    final UniAttribute buf = new UniAttribute();
    buf.a("utf8");
    buf.a("blogTitle", title);
    return buf.a();
  
  }
  
  
  // Recover the storage space, discard the dirty data.
  private void compactStorage(String baseName) {

    // Unopenable or empty files wipe the whole set. The index is cut to 2000 records. Only when
    // the data exceeds 1 MiB are the non-empty records and their bytes copied, packed from offset
    // 0, into the alternate copies. Borders and unreferenced bytes are dropped.
    RandomAccessFile indexFile = openFileOrCreate(baseName, 0, false);
    RandomAccessFile dataFile = openFileOrCreate(baseName, 1, false);

    RandomAccessFile indexFileBak = null;
    RandomAccessFile dataFileBak = null;

    try {
      if (indexFile == null || dataFile == null) {
        deleteFiles(baseName);
        return;
      }

      Long indexFileLength = indexFile.length();
      Long dataFileLength = dataFile.length();
      if (indexFileLength <= 0 || dataFileLength <= 0) {
        // No data, no need to compact.
        deleteFiles(baseName);
        return;
      }

      // (1) remove the unnecessary space occupied by the index file.
      if (indexFileLength > maxEntries * entryLength)
        indexFile.setLength(maxEntries * entryLength);

      // (2) transfer the meaningful data to new temp files.
      if (dataFileLength <= maxDataSize) {
        // do nothing
        return;
      }

      final int bufferSize = 5 * 1024;
      byte[] buffer1 = new byte[entryLength];
      byte[] buffer2 = new byte[bufferSize];

      BlogListIndex indexBuffer = new BlogListIndex(this);

      // (2.1) Open the alternate copies of the index and data files.
      indexFileBak = openFile(baseName, 0);
      dataFileBak = openFile(baseName, 1);

      // (2.2) Keep all of the data
      for (;;) {
        // Reading starts at record 0, where the pointer still is after setLength.
        if (indexFile.read(buffer1, 0, entryLength) != entryLength)
          break;

        indexBuffer.readFrom(buffer1, 0);

        if (indexBuffer.length > 0) {
          // Grows the buffer for titles over 5 KB.
          if (indexBuffer.length > buffer2.length) {
            // Allocate more memory for the large blog.
            buffer2 = new byte[indexBuffer.length];
          }

          dataFile.seek(indexBuffer.position);
          final int readcount2 = dataFile.read(buffer2, 0, indexBuffer.length);
          // A short data read stops the copy, so later records are left out of the alternate.
          if (readcount2 != indexBuffer.length)
            break;

          // The new offset is the alternate data length so far. For example, after copying records
          // of 40 and 60 bytes, the next lands at 100.
          indexBuffer.set((int) dataFileBak.length(), readcount2, indexBuffer.sequence);
          indexBuffer.writeTo(buffer1, 0);
          indexFileBak.write(buffer1);
          dataFileBak.write(buffer2, 0, readcount2);
        }
      }

      return;

    } catch (final IOException e) {
      return;
    } catch (final Exception e) {
      return;
    } finally {
      if (indexFile != null)
        closeQuietly(indexFile);
      // deleteOlderCopy keeps whichever copy was modified last, normally the alternate just
      // written.
      if (indexFileBak != null) {
        closeQuietly(indexFileBak);
        deleteOlderCopy(baseName, 0);
      }

      if (dataFile != null)
        closeQuietly(dataFile);
      if (dataFileBak != null) {
        closeQuietly(dataFileBak);
        deleteOlderCopy(baseName, 1);
      }
    }
  }
  

  //save blogList to local storage
  public boolean saveBlogList(List blogList, long qq)
  {
    // The list must run newest pubDate first, as the stored index does. A title with blogId -1
    // ends the received batch.
    if (blogList == null ||  blogList.size() == 0)
      return false;

    String basePath; //   Path of this BlogList file set, relative to the data folder.

    basePath = String.valueOf(qq) + File.separator + typeName;

    // Recover the storage space, discard the dirty data.
    compactStorage(basePath);

    // Opened after compactStorage, which may have swapped in the alternate copies.
    RandomAccessFile indexFile = openFileOrCreate(basePath, 0, false);
    RandomAccessFile indexFileBak = null;
    RandomAccessFile dataFile = openFileOrCreate(basePath, 1, false);

    try {
      
      if (indexFile == null || dataFile == null) {
        deleteFiles(basePath);
        return false;
      }
      
      BlogTitle blogTitle;
      
      byte[] bufferIn = new byte[entryLength];
      byte[] bufferOut = new byte[entryLength];
      
      BlogListIndex indexBuffer = new BlogListIndex(this);      
      
      
      
      // Special case, if the length of the index or data file is zero, the
      //  file set needs to be initialized from scratch.
      if ((indexFile.length() == 0) || (dataFile.length() == 0))
      {
        
        // Both files are reset so records never point into leftover data.
        indexFile.setLength(0);
        dataFile.setLength(0);
        
        // Append all the items without checking for dups.
        for (int i2 = 0; i2 < blogList.size(); i2++) {
          blogTitle = (BlogTitle) blogList.get(i2);          
          
          // A blog id of -1 marks the end of the received titles.
          if (blogTitle.blogId == -1) {
            // The border takes the last list entry's pubDate minus 1, so 1000 gives 999.
            indexBuffer.set(0, 0, ((BlogTitle) blogList.get(blogList.size() - 1)).pubDate - 1);
            indexBuffer.writeTo(bufferOut, 0);
            indexFile.write(bufferOut);
            break;
          }
          
          byte[] encodedTitle = encodeBlogTitle(blogTitle);
          
          if (encodedTitle == null || encodedTitle.length <= 0)
            continue;
          // The offset is the data length before the write. For example, 300 bytes of data and a
          // 40-byte title give (300, 40, pubDate), and the data grows to 340.
          indexBuffer.set((int)dataFile.length(), encodedTitle.length, (blogTitle).pubDate);
          indexBuffer.writeTo(bufferOut, 0);
          dataFile.write(encodedTitle);
          indexFile.write(bufferOut);
          
        }
        
        return true;
      }
      
      
      indexFile.seek(0);
      // Title bytes are always appended to the data file; only the index is reordered.
      dataFile.seek((int) dataFile.length());
      indexFile.seek(0);

      // (B.1) Find out the first & last pubdate in the current storage.
      indexFile.read(bufferIn, 0, entryLength);
      indexBuffer.readFrom(bufferIn, 0);
      int pubDateOfNewestTitleInStorage = indexBuffer.sequence;
      
      indexFile.seek(indexFile.length() - entryLength);
      indexFile.read(bufferIn, 0, entryLength); 
      indexBuffer.readFrom(bufferIn, 0);
      int pubDateOfOldestTitleInStorage = indexBuffer.sequence;
      
      int pubDateOfNewestTitleInlist = ((BlogTitle)blogList.get(0)).pubDate;
      int pubDateOfOldestTitleInlist = ((BlogTitle)blogList.get(blogList.size()-1)).pubDate;
      
      // Rewinds so the copy or merge starts from the first record.
      indexFile.seek(0);
      
      
      if (pubDateOfOldestTitleInlist > pubDateOfNewestTitleInStorage)
      {
        // All the received titles are newer than the stored ones: write them
        //  into the alternate index file, followed by the current index.
      
        indexFileBak = openFile(basePath, 0);
        indexFileBak.setLength(0);
        
        for (int i = 0; i < blogList.size(); i++) {
          
          blogTitle = (BlogTitle)blogList.get(i);
          
          // A blog id of -1 marks the end of the received titles.
          if (blogTitle.blogId == -1) {
            indexBuffer.set(0, 0, ((BlogTitle) blogList.get(blogList.size() - 1)).pubDate - 1);
            indexBuffer.writeTo(bufferOut, 0);
            indexFileBak.write(bufferOut);
            break;
          }
          
          byte[] encodedTitle = encodeBlogTitle(blogTitle);
          
          if (encodedTitle == null || encodedTitle.length <= 0)
            continue;
          indexBuffer.set((int)dataFile.length(), encodedTitle.length, (blogTitle).pubDate);
          indexBuffer.writeTo(bufferOut, 0);
          dataFile.write(encodedTitle);
          indexFileBak.write(bufferOut);

        }
        
        // Transfer the existing records into the temp file. No extra checking
        // is necessary.
        
        int readcount = indexFile.read(bufferIn, 0, entryLength);
        while (readcount == entryLength) {
          indexFileBak.write(bufferIn);
          readcount = indexFile.read(bufferIn, 0, entryLength);
        }
        
      }
      
      else if (pubDateOfNewestTitleInlist < pubDateOfOldestTitleInStorage)
      {
        // All the received titles are older than the stored ones: append them.

        indexFile.seek(indexFile.length() - entryLength);
        indexFile.read(bufferIn, 0, entryLength);
        indexBuffer.readFrom(bufferIn, 0);
        // Drop a trailing blank index.
        if (indexBuffer.position == 0 && indexBuffer.length == 0)
        {
          indexFile.setLength(indexFile.length() - entryLength);
        }
        
        indexFile.seek(indexFile.length());
        
        boolean timeNotUp = true;
        BlogTitle lastBlogTitle = null;
        for (int i = 0; i < blogList.size(); i++) {
          
          blogTitle = (BlogTitle)blogList.get(i);
          lastBlogTitle = blogTitle;
                            
          // A blog id of -1 marks the end of the received titles.
          if (blogTitle.blogId == -1) {
            timeNotUp = false;
            break;
          }
          
          byte[] encodedTitle = encodeBlogTitle(blogTitle);
          if (encodedTitle == null || encodedTitle.length <= 0)
            continue;
          indexBuffer.set((int)dataFile.length(), encodedTitle.length, (blogTitle).pubDate);
          indexBuffer.writeTo(bufferOut, 0);
          dataFile.write(encodedTitle);
          indexFile.write(bufferOut);

        }
        
        // When the received titles end with -1, a blank index is added behind them.
        if (!timeNotUp)
        {
          // lastBlogTitle is the -1 entry here, so the border uses its pubDate minus 1.
          indexBuffer.set(0, 0, lastBlogTitle.pubDate - 1);
          indexBuffer.writeTo(bufferOut, 0);
          indexFile.write(bufferOut);
        }
        
      } 
      
      else // the received blog titles has one part overlaps with the current
           // storage.
      {
        // Merge the received titles and the current index into the alternate index file.
      
        indexFileBak = openFile(basePath, 0);
        indexFileBak.setLength(0);
        
        // Cleared when a title matches a stored pubDate: the list then joins the stored sequence,
        // and no border is written before the tail.
        boolean updateIndex = true;
        
        int indexPointer = 0;
        
        blogTitle = (BlogTitle)blogList.get(indexPointer);
        indexFile.seek(0);
        dataFile.seek(dataFile.length());
        int readcount = indexFile.read(bufferIn, 0, entryLength);
        
        while ((readcount == entryLength) || (blogTitle != null))
        {
          
          if ((readcount == entryLength) && (blogTitle == null))
          {
            // deal with the tail records.
            
            if (updateIndex)
            {
              // Add a blank index as the border behind the received titles.
              indexBuffer.set(0, 0, ((BlogTitle) blogList.get(blogList.size() - 1)).pubDate - 1);
              indexBuffer.writeTo(bufferOut, 0);
              indexFileBak.write(bufferOut);
              updateIndex = false;
              
              // Skip the blank records.
              do {
                indexBuffer.readFrom(bufferIn, 0);
                if (indexBuffer.position != 0 || indexBuffer.length != 0)
                  break;
                readcount = indexFile.read(bufferIn, 0, entryLength);
              } while (readcount == entryLength);
              
              // If only blank records remained, the loop ends.
              if (readcount != entryLength)
                continue;
            }
            
            indexFileBak.write(bufferIn);
            readcount = indexFile.read(bufferIn, 0, entryLength);
          }
          else if ((readcount != entryLength) && (blogTitle != null))
          {
            
            if (blogTitle.blogId == -1)
            {
              // Add a blank index as the border behind the received titles.
              indexBuffer.set(0, 0, ((BlogTitle) blogList.get(blogList.size() - 1)).pubDate - 1);
              indexBuffer.writeTo(bufferOut, 0);
              indexFileBak.write(bufferOut);
              
              blogTitle = null;
              
              continue;
            }
            
            byte[] encodedTitle = encodeBlogTitle(blogTitle);
            if (encodedTitle == null || encodedTitle.length <= 0)
              continue;
            indexBuffer.set((int)dataFile.length(), encodedTitle.length, (blogTitle).pubDate);
            indexBuffer.writeTo(bufferOut, 0);
            dataFile.write(encodedTitle);
            indexFileBak.write(bufferOut);

            indexPointer++;

            if (indexPointer < blogList.size()) 
              blogTitle = (BlogTitle) blogList.get(indexPointer);
            else
            {
              blogTitle = null;
            }
            
          }
          else
          {
            // The following is to transfer the current index/data.
            indexBuffer.readFrom(bufferIn, 0);
            if (indexBuffer.sequence > blogTitle.pubDate)  // the stored record is newer than the current title.
            {
              updateIndex = true;
              
              // Stored records within the list's range are dropped, and blank records are never
              // copied here.
              if (indexBuffer.sequence > pubDateOfNewestTitleInlist
                  && (indexBuffer.position != 0 || indexBuffer.length != 0))
              {
                indexFileBak.write(bufferIn);
              }
              readcount = indexFile.read(bufferIn, 0, entryLength);
              
            }
            else if (indexBuffer.sequence < blogTitle.pubDate)
            {
              // A blog id of -1 marks the end of the received titles.
              if (blogTitle.blogId == -1)
              {
                blogTitle = null;
                continue;
              }
              
              updateIndex = true;
              
              byte[] encodedTitle = encodeBlogTitle(blogTitle);
              if (encodedTitle == null || encodedTitle.length <= 0)
                continue;
              indexBuffer.set((int)dataFile.length(), encodedTitle.length, (blogTitle).pubDate);
              indexBuffer.writeTo(bufferOut, 0);
              dataFile.write(encodedTitle);
              indexFileBak.write(bufferOut);
              
              indexPointer++;
              if(indexPointer < blogList.size()) 
                blogTitle = (BlogTitle) blogList.get(indexPointer);
              else
              {
                blogTitle = null;
              }
              
            }
            else
            {
              
              // A blog id of -1 marks the end of the received titles.
              if (blogTitle.blogId == -1)
              {
                blogTitle = null;
                continue;
              }
              
              // On equal pubDates, the received title replaces the stored record and both sides
              // advance.
              updateIndex = false;
              
              byte[] encodedTitle = encodeBlogTitle(blogTitle);          
              if (encodedTitle != null && encodedTitle.length > 0)
              {
                indexBuffer.set((int)dataFile.length(), encodedTitle.length, (blogTitle).pubDate);
                indexBuffer.writeTo(bufferOut, 0);
                dataFile.write(encodedTitle);
                indexFileBak.write(bufferOut);
              }
              
              indexPointer++;
              
              if(indexPointer < blogList.size()) 
                blogTitle = (BlogTitle) blogList.get(indexPointer);
              else
              {
                blogTitle = null;
              }
              
              readcount = indexFile.read(bufferIn, 0, entryLength);
              
            }
          }
          
        }
        
      }

      return true;
    } catch (final IOException e) {
        return false;
    } catch (final Exception e) {
        return false;
    } catch (final Throwable e) {
        return false;
    } finally {
        
        if (indexFile != null)
          closeQuietly(indexFile);
        // Only the index is swapped. The data file stays the current copy and holds both old and
        // new title bytes.
        if (indexFileBak != null) {
          closeQuietly(indexFileBak);
          deleteOlderCopy(basePath, 0);
        }
        if (dataFile != null)
          closeQuietly(dataFile);
        
    }
  }
}
