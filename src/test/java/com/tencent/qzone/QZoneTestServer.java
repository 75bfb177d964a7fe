package com.tencent.qzone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import local.qzoneserver.QZoneServer;

import org.junit.rules.ExternalResource;

/**
 * The local QZone server of the QZone tests: started on its data file before each test, with the
 * app pointed at it (qzone.server.url, qzone.upload.url), and stopped after it.
 */
public class QZoneTestServer extends ExternalResource {
  public QZoneServer server;
  private final String moreData;

  public QZoneTestServer() {
    this("");
  }

  /** A server whose data file has these records added at its end. */
  public QZoneTestServer(String moreData) {
    this.moreData = moreData;
  }

  @Override
  protected void before() throws IOException {
    start(moreData);
  }

  /** Starts a new server (stopping the one before) on the data file with these records added. */
  public void start(String records) throws IOException {
    if (server != null) server.stop();
    File data = File.createTempFile("qzone-data", ".txt");
    data.deleteOnExit();
    Files.write(data.toPath(), (new String(Files.readAllBytes(new File("stubs/local/qzoneserver/qzone-data.txt").toPath()), "UTF-8")
        + records).getBytes("UTF-8"));
    server = new QZoneServer(0, data);
    server.start();
    System.setProperty("qzone.server.url", server.getUrl());
    System.setProperty("qzone.upload.url", server.getUploadUrl());
  }

  @Override
  protected void after() {
    System.clearProperty("qzone.server.url");
    System.clearProperty("qzone.upload.url");
    server.stop();
  }
}
