/*
 * Supplies fake album data for tests through the AlbumDataProvider interface. Only getAlbumList
 * produces content, and each other method returns null or false.
 */
package com.tencent.qzone.uttest;

import cannon.Album;
import cannon.Photo;

import com.tencent.qzone.view.model.AlbumDataProvider;

import java.util.ArrayList;

public class TestAlbumData implements AlbumDataProvider {
   ArrayList<Album> abmlist = new ArrayList<>();

   public ArrayList<Album> getAlbumList(int uin) {
      // Each call appends 20 more titled albums to the same field list, so a second call returns
      // 40.
      for(int i = 0; i < 20; ++i) {
         Album album = new Album();
         album.setTitle(uin + "\'s ablum : " + i);
         this.abmlist.add(album);
      }

      return this.abmlist;
   }

   public Photo getPhoto(String photoId) {
      return null;
   }

   public ArrayList<Photo> getPhotoList(int uin, String albumId) {
      return null;
   }

   public boolean isPhotoListNeedUpdate(String albumId) {
      return false;
   }

   public boolean updateMore(int uin, String albumId) {
      return false;
   }
}
