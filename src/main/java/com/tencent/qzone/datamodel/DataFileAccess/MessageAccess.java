/*
 * Stores one account's guest messages on disk as a pair of files under a directory named from the
 * uin. The data file holds encoded message records, and the index file holds 12-byte entries, each
 * giving a record's position, length and sequence (the message pubdate). saveMessages first calls
 * repairFiles, which caps and compacts the files. It then merges a batch into the index by
 * pubdate, appending the encoded bytes to the data file. An index entry with position and length
 * both zero is a marker ending a run of messages; both methods open and close their own file
 * handles.
 */
package com.tencent.qzone.datamodel.DataFileAccess;

import cannon.GuestMessage;

import com.tencent.qq.jce.wup.UniAttribute;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class MessageAccess extends BaseAccess {
   /**
    * Same name as the literal used to build the directory path in saveMessages.
    */
   final String dirName = "MessageDataAccess";
   /**
    * Bytes per index entry; every entry read and write in this class uses 12 as a literal.
    */
   final int recordSize = 12;
   static MessageAccess instance = null;
   /**
    * Same size as the initial record buffer repairFiles uses while compacting.
    */
   final int bufferSize = 5120;
   /**
    * With 12-byte entries this gives the 24000-byte index cap applied in repairFiles.
    */
   final int maxRecords = 2000;
   /**
    * The data-file length above which repairFiles compacts.
    */
   final int maxFileSize = 1048576;

   /**
    * Returns the same instance on every call after the first; the public constructor still allows
    * separate instances.
    */
   public static MessageAccess getInstance() {
      if(instance == null) {
         instance = new MessageAccess();
      }

      return instance;
   }

   public MessageAccess() {
   }

   /**
    * The merge assumes both the stored index and the list run from highest to lowest pubdate. A
    * message with id -1 ends the list and becomes a marker entry. Returns false on a null or empty
    * list, on missing files, or on any exception.
    */
   public boolean saveMessages(List messages, long uin) {
      if(messages == null || messages.size() == 0) {
         return false;
      }

      String path = String.valueOf(uin) + File.separator + "MessageDataAccess";
      // repairFiles closes all of its handles before returning, so its truncation and compaction
      // are on disk before the handles below are opened.
      this.repairFiles(path);
      RandomAccessFile indexFile = this.openFileOrCreate(path, 0, false);
      RandomAccessFile newIndexFile = null;
      RandomAccessFile dataFile = this.openFileOrCreate(path, 1, false);
      boolean saved = false;

      try {
         // If either file could not be opened, both are deleted and saved stays false.
         if(indexFile == null || dataFile == null) {
            this.deleteFiles(path);
         } else {
            byte[] readBuffer = new byte[12];
            byte[] writeBuffer = new byte[12];
            MessageIndex index = new MessageIndex(this);
            if(indexFile.length() != 0L && dataFile.length() != 0L) {
               indexFile.seek(0L);
               // Data is only ever appended, so positions in existing index entries stay valid;
               // each new entry takes the current data length as its position.
               dataFile.seek((long)((int)dataFile.length()));
               indexFile.seek(0L);
               indexFile.read(readBuffer, 0, 12);
               index.readFrom(readBuffer, 0);
               int firstStored = index.sequence;
               indexFile.seek(indexFile.length() - 12L);
               indexFile.read(readBuffer, 0, 12);
               index.readFrom(readBuffer, 0);
               int lastStored = index.sequence;
               int firstNew = ((GuestMessage)messages.get(0)).pubdate;
               int lastNew = ((GuestMessage)messages.get(messages.size() - 1)).pubdate;
               indexFile.seek(0L);
               // With stored sequences 300 down to 200, a batch 450..350 takes this branch, a
               // batch 150..100 the next one, and a batch 320..250 the merge.
               if(lastNew > firstStored) {
                  // the new messages all come before the stored ones: write them to a fresh index, then copy the old entries after them
                  newIndexFile = this.openFile(path, 0);
                  newIndexFile.setLength(0L);

                  for(int i = 0; i < messages.size(); ++i) {
                     GuestMessage message = (GuestMessage)messages.get(i);
                     if(message.msgid == -1) {
                        // The marker's sequence comes from the last list element, not from the id
                        // -1 message. With a last pubdate of 110, the marker is 109.
                        index.set(0, 0, ((GuestMessage)messages.get(messages.size() - 1)).pubdate - 1);
                        index.writeTo(writeBuffer, 0);
                        newIndexFile.write(writeBuffer);
                        break;
                     }

                     byte[] encoded = this.encodeMessage(message);
                     if(encoded != null && encoded.length > 0) {
                        index.set((int)dataFile.length(), encoded.length, message.pubdate);
                        index.writeTo(writeBuffer, 0);
                        dataFile.write(encoded);
                        newIndexFile.write(writeBuffer);
                     }
                  }

                  // Old entries, old markers included, are copied unchanged after the new ones,
                  // and their positions still point into the same data file.
                  indexFile.seek(0L);

                  for(int read = indexFile.read(readBuffer, 0, 12); read == 12; read = indexFile.read(readBuffer, 0, 12)) {
                     newIndexFile.write(readBuffer);
                  }
               } else if(firstNew < lastStored) {
                  // the new messages all come after the stored ones: append them in place
                  indexFile.seek(indexFile.length() - 12L);
                  indexFile.read(readBuffer, 0, 12);
                  index.readFrom(readBuffer, 0);
                  // A trailing marker would otherwise sit between the stored run and the appended
                  // messages, so it is removed before appending.
                  if(index.position == 0 && index.length == 0) {
                     indexFile.setLength(indexFile.length() - 12L);
                  }

                  indexFile.seek(indexFile.length());
                  // Despite its name, this becomes false once the id -1 message is seen, and
                  // message then still refers to that message.
                  boolean noEndMarker = true;
                  GuestMessage message = null;

                  for(int i = 0; i < messages.size(); ++i) {
                     message = (GuestMessage)messages.get(i);
                     if(message.msgid == -1) {
                        noEndMarker = false;
                        break;
                     }

                     byte[] encoded = this.encodeMessage(message);
                     if(encoded != null && encoded.length > 0) {
                        index.set((int)dataFile.length(), encoded.length, message.pubdate);
                        index.writeTo(writeBuffer, 0);
                        dataFile.write(encoded);
                        indexFile.write(writeBuffer);
                     }
                  }

                  if(!noEndMarker) {
                     // Here the marker is built from the id -1 message's own pubdate, not from the
                     // list's last element.
                     index.set(0, 0, message.pubdate - 1);
                     index.writeTo(writeBuffer, 0);
                     indexFile.write(writeBuffer);
                  }
               } else {
                  // overlapping ranges: merge the old entries and the new messages into a fresh index
                  boolean markerPending = true;
                  newIndexFile = this.openFile(path, 0);
                  newIndexFile.setLength(0L);
                  int next = 0;
                  GuestMessage message = (GuestMessage)messages.get(next);
                  indexFile.seek(0L);
                  dataFile.seek(dataFile.length());
                  int read = indexFile.read(readBuffer, 0, 12);

                  // Each pass consumes at most one old entry or one message, and the loop ends
                  // when both are used up.
                  while(read == 12 || message != null) {
                     // Messages used up: the marker is written once, old markers directly after it
                     // are skipped, and the remaining old entries are copied unchanged.
                     if(read == 12 && message == null) {
                        if(markerPending) {
                           MessageIndex marker = new MessageIndex(this);
                           marker.set(0, 0, ((GuestMessage)messages.get(messages.size() - 1)).pubdate - 1);
                           marker.writeTo(writeBuffer, 0);
                           newIndexFile.write(writeBuffer);
                           markerPending = false;

                           // skip old empty marker entries
                           do {
                              index.readFrom(readBuffer, 0);
                              if(index.position != 0 || index.length != 0) {
                                 break;
                              }

                              read = indexFile.read(readBuffer, 0, 12);
                           } while(read == 12);

                           if(read != 12) {
                              continue;
                           }
                        }

                        newIndexFile.write(readBuffer);
                        read = indexFile.read(readBuffer, 0, 12);
                        continue;
                     }

                     // Old entries used up: the remaining messages are older than every stored
                     // entry and are appended; an id -1 message writes the marker and ends the
                     // batch.
                     if(read != 12 && message != null) {
                        if(message.msgid == -1) {
                           MessageIndex marker = new MessageIndex(this);
                           marker.set(0, 0, ((GuestMessage)messages.get(messages.size() - 1)).pubdate - 1);
                           marker.writeTo(writeBuffer, 0);
                           newIndexFile.write(writeBuffer);
                           message = null;
                           continue;
                        }

                        byte[] encoded = this.encodeMessage(message);
                        if(encoded != null && encoded.length > 0) {
                           index.set((int)dataFile.length(), encoded.length, message.pubdate);
                           index.writeTo(writeBuffer, 0);
                           dataFile.write(encoded);
                           newIndexFile.write(writeBuffer);
                           ++next;
                           if(next < messages.size()) {
                              message = (GuestMessage)messages.get(next);
                              continue;
                           }

                           message = null;
                        }
                        continue;
                     }

                     index.readFrom(readBuffer, 0);
                     // The old entry is newer than the current message. It is kept only if it lies
                     // above the batch (sequence above firstNew) and is not a marker; otherwise
                     // the batch is taken to cover it and it is dropped. With firstNew 500 and the
                     // current message at 480, an entry at 520 is kept and one at 490 is dropped.
                     if(index.sequence > message.pubdate) {
                        markerPending = true;
                        if(index.sequence > firstNew && (index.position != 0 || index.length != 0)) {
                           newIndexFile.write(readBuffer);
                        }

                        read = indexFile.read(readBuffer, 0, 12);
                        continue;
                     }

                     // The current message is newer, so it is written ahead of the old entry,
                     // which is compared again on the next pass. An id -1 message here ends the
                     // batch without writing a marker itself; the messages-used-up case writes one
                     // if still pending.
                     if(index.sequence < message.pubdate) {
                        if(message.msgid == -1) {
                           message = null;
                           continue;
                        }

                        markerPending = true;
                        byte[] encoded = this.encodeMessage(message);
                        if(encoded != null && encoded.length > 0) {
                           index.set((int)dataFile.length(), encoded.length, message.pubdate);
                           index.writeTo(writeBuffer, 0);
                           dataFile.write(encoded);
                           newIndexFile.write(writeBuffer);
                           ++next;
                           if(next < messages.size()) {
                              message = (GuestMessage)messages.get(next);
                              continue;
                           }

                           message = null;
                        }
                        continue;
                     }

                     // Equal sequences: the new record replaces the old entry and both sides
                     // advance. The old record's bytes stay in the data file unreferenced until a
                     // compaction in repairFiles leaves them out.
                     if(message.msgid == -1) {
                        message = null;
                        continue;
                     }

                     markerPending = false;
                     byte[] encoded = this.encodeMessage(message);
                     if(encoded != null && encoded.length > 0) {
                        index.set((int)dataFile.length(), encoded.length, message.pubdate);
                        index.writeTo(writeBuffer, 0);
                        dataFile.write(encoded);
                        newIndexFile.write(writeBuffer);
                     }

                     ++next;
                     if(next < messages.size()) {
                        message = (GuestMessage)messages.get(next);
                     } else {
                        message = null;
                     }

                     read = indexFile.read(readBuffer, 0, 12);
                  }
               }
            } else {
               // Both files are truncated, so data positions start at zero and no unindexed bytes
               // remain.
               indexFile.setLength(0L);
               dataFile.setLength(0L);

               for(int i = 0; i < messages.size(); ++i) {
                  GuestMessage message = (GuestMessage)messages.get(i);
                  if(message.msgid == -1) {
                     index.set(0, 0, ((GuestMessage)messages.get(messages.size() - 1)).pubdate - 1);
                     index.writeTo(writeBuffer, 0);
                     indexFile.write(writeBuffer);
                     break;
                  }

                  byte[] encoded = this.encodeMessage(message);
                  if(encoded != null && encoded.length > 0) {
                     index.set((int)dataFile.length(), encoded.length, message.pubdate);
                     index.writeTo(writeBuffer, 0);
                     dataFile.write(encoded);
                     indexFile.write(writeBuffer);
                  }
               }
            }

            // Reached only when every write above completed; any throwable skips it.
            saved = true;
         }
      } catch (Throwable e) {
         // any failure is reported through the return value
      }

      // Handles are closed here rather than in a finally block; because the catch covers
      // Throwable, these lines still run after a failure.
      if(indexFile != null) {
         this.closeQuietly(indexFile);
      }

      if(newIndexFile != null) {
         this.closeQuietly(newIndexFile);
         // Runs only when a rewritten index was opened, that is, in the prepend and merge
         // branches.
         this.deleteOlderCopy(path, 0);
      }

      if(dataFile != null) {
         this.closeQuietly(dataFile);
      }

      return saved;
   }

   /**
    * Deletes both files if either cannot be opened or is empty. Otherwise it keeps the first 2000
    * index entries, and when the data file is over 1048576 bytes, it rewrites both files with only
    * the records those entries point to.
    */
   private void repairFiles(String path) {
      RandomAccessFile indexFile = this.openFileOrCreate(path, 0, false);
      RandomAccessFile dataFile = this.openFileOrCreate(path, 1, false);
      RandomAccessFile newDataFile = null;
      RandomAccessFile newIndexFile = null;

      try {
         if(indexFile == null || dataFile == null) {
            this.deleteFiles(path);
         } else if(indexFile.length() <= 0L || dataFile.length() <= 0L) {
            this.deleteFiles(path);
         } else {
            // keep at most 2000 index entries
            if(indexFile.length() > 24000L) {
               // Entries run newest first, so cutting the tail drops the oldest ones.
               indexFile.setLength(24000L);
            }

            // rewrite an oversized data file with only the records the index still refers to
            if(dataFile.length() > 1048576L) {
               newIndexFile = this.openFile(path, 0);
               newDataFile = this.openFile(path, 1);
               byte[] entry = new byte[12];
               byte[] record = new byte[5120];
               MessageIndex index = new MessageIndex(this);
               int capacity = 5120;

               while(indexFile.read(entry, 0, 12) == 12) {
                  index.readFrom(entry, 0);
                  // Only entries with data are copied, so markers are left out of the rewritten
                  // index.
                  if(index.length > 0) {
                     // The buffer grows to the longest record seen; a 6000-byte record, for
                     // example, replaces the 5120-byte buffer.
                     if(index.length > capacity) {
                        record = new byte[index.length];
                        capacity = index.length;
                     }

                     dataFile.seek(index.position);
                     int read = dataFile.read(record, 0, index.length);
                     // A short read means the entry points past the end of the data, so copying
                     // stops and the rest of the index is left out of the new files.
                     if(read != index.length) {
                        break;
                     }

                     // The entry keeps its sequence but takes the record's offset in the new data
                     // file, which is that file's length before the record is written.
                     index.set((int)newDataFile.length(), read, index.sequence);
                     index.writeTo(entry, 0);
                     newIndexFile.write(entry);
                     newDataFile.write(record, 0, read);
                  }
               }
            }
         }
      } catch (IOException e) {
         // errors are ignored; the files are closed below
      } catch (Exception e) {
         // errors are ignored; the files are closed below
      } finally {
         if(indexFile != null) {
            this.closeQuietly(indexFile);
         }

         if(newIndexFile != null) {
            this.closeQuietly(newIndexFile);
            // deleteOlderCopy is called for each rewritten file only after its handle is closed.
            this.deleteOlderCopy(path, 0);
         }

         if(dataFile != null) {
            this.closeQuietly(dataFile);
         }

         if(newDataFile != null) {
            this.closeQuietly(newDataFile);
            this.deleteOlderCopy(path, 1);
         }
      }
   }

   /**
    * The message is passed to the attribute under the name "message" after a call with "utf8". The
    * byte array from the final call is the stored record, and callers skip a message whose result
    * is null or empty.
    */
   private byte[] encodeMessage(GuestMessage message) {
      UniAttribute attribute = new UniAttribute();
      attribute.a("utf8");
      attribute.a("message", message);
      return attribute.a();
   }
}
