/*
 * Keeps each user's mood list on disk as two files: an index of 12-byte records (data position,
 * data length, sequence taken from pubDate) and a data file of serialized moods written end to
 * end. saveMoods first calls trimFiles to cap both files. It then writes a fresh pair, puts a page
 * in front of the stored list, adds it after the list, or merges it into the list. The code
 * expects the index and each page to run from highest sequence to lowest. A record with position 0
 * and length 0 marks where a page ended with more moods still to fetch.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.Mood;

import com.tencent.qq.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

// 個人心情(動態)模組中用來讀寫本地索引文件及數據文件的類別
public class MoodAccess extends BaseAccess{

	static MoodAccess instance = null;
	
	final String prefix = "Mood";
	final int headerSize = 12;	// 索引每個記錄的大小
	/**
	 * Starting size of the copy buffer in trimFiles; it grows when a record is longer.
	 */
	final int chunkSize = 5120;
	/**
	 * With 12-byte records this caps the index at 2000 * 12 = 24000 bytes.
	 */
	final int maxEntries = 2000;
	/**
	 * Data file cap in bytes, 1 MiB.
	 */
	final int maxFileSize = 1048576;
	
	public static MoodAccess getInstance(){
		if( instance == null){
			instance = new MoodAccess();
		}
		
		return instance;
	}

	/**
	 * A null mood gives null, which every caller treats like an empty result and skips.
	 */
	private byte[] serializeMood(cannon.Mood data){
		if( data == null){
			return null;
		}
		else{
			UniAttribute uni = new UniAttribute();
			uni.a("utf8");
			uni.a("mood", data);
			return uni.a();
		}
	}
	
	// 索引文件过长时截断; 数据文件过大时,将有效记录复制至另外两个文件,
	// 之后再同步自已的文件即可
	private void trimFiles( String usePath)
	{
		// 打开索引文件及数据文件
		RandomAccessFile indexFile = openFileOrCreate(usePath, 0, false);
		RandomAccessFile dataFile = openFileOrCreate(usePath, 1, false);
		RandomAccessFile index = null;
		RandomAccessFile data = null;

		try{
			if (indexFile == null || dataFile == null) {
				// 有任何一个文件错误,那么皆不要
				deleteFiles(usePath);
				return;
			} else if (indexFile.length() <= 0 || dataFile.length() <= 0) {
				// 有任何一个文件长度为0,那么皆不要
				deleteFiles(usePath);
				return;
			} else if( indexFile.length() <= (maxEntries * headerSize)
				&& dataFile.length() <= maxFileSize){
				// 文件在要求范围内,不需要处理了
				return;
			} else if( indexFile.length() > (maxEntries * headerSize) )
			{
				// Only the records past the 2000th are cut; the bytes they pointed to stay in the
				// data file until a compaction below.
				indexFile.setLength( (maxEntries * headerSize) );
			} 

			if( dataFile.length() > maxFileSize ){
				// Each live record is copied into the files from openFile, with its position
				// rewritten to where it lands there, so only bytes still referenced by the index
				// are kept.
				index = openFile(usePath, 0);
				data = openFile(usePath, 1);

				// 开始将数据进行拷贝
				byte[] indexRecord = new byte[headerSize];
				byte[] body = new byte[chunkSize];
				MoodIndex record = new MoodIndex(this);
				
				int bodySize = chunkSize;
				
				while( indexFile.read(indexRecord, 0, headerSize) == headerSize){
					record.readFrom(indexRecord, 0);
					
					// Zero-length records, including the more-moods markers, are left out of the
					// compacted copy.
					if( record.length <= 0){
						continue;
					} else {
						// For example, a 6000-byte record replaces the 5120-byte buffer, and later
						// records reuse the larger one.
						if( record.length > bodySize ){
							body = new byte[record.length];
							bodySize = record.length;
						}
						dataFile.seek(record.position);
						int readLen = dataFile.read(body, 0, record.length);
						if( readLen != record.length){
							// 读取出错,直接退出
							break;
						}
						
						// The new position is the copy's length before writing, so the first
						// copied record gets 0 and the next gets the first one's length.
						record.set( (int)data.length(), readLen, record.sequence);
						record.writeTo(indexRecord, 0);
						index.write(indexRecord);
						data.write(body, 0, readLen);
					}
				}
			}
		}catch(IOException ex){
		}catch(Exception ex){
		}finally{
			if( indexFile != null){
				closeQuietly(indexFile);
			}
			if( index != null){
				closeQuietly(index);
				deleteOlderCopy(usePath, 0);
			}
			if( dataFile != null){
				closeQuietly(dataFile);
			}
			if( data != null){
				closeQuietly(data);
				deleteOlderCopy(usePath, 1);
			}
		}
	}
	
	public boolean saveMoods( List<Mood> mdata, long userID){
		if( mdata == null || mdata.size() == 0){
			return false;
		}
		RandomAccessFile index = null;
		RandomAccessFile data = null;
		// For example, userID 12345 gives "12345/Mood" where the separator is "/".
		String usePath = String.valueOf(userID) + File.separator + prefix;
		
		trimFiles(usePath);
		
		index = openFileOrCreate(usePath, 0, false);
		data = openFileOrCreate(usePath, 1, false);
		RandomAccessFile newIndex=  null;
		boolean saved = false;
		
		try{	
			if( index == null || data == null){
				deleteFiles(usePath);
				return false;
			}
			int oldSequence = 0;
			int newSequence = 0;
			byte[] dataBody = new byte[headerSize];
			byte[] dataBody1 = new byte[headerSize];
			MoodIndex record = new MoodIndex(this);
			
			// If either file is empty the other is of no use, so both are cleared and the page is
			// written from scratch in list order.
			if( index.length() == 0 || data.length() == 0){
				index.setLength(0);
				data.setLength(0);
				
				// 将所有数据均进入数据文件,并进行索引记录
				for( int i = 0; i < mdata.size(); i++){
					Mood iMood = mdata.get(i);
					
					if( iMood.moodId.compareToIgnoreCase("MoreMood") == 0){
						// 假数据了, 找到上一个记录,在其索引中记录这个点
						record.set(0, 0, mdata.get(mdata.size()-1).pubDate-1);
						record.writeTo(dataBody, 0);
						index.write(dataBody);
						break;
					}else{
						byte[] serializedData = serializeMood( iMood);
						if( serializedData == null || serializedData.length <= 0){
							continue;
						}
						// The position is read before the write, so the record points at the bytes
						// about to be added.
						record.set( (int)data.length(), serializedData.length, iMood.pubDate);
						record.writeTo(dataBody, 0);
						data.write(serializedData);
						index.write(dataBody);
					}
				}
			}else{
				index.seek(0);
				// Data writes in every branch below go to the end of the file, so the positions
				// already in the index stay valid.
				data.seek((int)data.length());
				
				index.seek(0);
				index.read(dataBody, 0, headerSize);
				record.readFrom(dataBody, 0);
				// oldSequence comes from the first (highest) local record and newSequence from the
				// last; local records 50, 40, 30 give 50 and 30.
				oldSequence = record.sequence;
				
				index.seek(index.length() - headerSize);
				index.read(dataBody, 0, headerSize);
				record.readFrom(dataBody, 0);
				newSequence = record.sequence;
				
				boolean hasMore = false;
				boolean bigThanFirst = false;
				Mood newMood = null;
				// dataSequence is the page's first (highest) pubDate; nextSequence is its last.
				int dataSequence = mdata.get(0).pubDate;
				int nextSequence = 0;
				int moodIndex = 0;

				nextSequence = mdata.get((mdata.size() - 1)).pubDate;

				index.seek(0);

				if( oldSequence < nextSequence)
				{
					//这一页的数据序号均大于本地的最新记录,插入到最前面
					newIndex = openFile(usePath, 0);
					newIndex.setLength(0);

					for( int i = 0; i < mdata.size(); i++) {
						Mood iMood = mdata.get(i);
						
						if( iMood.moodId.compareToIgnoreCase("MoreMood") == 0){
							// 假数据了, 找到上一个记录,在其索引中记录这个点
							record.set(0, 0, mdata.get(mdata.size()-1).pubDate-1);
							record.writeTo(dataBody, 0);
							newIndex.write(dataBody);
							break;
						}else{
							byte[] serializedData = serializeMood( iMood);
							if( serializedData == null || serializedData.length <= 0){
								continue;
							}
						
							record.set( (int)data.length(), serializedData.length, iMood.pubDate);
							record.writeTo(dataBody, 0);
							data.write(serializedData);
							newIndex.write(dataBody);
						}
					}
					
					int readLen = 0;
					index.seek(0);
					while( (readLen = index.read(dataBody, 0, headerSize)) == headerSize){
						newIndex.write(dataBody);
					}
				}else if( dataSequence < newSequence){
					//这一页的数据序号小于本地的最后一条记录,追加到末尾
					index.seek(index.length() - headerSize);
					index.read(dataBody, 0, headerSize);
					record.readFrom(dataBody, 0);

					if(record.position == 0 && record.length == 0)
					{
						index.setLength(index.length() - headerSize);
					}

					index.seek(index.length());

					for( int i = 0; i < mdata.size(); i++){
						Mood iMood = mdata.get(i);
						if( iMood.moodId.compareToIgnoreCase("MoreMood") == 0){
							// 假数据了, 在索引末尾记录这个点
							newMood = iMood;
							hasMore = true;
							break;
						}else{
							byte[] serializedData = serializeMood( iMood);
							if( serializedData == null || serializedData.length <= 0){
								continue;
							}
						
							record.set( (int)data.length(), serializedData.length, iMood.pubDate);
							record.writeTo(dataBody, 0);
							data.write(serializedData);
							index.write(dataBody);
						}
					}
					
					if( hasMore){
						// 到最后了,打一个假数据
						record.set(0, 0, newMood.pubDate);
						record.writeTo(dataBody, 0);
						index.write(dataBody);
					}
				}else {
					//这一页的数据与本地记录有重叠,需要合并
					newIndex = openFile(usePath, 0);
					newIndex.setLength(0);

					bigThanFirst = true;
					moodIndex = 0;
					newMood = mdata.get(moodIndex);
					index.seek(0);
					data.seek(data.length());

					int readLen = index.read(dataBody, 0, headerSize);
					// Example: local 50, 40, 30 and page 45, 35. 50 is kept, 45 is written, 40 is
					// dropped because 40 < 45, and 35 is written. Then come a marker with sequence
					// 34 and 30, giving 50, 45, 35, (34), 30.
					while( readLen == headerSize || newMood != null){
						if( readLen == headerSize &&
							newMood == null){
							// 新数据已处理完,剩余的本地索引照搬
							if( bigThanFirst){
								// 先打一个假数据,再跳过本地的假数据
								record.set(0, 0, (mdata.get(mdata.size()-1)).pubDate-1);
								record.writeTo(dataBody1, 0);
								newIndex.write(dataBody1);
								bigThanFirst = false;
								
								do{
									record.readFrom(dataBody, 0);
									if( record.position != 0 || record.length != 0){
										break;
									}
									readLen = index.read(dataBody, 0, headerSize);
								}while( readLen == headerSize);
								
								// If only markers were left, the loop checks again and ends,
								// because both sources are used up.
								if( readLen != headerSize){
									continue;
								}
							}
							
							newIndex.write(dataBody);
							readLen = index.read(dataBody, 0, headerSize);
						}else if( readLen != headerSize &&
							newMood != null){
							if( newMood.moodId.compareToIgnoreCase( "MoreMood") == 0){
								// 下一页数据
								record.set(0, 0, mdata.get( mdata.size()-1).pubDate-1);
								record.writeTo(dataBody1, 0);
								newIndex.write(dataBody1);
								newMood = null;
							}else{
								byte[] serializedData = serializeMood( newMood);
								if( serializedData != null && serializedData.length > 0){
									record.set( (int)data.length(), serializedData.length, newMood.pubDate);
									record.writeTo(dataBody1, 0);
									data.write(serializedData);
									newIndex.write(dataBody1);
									moodIndex++;
									if( moodIndex < mdata.size()){
										newMood = mdata.get(moodIndex);
									}else{
										newMood = null;
									}
								}
							}
						} else {
							record.readFrom(dataBody, 0);
						
							if( record.sequence>newMood.pubDate ){
								// 本地记录较新,只保留比这一页更新的有效记录
								bigThanFirst = true;
								// Local records inside the page's range are not kept, since the
								// page stands for them; markers are dropped here too.
								if( record.sequence > dataSequence  && (record.position!=0 || record.length!=0) ){
									newIndex.write(dataBody);
								}
								readLen = index.read(dataBody, 0, headerSize);
							}else if( record.sequence<newMood.pubDate ){
								if( newMood.moodId.compareToIgnoreCase( "MoreMood") == 0){
									// 下一页数据
									newMood = null;
								}else{
									bigThanFirst = true;
									byte[] serializedData = serializeMood( newMood);
									if( serializedData != null && serializedData.length > 0){
										record.set( (int)data.length(), serializedData.length, newMood.pubDate);
										record.writeTo(dataBody1, 0);
										data.write(serializedData);
										newIndex.write(dataBody1);
										moodIndex++;
										if( moodIndex < mdata.size()){
											newMood = mdata.get(moodIndex);
										}else{
											newMood = null;
										}
									}
								}
							}else {
								if( newMood.moodId.compareToIgnoreCase( "MoreMood") == 0){
									// 下一页数据
									newMood = null;
								}else{
									// With equal sequences the page's copy replaces the local
									// record and both sides advance.
									bigThanFirst = false;
									byte[] serializedData = serializeMood( newMood);
									if( serializedData != null && serializedData.length > 0){
										record.set( (int)data.length(), serializedData.length, newMood.pubDate);
										record.writeTo(dataBody1, 0);
										data.write(serializedData);
										newIndex.write(dataBody1);
									}
									moodIndex++;
									if( moodIndex < mdata.size()){
										newMood = mdata.get(moodIndex);
									}else{
										newMood = null;
									}
									
									readLen = index.read(dataBody, 0, headerSize);
								}
							}
						}
					}
				}
			}
			// Reached only if no exception was thrown above; the early return for missing files
			// leaves this false.
			saved = true;
		}catch( IOException ex){
		}catch( Exception ex){
		}finally{
			if( index != null){
				closeQuietly(index);
			}
			// newIndex exists only after the prepend or merge branch, so only those runs call
			// deleteOlderCopy for the index.
			if( newIndex != null){
				closeQuietly(newIndex);
				deleteOlderCopy(usePath, 0);
			}
			if( data != null){
				closeQuietly(data);
			}
			// 任何异常都视为保存失败
			return saved;
		}
	}
}
