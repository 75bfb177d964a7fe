package com.tencent.qq.jce.wup;

import static org.junit.Assert.assertEquals;

import cannon.Photo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A reply packet as the qzone data models read it: values come back typed, without a hint. */
public class UniPacketTest {

  @Test
  public void replyValuesComeBackTyped() {
    List<Photo> photos = new ArrayList<Photo>();
    for (int i = 1; i <= 2; i++) {
      Photo photo = new Photo();
      photo.uin = 10001L;
      photo.photoId = "p" + i;
      photo.pubDate = 1300000000 + i;
      photos.add(photo);
    }
    UniAttribute body = new UniAttribute();
    body.a("utf8");
    body.a("ret", 0);
    body.a("photolist", photos);
    UniPacket sent = new UniPacket();
    sent.a("utf8");
    sent.c("PhotoServer");
    sent.d("getPhotoList");
    sent.a("iRet", 0);
    sent.a("cannon", body.a());

    UniPacket packet = new UniPacket();
    packet.a("utf8");
    packet.a(sent.a());
    UniAttribute attr = new UniAttribute();
    attr.a("utf8");
    attr.a((byte[]) packet.b("cannon"));

    assertEquals(0, ((Integer) packet.b("iRet")).intValue());
    assertEquals(0, ((Integer) attr.b("ret")).intValue());
    assertEquals(photos, (List) attr.b("photolist"));
  }
}
