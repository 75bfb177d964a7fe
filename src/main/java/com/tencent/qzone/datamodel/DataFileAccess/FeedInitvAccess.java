/*
 * Keeps each user's recent feed list in a pair of files: an index of fixed 12-byte records, each
 * giving a position, length and sequence (the feed's pubDate), and a data file holding the encoded
 * feed bodies those records point at. saveFeeds first calls compactFiles to bound both files, then
 * places the new feeds before, after or merged among the stored ones so the index stays in
 * descending sequence order. loadFeeds walks that index from the top to page out feeds older than
 * a given time stamp. A record with position and length both zero marks a gap, and a QzoneFeed
 * whose feedName is MoreFeed stands for it in lists.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.QzoneFeed;

import com.tencent.qq.jce.wup.UniAttribute;
import com.tencent.qzone.view.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseAccess for openFileOrCreate, openFile, deleteFiles, deleteOlderCopy and
 * closeQuietly; in every call here the file kind argument is 0 for the index handle and 1 for the
 * data handle.
 */
public class FeedInitvAccess extends BaseAccess {

    /**
     * Set on the first getInstance call and returned from then on.
     */
    static FeedInitvAccess instance = null;

    /**
     * Byte size of one index record; every index read and write moves by this much, so the 3600
     * and 3000 byte caps below hold 300 and 250 records.
     */
    final int recordSize;

    /**
     * Times recordSize gives the 3600-byte index cap that compactFiles writes as a literal.
     */
    final int maxRecords;

    /**
     * Equals 1024 * 1024, the data file size above which compactFiles rewrites the data.
     */
    final int maxIndexBytes;

    /**
     * Starting size of the body buffers; loadFeeds and compactFiles swap in a larger buffer when a
     * record's length exceeds it.
     */
    final int bufferSize;

    /**
     * Equals the number of records that the 3000-byte index cap in loadFeeds holds at 12 bytes
     * each.
     */
    final int maxFeeds;

    /**
     * Matches the last path part that loadFeeds and saveFeeds build with the literal string.
     */
    final String feedInitvTag;

    /**
     * feedName of a placeholder feed standing for a gap or for more stored feeds; saveFeeds checks
     * for it before encoding, so it is never written to the data file.
     */
    final String moreFeedTag;

    public FeedInitvAccess() {
        feedInitvTag = "FeedInitv";
        moreFeedTag = "MoreFeed";
        recordSize = 12;
        maxRecords = 300;
        maxIndexBytes = 1048576;
        bufferSize = 5120;
        maxFeeds = 250;
    }

    /**
     * Turns a stored body back into a QzoneFeed through UniAttribute; returns null when nothing
     * comes back, and the cast throws if another type was stored. loadFeeds passes its whole
     * reusable buffer, which can be longer than the record.
     */
    private QzoneFeed decodeFeed(byte bytes[]) {
        UniAttribute feedAttribute = new UniAttribute();
        feedAttribute.a("utf8");
        feedAttribute.a(bytes);
        QzoneFeed feedRecord = (QzoneFeed) feedAttribute.b("feed");
        if (feedRecord != null)
            return feedRecord;
        else
            return null;
    }

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static FeedInitvAccess getInstance() {
        if (instance == null) {
            instance = new FeedInitvAccess();
        }
        return instance;
    }

    /**
     * Builds the body bytes that decodeFeed reads back under the "feed" key; a null feed gives
     * null, and callers skip any feed whose bytes are null or empty.
     */
    private byte[] encodeFeed(QzoneFeed feed) {
        byte[] tmpResult = null;
        if (feed == null) {
            tmpResult = null;
        } else {
            UniAttribute feedAttribute = new UniAttribute();
            feedAttribute.a("utf8");
            feedAttribute.a("feed", feed);
            tmpResult = feedAttribute.a();
        }
        return tmpResult;
    }

    /**
     * Run before each save: missing or empty files are deleted, the index is cut to its first 300
     * records, and a data file over 1024 * 1024 bytes has each record with a body rewritten into
     * the copies back to back. Failures are swallowed, so saveFeeds proceeds with whatever state
     * is left.
     */
    private void compactFiles(String sFileName) {
        RandomAccessFile indexFile = openFileOrCreate(sFileName, 0, false);
        RandomAccessFile dataFile = openFileOrCreate(sFileName, 1, false);
        RandomAccessFile indexFileCopy = null;
        RandomAccessFile dataFileCopy = null;
        try {
            // A pair with either file unopened or empty is unusable, so both are removed together.
            if (indexFile == null || dataFile == null) {
                deleteFiles(sFileName);
            }else if (indexFile.length() <= 0L || dataFile.length() <= 0L) { //文件没有内容
                deleteFiles(sFileName);
            }else {
                
                
                
                // Sequences descend from the top, so the cut drops the oldest records.
                if (indexFile.length() > 300L * 12L) { //设置索引文件最大的长度3600  12 * 300
                    indexFile.setLength(300L * 12L);
                }
                
                // Below this size nothing is rewritten, so bodies whose records were dropped by
                // earlier merges stay in the data file.
                if (dataFile.length() > 1024 * 1024) { //内容文件最大长度不应超过1M
                    indexFileCopy = openFile(sFileName, 0); //复制临时的文件
                    dataFileCopy = openFile(sFileName, 1); //如出现异常，指针将指向非null

                    byte[] header = new byte[recordSize]; //一个索引的长度 12
                    byte bodybuf[] = new byte[bufferSize]; //存储一个feed的缓冲大小 5120
                    FeedInitvIndex index = new FeedInitvIndex(this);
                    int read = 0;
                    int b = bufferSize; 
                    for (;;) {    //循环读取索引文件
                        if (indexFile.read(header, 0, recordSize) != recordSize) {
                            break;
                        }
                        index.readFrom(header, 0);
                        // Records without a body, including zero-length gap markers, are left out
                        // of the rewritten index.
                        if (index.length <= 0) //没有对应的内容存在
                            continue;
                        // b tracks bodybuf's size so the buffer only grows, up to the largest
                        // record seen.
                        if (index.length > b) {
                            bodybuf = new byte[index.length];
                            b = index.length;
                        }
                        dataFile.seek(index.position);
                        read = dataFile.read(bodybuf, 0, index.length); //读取索引的长度,返回实际读取到长度
                        // A short read means the record points past the data file's end; copying
                        // stops and later records are left out of the copy.
                        if (read != index.length) {
                            break;
                        }
                        // The new position is where this body lands at the copy's end, e.g. after
                        // bodies of 40 and 60 bytes the next starts at 100; the sequence is kept.
                        index.set((int) dataFileCopy.length(), read, index.sequence);  //设置index,纠正引位置
                        index.writeTo(header, 0);
                        indexFileCopy.write(header); //将索引重新写入索引文件
                        dataFileCopy.write(bodybuf, 0, read);  //将数据重新写入数据文件
                    }
                } 
            }
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            // Runs after success and swallowed failures alike; deleteOlderCopy is called for a
            // file kind only when its copy was opened.
            if (indexFile != null)
                closeQuietly(indexFile);
            if (indexFileCopy != null) {
                closeQuietly(indexFileCopy);  //先关闭再删除
                deleteOlderCopy(sFileName, 0);
            }
            if (dataFile != null)
                closeQuietly(dataFile);
            if (dataFileCopy != null) {
                closeQuietly(dataFileCopy);
                deleteOlderCopy(sFileName, 1);
            }
        }
    }

    /**
     * Returns up to nPagefeedCount feeds whose sequence is below last_time_stamp, plus a MoreFeed
     * entry when index records remain; that entry's pubDate is the last returned sequence, so
     * passing it back as last_time_stamp yields the next page. A failure returns what was gathered
     * so far.
     */
    public List loadFeeds(long sUin, int last_time_stamp, int nPagefeedCount) {
        List feedlist = new ArrayList();

        // Same per-user path as saveFeeds, so both address one pair of files.
        String sFileName = String.valueOf(sUin) + File.separator + "FeedInitv";
        RandomAccessFile indexFile = openFileOrCreate(sFileName, 0, true);
        RandomAccessFile dataFile = openFileOrCreate(sFileName, 1, true);
        try {
            if (indexFile == null || dataFile == null) {
                deleteFiles(sFileName);
            } else {
                long index_length = indexFile.length();
                long data_length = dataFile.length();
                if (index_length <= 0L || data_length <= 0L) {

                } else {


                    // Keeps only the first 250 records, the newest; this trims the index file on
                    // disk, not just the scan.
                    if (index_length > 3000L) {
                        indexFile.setLength(3000L);
                        index_length = indexFile.length();
                    }

                    byte[] header = new byte[recordSize];
                    byte[] bodyBuf = new byte[bufferSize];
                    FeedInitvIndex index = new FeedInitvIndex(this);
                    indexFile.seek(0L);
                    int result;
                    int nBuffersize = bufferSize;
                    while ((result = indexFile.read(header, 0, recordSize)) == recordSize) {
                        index.readFrom(header, 0);
                        if(index.sequence >= last_time_stamp||(index.position==0&&index.length==0))//忽略比具有起始时间大的，或者moreFeed的位置长度都是0
                        {
                            continue;
                        }
                        // Stops at the first record older than 168 hours by DateUtil.hoursSince,
                        // or whose body would end past the data file; since sequences descend,
                        // nothing after an old record can qualify. For example position 900 with
                        // length 200 against a 1000-byte data file ends the scan.
                        if (DateUtil.hoursSince(index.sequence) > 168L || index.position + index.length > data_length)
                            break;
                        if (index.length > nBuffersize) {//index 的长度大于bodyBuf的长度
                            bodyBuf = new byte[index.length];
                            nBuffersize = index.length;
                        }
                        dataFile.seek(index.position);
                        result = dataFile.read(bodyBuf, 0, index.length);
                        if (result != index.length)
                            break;
                        // Feeds that decode to null are skipped and do not count toward the page.
                        QzoneFeed feedstr = decodeFeed(bodyBuf);
                        if (feedstr != null)
                            feedlist.add(feedstr);
                        // Example: nPagefeedCount 10 with 30 eligible records returns 10 feeds and
                        // a MoreFeed entry; with exactly 10 records and none after, no entry. A
                        // count of zero or less ends the scan after the first record read.
                        if (feedlist.size() >= nPagefeedCount) {
                            if (indexFile.getFilePointer() < indexFile.length()) { //没有读完
                                QzoneFeed tmpFeed = new QzoneFeed();
                                tmpFeed.feedName = moreFeedTag;
                                tmpFeed.pubDate = index.sequence;
                                feedlist.add(tmpFeed);
                            }
                            break;
                        }
                    }

                }
            }
            // Closed here on the normal path and again in each catch below, since there is no
            // finally block.
            if (indexFile != null) {
                closeQuietly(indexFile);
            }
            if (dataFile != null) {
                closeQuietly(dataFile);
            }
        } catch (IOException e) {
            if (indexFile != null) {
                closeQuietly(indexFile);
            }
            if (dataFile != null) {
                closeQuietly(dataFile);
            }
        } catch (Exception e) {
            if (indexFile != null) {
                closeQuietly(indexFile);
            }
            if (dataFile != null) {
                closeQuietly(dataFile);
            }
        } catch (Throwable e) {
            if (indexFile != null) {
                closeQuietly(indexFile);
            }
            if (dataFile != null) {
                closeQuietly(dataFile);
            }
        }

        return feedlist;
    }

    /**
     * Stores a page of feeds, treating index 0 as newest and the last entry, possibly MoreFeed, as
     * oldest, after compacting the files. It picks one of four ways by comparing the page's first
     * and last pubDate with the stored first (largest) and last (smallest) sequences. Returns
     * false for an empty list, unopened files or any thrown error, else true.
     */
    public boolean saveFeeds(List feedlist, long sUin) {
        if (feedlist == null || feedlist.size() == 0)
            return false;
        String sFileName = String.valueOf(sUin) + File.separator + "FeedInitv";
        compactFiles(sFileName);
        RandomAccessFile indexFile = openFileOrCreate(sFileName, 0, false);
        RandomAccessFile indexFileCopy = null;
        RandomAccessFile dataFile = openFileOrCreate(sFileName, 1, false);
        

        try {

            if (indexFile == null || dataFile == null) {
                deleteFiles(sFileName);
                return false;
            }
            // Both buffers are one record long; bodyBuf here carries outgoing index records, not
            // feed bodies.
            byte[] header = new byte[recordSize];
            byte[] bodyBuf = new byte[recordSize];
            FeedInitvIndex index = new FeedInitvIndex(this);
            if (indexFile.length() == 0L || dataFile.length() == 0L) { //首次保存,只保存起数据，无对比
                indexFile.setLength(0L);
                dataFile.setLength(0L);
                for (int i = 0; i < feedlist.size(); i++) {
                    QzoneFeed feed = (QzoneFeed) feedlist.get(i);
                    if(feed.feedName.compareToIgnoreCase(moreFeedTag)==0)
                    {
                    	// The gap marker takes one less than the last list entry's pubDate; for a
                    	// MoreFeed from loadFeeds that is the last shown feed's sequence, so the
                    	// marker sorts just after it.
                    	index.set(0, 0, ((QzoneFeed)feedlist.get(feedlist.size()-1)).pubDate - 1);
                    	index.writeTo(bodyBuf, 0);
                    	indexFile.write(bodyBuf);
                    	break;
                    }
                    byte[] objByte = encodeFeed(feed);
                    if (objByte == null || objByte.length <= 0) {
                        continue;
                    }

                    // Each body goes at the data file's current end, and its record holds that
                    // offset and byte count.
                    index.set((int) dataFile.length(), objByte.length, feed.pubDate);
                    index.writeTo(bodyBuf, 0);
                    dataFile.write(objByte);
                    indexFile.write(bodyBuf);

                }
                indexFileCopy = null;
            } else { //非首次保存要进行比较等操作
                indexFile.seek(0L);
                // Moves the data pointer to the end so bodies written in the branches below are
                // appended, matching the dataFile.length() offsets put in their records.
                dataFile.seek((int) dataFile.length());
                indexFile.seek(0L);
                indexFile.read(header, 0, recordSize);
                index.readFrom(header, 0);
                int oldLargeTimeStamp = index.sequence; //原来的最大
                indexFile.seek(indexFile.length() - recordSize);
                indexFile.read(header, 0, recordSize);
                index.readFrom(header, 0);
                int oldSmallTimeStamp = index.sequence; //原来的最小
                int newLargetimeStamp = ((QzoneFeed) feedlist.get(0)).pubDate;
                int newSmallTimeStamp = ((QzoneFeed) feedlist.get(feedlist.size() - 1)).pubDate;
                indexFile.seek(0L);
                // Case one: new records go into the index copy first, then every old record
                // follows, e.g. new 120, 110 over old 100, 90 gives 120, 110, 100, 90.
                if (newSmallTimeStamp > oldLargeTimeStamp) { //传进来的数据都比老的要新，写在老的数据前面
                    indexFileCopy = openFile(sFileName, 0); //复制索引文件
                    indexFileCopy.setLength(0L);
                    int i = 0;
                    QzoneFeed feed;
                    byte[] objByte;
                    while (true) {
                        if (i >= feedlist.size())
                            break;
                        feed = (QzoneFeed) feedlist.get(i);
                        
                        if(feed.feedName.compareToIgnoreCase(moreFeedTag)==0) //MoreFeed
                        {
                        	// In this case the marker keeps the MoreFeed pubDate itself, not one
                        	// less.
                        	index.set(0, 0,feed.pubDate);
                        	index.writeTo(bodyBuf, 0);
                        	indexFileCopy.write(bodyBuf);
                        	break;
                        }
                        
                        objByte = encodeFeed(feed);

                        // A feed that fails to encode gets no index record.
                        if (objByte == null || objByte.length <= 0) {
                            i++;
                        } else {
                            index.set((int) dataFile.length(), objByte.length, feed.pubDate);
                            index.writeTo(bodyBuf, 0);
                            dataFile.write(objByte);
							indexFileCopy.write(bodyBuf);
                            i++;
						}
                    }
                    

                    indexFile.seek(0L);
                    while ((i = indexFile.read(header, 0, recordSize)) == recordSize)
                        indexFileCopy.write(header);

                } else if (newLargetimeStamp < oldSmallTimeStamp) { //传进来的数据都比老的要旧
                    indexFile.seek(indexFile.length() - (long) recordSize);
                    indexFile.read(header, 0, recordSize);
                    index.readFrom(header, 0);
                    // A trailing gap marker is cut off first so the appended records follow the
                    // last real one.
                    if (index.position == 0 && index.length == 0)
                        indexFile.setLength(indexFile.length() - (long) recordSize);
                    indexFile.seek(indexFile.length());
                    QzoneFeed feed = null;
                    byte[] objByte = null;
                    int i = 0;
                    int flag=1;
                    for (; i < feedlist.size(); i++) {
                        feed = (QzoneFeed) feedlist.get(i);
                        if(feed.feedName.compareToIgnoreCase(moreFeedTag)==0)
                        {
                        	flag=0;
                        	break;
                        }
                        objByte = encodeFeed(feed);
                        if (objByte == null || objByte.length <= 0) {

                        } else {

                            index.set((int) dataFile.length(), objByte.length, feed.pubDate);
                            index.writeTo(bodyBuf, 0);
                            dataFile.write(objByte);
                            indexFile.write(bodyBuf);
                            
                           
                            
                        }
                    }
                    // flag 0 means the list ended with MoreFeed, so a marker one below that
                    // entry's pubDate closes the index.
                    if(flag == 0)
                    {
                    index.set(0, 0, feed.pubDate - 1);
					index.writeTo(bodyBuf, 0);
					indexFile.write(bodyBuf);
                    }
                    indexFileCopy = null;

                } else if (newLargetimeStamp == oldLargeTimeStamp) {
                    indexFileCopy = null;
                } else { //处理中间重叠，或只有最老接着最新的情况
                	// Merges the stored records and the list, both descending, into the index
                	// copy. nIsMoreFeed stays 1 until a list feed matches a stored sequence; if
                	// the list runs out first, a gap marker goes ahead of the remaining old
                	// records.
                	int nIsMoreFeed=1;
                	
                	QzoneFeed feed = null;
                	indexFileCopy = openFile(sFileName, 0);
                	indexFileCopy.setLength(0L);
                	int i=0;
                	feed = (QzoneFeed)feedlist.get(i);

                	indexFile.seek(0L);
                	dataFile.seek(dataFile.length());
                	int nRead=indexFile.read(header, 0, recordSize);
                	
                	
                	 // Example: old 100, 90, 80 with new 95, 90 gives 100, 95, 90, 80; old 100, 50
                	 // with new 90, 80 gives 100, 90, 80, a marker at 79, then 50.
                	 while (nRead == recordSize || feed != null) {
                		//循环读取原始index文件和list中的feed
                		 if (nRead == recordSize && feed == null) {
                			 if(nIsMoreFeed==1)//加上MoreFeed
                			 {
                				FeedInitvIndex moreindex=new FeedInitvIndex(this);
                				moreindex.set(0,0,((QzoneFeed)feedlist.get(feedlist.size()-1)).pubDate -1);
                				moreindex.writeTo(bodyBuf, 0);
                				indexFileCopy.write(bodyBuf);
                				nIsMoreFeed=0;
                			 }
                			 indexFileCopy.write(header);
                			 nRead = indexFile.read(header, 0, recordSize);
                			 continue;
                         }
                		
                		 index.readFrom(header, 0);
                		 // Old records newer than the feed are kept only when outside the list's
                		 // range and not markers; those inside the range are superseded by the
                		 // list.
                		 if (nRead == recordSize && index.sequence > feed.pubDate) {
                			 if ((index.sequence > newLargetimeStamp || index.sequence < newSmallTimeStamp))//不在最大和最小之间,放入index文件中(位置和长度不均为零时)
                			 {
                				 if(index.position != 0 || index.length != 0)
                					 indexFileCopy.write(header);
                			 }
                			 nRead = indexFile.read(header, 0, recordSize);
                			 continue;
                		 }
                		 // Old side used up or older than the feed: the feed is written now and
                		 // the old header is not reread, so it is compared again with the next
                		 // feed.
                		 if (nRead != recordSize || index.sequence < feed.pubDate) {

                			 if(feed.feedName.compareToIgnoreCase(moreFeedTag)==0){ //过滤掉MoreFeed
                                 feed =null;
                                 continue;
                             }
                    		
                             byte[] objByte = encodeFeed(feed);
                             if (objByte == null || objByte.length <= 0) {

                             } else {
                                 index.set((int) dataFile.length(), objByte.length, feed.pubDate);
                                 index.writeTo(bodyBuf, 0);
                                 dataFile.write(objByte);      
                                 indexFileCopy.write(bodyBuf);
                                
                                 if (++i < feedlist.size())
      					            feed = (QzoneFeed)feedlist.get(i);
      					          else
      					            feed = null;
                             }
                             continue;
                         }
                         else if (index.sequence == feed.pubDate) {
                        	 if (++i < feedlist.size())
      					        feed = (QzoneFeed)feedlist.get(i);
      					      else
      					        feed = null;
                        	 indexFileCopy.write(header);
                        	 nIsMoreFeed=0;
                         }
                         nRead = indexFile.read(header, 0, recordSize);
                		 
                	 }

       			 
                
                }
            }

        } catch (Throwable e) {
            // Any error returns false; the finally block still closes the handles.
            return false;
        } finally {

            if (indexFile != null) {
                closeQuietly(indexFile);
            }
            // Only the cases that opened an index copy reach deleteOlderCopy, after the copy is
            // closed.
            if (indexFileCopy != null) {
                closeQuietly(indexFileCopy);
                deleteOlderCopy(sFileName, 0);
             
            }
            if (dataFile != null) {
                closeQuietly(dataFile);
            }

        }
        return true;

    }

}
