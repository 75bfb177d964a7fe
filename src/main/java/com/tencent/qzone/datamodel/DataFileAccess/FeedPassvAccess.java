/*
 * Caches a user's passive feed list on disk under "<uin>/FeedPassv" as a pair of files: an index
 * of fixed 12-byte records and a data file of encoded QzoneFeed entries, which the records point
 * into by position and length. saveFeeds first calls compactFile and then writes or merges a
 * newest-first batch of feeds. loadFeeds reads them back page by page below a date cursor, and
 * updateFeed replaces one stored entry by appending its new encoding. Index records are kept
 * newest first by their sequence value, which holds the feed's pubDate, and a record with position
 * 0 and length 0 stands for the "MoreFeed" placeholder. Handles come from openFileOrCreate and
 * openFile in BaseAccess, with kind 0 for the index and 1 for the data file.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.QzoneFeed;

import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qzone.view.util.DateUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FeedPassvAccess extends BaseAccess
{
  /**
   * Name of the placeholder feed that loadFeeds returns and saveFeeds turns into a zero-position,
   * zero-length index record; the methods compare against the literal "MoreFeed", which has the
   * same text.
   */
  final String moreFeedMarker = "MoreFeed";
  /**
   * Single shared instance handed out by getInstance.
   */
  static FeedPassvAccess instance = null;
  /**
   * 300 records of 12 bytes give the 3600-byte cap that compactFile applies to the index.
   */
  final int maxIndexRecords = 300;
  /**
   * Starting size of the read buffers; each method swaps in a larger buffer when a record's length
   * exceeds the current one.
   */
  final int bufferSize = 5120;
  /**
   * 1048576 bytes (1 MiB): compactFile rewrites the data file only once it grows past this.
   */
  final int maxDataSize = 1048576;
  final String fileName = "FeedPassv";
  /**
   * 210 records of 12 bytes give the 2520-byte length that loadFeeds cuts the index back to.
   */
  final int trimIndexRecords = 210;
  /**
   * Size of one index record in bytes; every read and write of the index moves in steps of 12.
   */
  final int recordSize = 12;

  /**
   * Rebuilds a QzoneFeed through a UniAttribute with the same "utf8" and "feed" arguments that
   * encodeFeed uses, so the two methods must change together.
   */
  private QzoneFeed decodeFeed(byte[] data)
  {
    UniAttribute attribute = new UniAttribute();
    attribute.a("utf8");
    attribute.a(data);
    return (QzoneFeed)attribute.b("feed");
  }

  /**
   * Creates the instance on the first call and returns that same object afterwards.
   */
  public static FeedPassvAccess getInstance()
  {
    if (instance == null)
      instance = new FeedPassvAccess();
    return instance;
  }

  /**
   * Returns null for a null feed; every caller treats null or zero-length output as nothing to
   * store and writes no index record for it.
   */
  private byte[] encodeFeed(QzoneFeed feed)
  {
    byte[] data;
    if (feed == null)
    {
      data = null;
    }
    else
    {
      UniAttribute attribute = new UniAttribute();
      attribute.a("utf8");
      attribute.a("feed", feed);
      data = attribute.a();
    }
    return data;
  }

  /**
   * Rewrites the data file to hold only the bytes still referenced by the index, which reclaims
   * the space left behind by appends in updateFeed and saveFeeds; missing or empty files are
   * deleted instead.
   */
  private void compactFile(String path)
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
      }
      else if ((indexFile.length() <= 0L) || (dataFile.length() <= 0L))
      {
        deleteFiles(path);
      }
      else
      {
        // 3600 bytes is 300 records, so only the newest 300 entries survive; this runs before the
        // copy below, so the dropped records are not carried over.
        if (indexFile.length() > 3600L)
          indexFile.setLength(3600L);
        if (dataFile.length() > 1048576L)
        {
          // copy only the records still referenced by the index into fresh files
          newIndexFile = openFile(path, 0);
          newDataFile = openFile(path, 1);
          byte[] record = new byte[12];
          byte[] buffer = new byte[5120];
          FeedPassvIndex indexRecord = new FeedPassvIndex(this);
          int capacity = 5120;
          while (indexFile.read(record, 0, 12) == 12)
          {
            indexRecord.readFrom(record, 0);
            // Records with no length are MoreFeed markers, so they are not copied into the
            // compacted index.
            if (indexRecord.length <= 0)
              continue;
            // The buffer only ever grows, so the largest record seen so far sets its size.
            if (indexRecord.length > capacity)
            {
              capacity = indexRecord.length;
              buffer = new byte[capacity];
            }
            dataFile.seek(indexRecord.position);
            int read = dataFile.read(buffer, 0, indexRecord.length);
            // A short read stops the copy, and records after it are not written to the new index.
            if (read != indexRecord.length)
              break;
            // New offsets follow each other from zero while the sequence is kept; for example,
            // records of 400 and 700 bytes land at 0 and 400.
            indexRecord.set((int)newDataFile.length(), read, indexRecord.sequence);
            indexRecord.writeTo(record, 0);
            newIndexFile.write(record);
            newDataFile.write(buffer, 0, read);
          }
        }
      }
    }
    catch (Exception e)
    {
      // errors are ignored; the files are closed below
    }
    finally
    {
      // A new copy exists only after a data file larger than 1 MiB was copied; each copy is closed
      // before deleteOlderCopy is called for its kind.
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
   * Returns at most maxCount decoded feeds dated below before, newest first, possibly followed by
   * one "MoreFeed" placeholder whose pubDate is the sequence where reading stopped; passing that
   * value as before on the next call resumes after it.
   */
  public List loadFeeds(long uin, int before, int maxCount)
  {
    ArrayList feeds = new ArrayList();
    String path = String.valueOf(uin) + File.separator + "FeedPassv";
    RandomAccessFile indexFile = openFileOrCreate(path, 0, true);
    RandomAccessFile dataFile = openFileOrCreate(path, 1, true);
    try
    {
      if ((indexFile == null) || (dataFile == null))
      {
        deleteFiles(path);
      }
      else
      {
        long indexLength = indexFile.length();
        long dataLength = dataFile.length();
        if ((indexLength > 0L) && (dataLength > 0L))
        {
          // Cuts the index to 210 records (2520 bytes), dropping the oldest entries each time
          // feeds are loaded.
          if (indexLength > 2520L)
          {
            indexFile.setLength(2520L);
            indexLength = indexFile.length();
          }
          byte[] record = new byte[12];
          byte[] buffer = new byte[5120];
          FeedPassvIndex indexRecord = new FeedPassvIndex(this);
          indexFile.seek(0L);
          int capacity = 5120;
          while (indexFile.read(record, 0, 12) == 12)
          {
            indexRecord.readFrom(record, 0);
            // before is exclusive: with before 1000, records with sequence 1000 or newer are
            // skipped.
            if (indexRecord.sequence >= before)
              continue;
            // an empty record marks that more feeds are available on the server
            if ((indexRecord.position == 0) && (indexRecord.length == 0))
            {
              QzoneFeed moreFeed = new QzoneFeed();
              moreFeed.feedName = "MoreFeed";
              moreFeed.pubDate = indexRecord.sequence;
              feeds.add(moreFeed);
              break;
            }
            // stop at entries older than a week or pointing past the data file
            if ((DateUtil.hoursSince(indexRecord.sequence) > 168L) || (indexRecord.position + indexRecord.length > dataLength))
              break;
            // Grows the buffer for records longer than it, as in compactFile.
            if (indexRecord.length > capacity)
            {
              capacity = indexRecord.length;
              buffer = new byte[capacity];
            }
            dataFile.seek(indexRecord.position);
            if (dataFile.read(buffer, 0, indexRecord.length) != indexRecord.length)
              break;
            // A record that fails to decode is skipped while reading goes on, and it does not
            // count toward maxCount.
            QzoneFeed feed = decodeFeed(buffer);
            if (feed != null)
              feeds.add(feed);
            if (feeds.size() >= maxCount)
            {
              // The placeholder is added only if unread index records remain; for example, with
              // maxCount 10 and exactly 10 stored records there is none.
              if (indexFile.getFilePointer() < indexFile.length())
              {
                QzoneFeed moreFeed = new QzoneFeed();
                moreFeed.feedName = "MoreFeed";
                moreFeed.pubDate = indexRecord.sequence;
                feeds.add(moreFeed);
              }
              break;
            }
          }
        }
      }
    }
    catch (Throwable e)
    {
      // a damaged cache yields the feeds read so far
    }
    // Closing happens after the catch, so the handles are released on both the normal path and the
    // failing path.
    if (indexFile != null)
      closeQuietly(indexFile);
    if (dataFile != null)
      closeQuietly(dataFile);
    return feeds;
  }

  /**
   * Finds the index record whose sequence equals feed.pubDate and whose stored feed has the same
   * pubDate, opUin and feedName (case ignored), then stores the new encoding; nothing changes when
   * no record matches.
   */
  public void updateFeed(QzoneFeed feed, long uin)
  {
    if (feed != null)
    {
      String path = String.valueOf(uin) + File.separator + "FeedPassv";
      RandomAccessFile indexFile = openFileOrCreate(path, 0, false);
      RandomAccessFile dataFile = openFileOrCreate(path, 1, false);
      try
      {
        byte[] record = new byte[12];
        byte[] buffer = new byte[5120];
        int capacity = 5120;
        FeedPassvIndex indexRecord = new FeedPassvIndex(this);
        int read = indexFile.read(record, 0, 12);
        while (read == 12)
        {
          indexRecord.readFrom(record, 0);
          // Only records carrying the feed's date are decoded; all others are passed over.
          if (feed.pubDate == indexRecord.sequence)
          {
            // A record pointing past the end of the data file ends the search.
            if (indexRecord.position + indexRecord.length > dataFile.length())
              break;
            if (indexRecord.length > capacity)
            {
              capacity = indexRecord.length;
              buffer = new byte[capacity];
            }
            dataFile.seek(indexRecord.position);
            read = dataFile.read(buffer, 0, indexRecord.length);
            if (read != indexRecord.length)
              break;
            QzoneFeed storedFeed = decodeFeed(buffer);
            if (storedFeed == null)
              break;
            if ((feed.pubDate == storedFeed.pubDate) && (feed.opUin == storedFeed.opUin) && (feed.feedName.compareToIgnoreCase(storedFeed.feedName) == 0))
            {
              buffer = encodeFeed(feed);
              if ((buffer == null) || (buffer.length <= 0))
                continue;
              // append the new data and point the existing index record at it
              indexRecord.set((int)dataFile.length(), buffer.length, feed.pubDate);
              indexRecord.writeTo(record, 0);
              // The old bytes stay in the data file unreferenced until compactFile copies only the
              // ranges that are still referenced.
              dataFile.seek(dataFile.length());
              dataFile.write(buffer);
              // The last index read left the pointer one record past the match, so stepping back
              // 12 bytes overwrites that record in place.
              indexFile.seek(indexFile.getFilePointer() - 12L);
              indexFile.write(record);
              break;
            }
          }
          read = indexFile.read(record, 0, 12);
        }
      }
      catch (Exception e)
      {
        // errors are ignored; the files are closed below
      }
      finally
      {
        if (indexFile != null)
          closeQuietly(indexFile);
        if (dataFile != null)
          closeQuietly(dataFile);
      }
    }
  }

  /**
   * Expects feeds ordered newest first, since the first and last entries are taken as the newest
   * and oldest given dates; returns false for a null or empty list, when either file cannot be
   * opened, or on any failure.
   */
  public boolean saveFeeds(List feeds, long uin)
  {
    boolean saved = false;
    if ((feeds == null) || (feeds.size() == 0))
      return saved;
    String path = String.valueOf(uin) + File.separator + "FeedPassv";
    // Compacting first keeps the data file bounded before more bytes are appended.
    compactFile(path);
    RandomAccessFile indexFile = openFileOrCreate(path, 0, false);
    RandomAccessFile newIndexFile = null;
    RandomAccessFile dataFile = openFileOrCreate(path, 1, false);
    try
    {
      if ((indexFile == null) || (dataFile == null))
      {
        deleteFiles(path);
      }
      else
      {
        byte[] readRecord = new byte[12];
        byte[] writeRecord = new byte[12];
        FeedPassvIndex indexRecord = new FeedPassvIndex(this);
        // When either file is empty, both are reset and the batch becomes the whole cache,
        // stopping at a MoreFeed entry, which becomes a marker record.
        if ((indexFile.length() == 0L) || (dataFile.length() == 0L))
        {
          indexFile.setLength(0L);
          dataFile.setLength(0L);
          for (int i = 0; i < feeds.size(); i++)
          {
            QzoneFeed feed = (QzoneFeed)feeds.get(i);
            if (feed.feedName.compareToIgnoreCase("MoreFeed") == 0)
            {
              indexRecord.set(0, 0, feed.pubDate);
              indexRecord.writeTo(writeRecord, 0);
              indexFile.write(writeRecord);
              break;
            }
            byte[] data = encodeFeed(feed);
            if ((data != null) && (data.length > 0))
            {
              indexRecord.set((int)dataFile.length(), data.length, feed.pubDate);
              indexRecord.writeTo(writeRecord, 0);
              dataFile.write(data);
              indexFile.write(writeRecord);
            }
          }
          newIndexFile = null;
        }
        else
        {
          indexFile.seek(0L);
          // Placing the data pointer at the end makes every data write below an append, so stored
          // offsets stay valid.
          dataFile.seek((int)dataFile.length());
          indexFile.seek(0L);
          indexFile.read(readRecord, 0, 12);
          indexRecord.readFrom(readRecord, 0);
          // The first index record holds the newest stored date and the last one holds the oldest,
          // because the index is kept newest first.
          int newestStored = indexRecord.sequence;
          indexFile.seek(indexFile.length() - 12L);
          indexFile.read(readRecord, 0, 12);
          indexRecord.readFrom(readRecord, 0);
          int oldestStored = indexRecord.sequence;
          int newestGiven = ((QzoneFeed)feeds.get(0)).pubDate;
          int oldestGiven = ((QzoneFeed)feeds.get(feeds.size() - 1)).pubDate;
          indexFile.seek(0L);
          // Example: stored 900 to 500 and given 1200 to 1000 take this branch; the given records
          // go into a fresh index followed by every stored record, which keeps newest-first order.
          if (oldestGiven > newestStored)
          {
            // all given feeds are newer: write them first, then the stored index
            newIndexFile = openFile(path, 0);
            newIndexFile.setLength(0L);
            for (int i = 0; i < feeds.size(); i++)
            {
              QzoneFeed feed = (QzoneFeed)feeds.get(i);
              if (feed.feedName.compareToIgnoreCase("MoreFeed") == 0)
              {
                indexRecord.set(0, 0, feed.pubDate);
                indexRecord.writeTo(writeRecord, 0);
                newIndexFile.write(writeRecord);
                break;
              }
              byte[] data = encodeFeed(feed);
              if ((data != null) && (data.length > 0))
              {
                indexRecord.set((int)dataFile.length(), data.length, feed.pubDate);
                indexRecord.writeTo(writeRecord, 0);
                dataFile.write(data);
                newIndexFile.write(writeRecord);
              }
            }
            indexFile.seek(0L);
            for (int read = indexFile.read(readRecord, 0, 12); read == 12; read = indexFile.read(readRecord, 0, 12))
              newIndexFile.write(readRecord);
          }
          else if (newestGiven < oldestStored)
          {
            // all given feeds are older: drop a trailing marker and append them
            indexFile.seek(indexFile.length() - 12L);
            indexFile.read(readRecord, 0, 12);
            indexRecord.readFrom(readRecord, 0);
            if ((indexRecord.position == 0) && (indexRecord.length == 0))
              indexFile.setLength(indexFile.length() - 12L);
            indexFile.seek(indexFile.length());
            int noMarker = 1;
            QzoneFeed feed = null;
            for (int i = 0; i < feeds.size(); i++)
            {
              feed = (QzoneFeed)feeds.get(i);
              if (feed.feedName.compareToIgnoreCase("MoreFeed") == 0)
              {
                noMarker = 0;
                break;
              }
              byte[] data = encodeFeed(feed);
              if ((data != null) && (data.length > 0))
              {
                indexRecord.set((int)dataFile.length(), data.length, feed.pubDate);
                indexRecord.writeTo(writeRecord, 0);
                dataFile.write(data);
                indexFile.write(writeRecord);
              }
            }
            if (noMarker == 0)
            {
              // The marker takes the MoreFeed entry's pubDate minus one, so it sorts just below
              // that entry.
              indexRecord.set(0, 0, feed.pubDate - 1);
              indexRecord.writeTo(writeRecord, 0);
              indexFile.write(writeRecord);
            }
            newIndexFile = null;
          }
          else if (newestGiven != newestStored)
          {
            // ranges overlap: merge the given feeds into the stored index by date
            int needMarker = 1;
            newIndexFile = openFile(path, 0);
            newIndexFile.setLength(0L);
            int next = 0;
            QzoneFeed feed = (QzoneFeed)feeds.get(0);
            indexFile.seek(0L);
            dataFile.seek(dataFile.length());
            int read = indexFile.read(readRecord, 0, 12);
            // Walks both newest-first lists like a merge. Example: stored 900, 800, 700 and given
            // 850, 800, 750 yield 900, 850, 800 (the given copy), 750, 700, with no marker because
            // 800 matched.
            while ((read == 12) || (feed != null))
            {
              if ((read == 12) && (feed == null))
              {
                // given feeds are used up: mark a gap once, then copy the stored rest
                if (needMarker == 1)
                {
                  FeedPassvIndex markerRecord = new FeedPassvIndex(this);
                  markerRecord.set(0, 0, ((QzoneFeed)feeds.get(feeds.size() - 1)).pubDate - 1);
                  markerRecord.writeTo(writeRecord, 0);
                  newIndexFile.write(writeRecord);
                  needMarker = 0;
                }
                newIndexFile.write(readRecord);
                read = indexFile.read(readRecord, 0, 12);
                continue;
              }
              if (read == 12)
                indexRecord.readFrom(readRecord, 0);
              // Stored records dated inside the given range are dropped, so the batch alone
              // represents dates between oldestGiven and newestGiven.
              if ((read == 12) && (indexRecord.sequence > feed.pubDate))
              {
                // keep stored records outside the given range, but no markers
                if (((indexRecord.sequence > newestGiven) || (indexRecord.sequence < oldestGiven)) && ((indexRecord.position != 0) || (indexRecord.length != 0)))
                  newIndexFile.write(readRecord);
                read = indexFile.read(readRecord, 0, 12);
                continue;
              }
              if ((read != 12) || (indexRecord.sequence < feed.pubDate))
              {
                if (feed.feedName.compareToIgnoreCase("MoreFeed") == 0)
                {
                  // A MoreFeed entry becomes a marker here only once the stored records are used
                  // up; otherwise ending the batch lets the first branch write the gap marker if
                  // needed.
                  if (read != 12)
                  {
                    indexRecord.set(0, 0, feed.pubDate - 1);
                    indexRecord.writeTo(writeRecord, 0);
                    newIndexFile.write(writeRecord);
                  }
                  feed = null;
                  continue;
                }
                byte[] data = encodeFeed(feed);
                if ((data != null) && (data.length > 0))
                {
                  indexRecord.set((int)dataFile.length(), data.length, feed.pubDate);
                  indexRecord.writeTo(writeRecord, 0);
                  dataFile.write(data);
                  newIndexFile.write(writeRecord);
                  next++;
                  if (next < feeds.size())
                  {
                    feed = (QzoneFeed)feeds.get(next);
                    continue;
                  }
                  feed = null;
                }
                continue;
              }
              if (indexRecord.sequence == feed.pubDate)
                needMarker = 0;
              // The stored record with the same date is not consumed here, so the first branch
              // copies it along with the rest.
              if (feed.feedName.compareToIgnoreCase("MoreFeed") == 0)
              {
                feed = null;
                continue;
              }
              byte[] data = encodeFeed(feed);
              if ((data != null) && (data.length > 0))
              {
                // On equal dates the given feed's fresh encoding replaces the stored record, and
                // both sides advance.
                indexRecord.set((int)dataFile.length(), data.length, feed.pubDate);
                indexRecord.writeTo(writeRecord, 0);
                dataFile.write(data);
                newIndexFile.write(writeRecord);
                next++;
                feed = next < feeds.size() ? (QzoneFeed)feeds.get(next) : null;
                read = indexFile.read(readRecord, 0, 12);
              }
            }
          }
          else
          {
            // The newest dates match, so nothing is written and the batch counts as already
            // stored.
            newIndexFile = null;
          }
        }
        saved = true;
      }
    }
    catch (Throwable e)
    {
      // saving failed; the result stays false
    }
    if (indexFile != null)
      closeQuietly(indexFile);
    // Only the prepend and merge branches create this index; it is closed and deleteOlderCopy is
    // called for the index kind.
    if (newIndexFile != null)
    {
      closeQuietly(newIndexFile);
      deleteOlderCopy(path, 0);
    }
    if (dataFile != null)
      closeQuietly(dataFile);
    return saved;
  }
}
