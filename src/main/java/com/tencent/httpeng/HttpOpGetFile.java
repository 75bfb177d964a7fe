/*
 * Downloads the body of an HTTP GET into a numbered file under the JVM temp directory and reports
 * progress and outcome through the hooks inherited from HttpCallbackBase. setUri sets the target
 * first; doGetFile then executes the request and, for a 200 or 206 reply, copies headers and hands
 * the entity to addHttpBody, which uses saveFile to stream it in chunks through writeToTempFile.
 * The output file and stream are shared fields: writeToTempFile opens them on the first chunk,
 * saveFile deletes the file on cancellation or a short read, and doGetFile closes and clears them
 * so the next download gets a new name.
 */
package com.tencent.httpeng;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpOpGetFile extends HttpCallbackBase
{
  /**
   * The same request object serves every call; setUri replaces its target and doGetFile aborts it
   * on a rejected status.
   */
  private HttpGet httpGet = new HttpGet();
  private String tempDirPath = System.getProperty("java.io.tmpdir") + File.separator; // 数据缓存目录.
  private String tempFilePath = null;
  /**
   * Suffix of the next temp file name, raised by one each time a file is opened, so successive
   * downloads by this object write df0.tmp, df1.tmp and so on.
   */
  private int tempIndex = 0;

  /**
   * Null until the first chunk of a download arrives; doGetFile closes and clears it again when
   * the download ends.
   */
  private FileOutputStream outputStream = null;
  private File outputFile = null;

  /**
   * Opens the temp file on the first call of a download and appends every later chunk to it. A
   * file left at that path from an earlier run is deleted first, so the append stream starts from
   * an empty file.
   */
  private void writeToTempFile(byte[] buff, int writeLen) throws IOException
  {
    if (this.outputFile == null) {
      this.tempFilePath = (this.tempDirPath + "df" + String.valueOf(this.tempIndex) + ".tmp");
      this.tempIndex += 1;

      this.outputFile = new File(this.tempFilePath);
      if (!outputFile.exists())
      {
        this.outputFile.getParentFile().mkdirs();
        this.outputFile.createNewFile();
        outputStream = new FileOutputStream(this.outputFile, true);
      } else {
        this.outputFile.delete();
        this.outputStream = new FileOutputStream(this.outputFile, true);
      }
    }

    // read returns -1 at end of stream and that value is passed straight in, so only positive
    // lengths are written, though the file is still opened in that case.
    if (writeLen > 0)
      this.outputStream.write(buff, 0, writeLen);
  }

  /**
   * Streams the entity to the temp file until the declared length has arrived, the stream ends, an
   * error occurs or the operation is finished. Returns true only when no error occurred, the
   * operation was not finished and every declared byte was read.
   */
  private boolean saveFile(Bundle args, HttpEntity httpEntity)
  {
    boolean bSucc = true;
    // Reading stops once this many bytes arrive. A length of 0 means the loop never runs, and -1,
    // when the length is unknown, means reading runs until the stream ends.
    int totalLen = (int)httpEntity.getContentLength();
    logWarning("saveFile, total_len = " + String.valueOf(totalLen));

    InputStream in = null;
    try {
      in = httpEntity.getContent();
    } catch (IllegalStateException ie) {
      ie.printStackTrace();
      logWarning("saveFile, IllegalStateException : " + ie.toString());
      bSucc = false;
    } catch (IOException ioe) {
      ioe.printStackTrace();
      logWarning("saveFile, IOException : " + ioe.toString());
      bSucc = false;
    }

    // Either catch above leaves in null, so this returns before any file is opened.
    if (in == null) {
      return false;
    }
    byte[] drawBuf = new byte[4096];
     int readCount = 0;//已经成功读取的字节的个数  
     while ((this.op.isFinished() == false) && ((totalLen < 0) || (readCount < totalLen)))
    {
      int curReadLen;
      try
      {
        // 每次最多读取 4096 字节
        if ((totalLen < 0) || (totalLen - readCount > 4096)) {
          curReadLen = in.read(drawBuf, 0, 4096);
        } else {
          // Last chunk of a known length: for a 10000-byte body the reads ask for 4096, 4096 and
          // then 10000 - 8192 = 1808 bytes, so no read goes past the declared length.
          curReadLen = in.read(drawBuf, 0, totalLen - readCount);
        }

        writeToTempFile(drawBuf, curReadLen);

        if (curReadLen > 0)
          readCount += curReadLen;//累计已经成功读取的字节的个数 
        // Reported after every read, including a -1 end-of-stream read, which leaves readCount
        // unchanged.
        notifyProgress(totalLen, readCount);
      }
      catch (ClientProtocolException cpe)
      {
        logWarning("saveFile, ClientProtocolException : " + cpe.toString());
        bSucc = false;
        break;
      }
      catch (SocketException se)
      {
        logWarning("saveFile, SocketException : " + se.toString());
        bSucc = false;
        break;
      }
      catch (SocketTimeoutException ste)
      {
        logWarning("saveFile, SocketTimeoutException : " + ste.toString());
        bSucc = false;
        break;
      }
      catch (IOException ioe) {
        logWarning("saveFile, IOException : " + ioe.toString());
        bSucc = false;
        break;
      }
      catch (Exception e) {
        logWarning("saveFile, Exception : " + e.toString());
        bSucc = false;
        break;
      }
      catch (Throwable ne) {
        logWarning("saveFile, Throwable : " + ne.toString());
        bSucc = false;
        break;
      }

      // With an unknown length, end of stream is the normal finish; with a known length it means
      // the body ended before all declared bytes arrived.
      if (curReadLen == -1) {
        if (totalLen < 0) {
          break;
        }
        logWarning("saveFile, socket error, cur_len == -1");
        bSucc = false;
        break;
      }
    }

    // A finished operation or a short body discards the partial file. With an unknown length
    // totalLen is -1, so readCount is never below it and only a finished operation leads here.
    if ((this.op.isFinished()) || (readCount < totalLen)) {
      bSucc = false;
      if (this.outputStream != null) {
        try {
          this.outputStream.close();
        } catch (IOException le) {
          logWarning("saveFile, " + le.getMessage());
        }
        // Nulled so that doGetFile does not close the same stream again.
        this.outputStream = null;
      }


      if (this.outputFile != null) {
        this.outputFile.delete();
      }

    }

    if (in != null)
      try {
        in.close();
      } catch (IOException le) {
        logWarning("saveFile, in.close() failed, " + le.toString());
      }

    // Final report with the last count, sent whether or not the save succeeded.
    notifyProgress(totalLen, readCount);

    return bSucc;
  }

  /**
   * On success stores the temp file path in args under "tfname" for the listener; on failure
   * stores null there.
   */
  private boolean addHttpBody(Bundle args, HttpResponse httpResp)
  {
    boolean bSucc = false;

    if (saveFile(args, httpResp.getEntity())) {
      args.putString("tfname", this.tempFilePath);
      bSucc = true;
    } else {
      logWarning("addHttpBody, save data file failed !");
      args.putString("tfname", null);
    }

    return bSucc;
  }

  /**
   * Runs the whole download; the finally block calls notifyComplete with args on every path,
   * including the early returns after markFinished or markFailed.
   */
  public void doGetFile()
  {
    Bundle args = new Bundle();

    markConnected(args);

    HttpResponse httpResp = null;
    HttpClient httpClient = null;
    try {
      httpClient = createClient();
      if (this.op.isFinished()) {
        markFinished(args);
        return;
      }

      if (this.httpGet.getURI() == null) {
        logWarning("doGet, http_get.getURI() == null !");
        markFailed(args);
        return;
      }

      httpResp = httpClient.execute(this.httpGet);

      if (this.op.isFinished()) {
        markFinished(args);
        return;
      }

      int httpStatus = httpResp.getStatusLine().getStatusCode();
      args.putInt("status", httpStatus);

      // Only 200 and 206 are accepted; any other status is left in args with no started mark.
      if ((httpStatus != 200) && (httpStatus != 206)) {
        this.httpGet.abort();

        logWarning("doGetFile, http_resp status = " + String.valueOf(httpStatus) + " ! ");
      } else {
        copyHeaders(args, httpResp);

        boolean bRet = addHttpBody(args, httpResp);

        if (bRet) {
          markStarted(args);
        }

      }

    }
    catch (ClientProtocolException cpe)
    {
      cpe.printStackTrace();
      logWarning("doGetFile, ClientProtocolException : " + cpe.toString());
    }
    catch (SocketException se)
    {
      se.printStackTrace();
      logWarning("doGetFile, SocketException : " + se.toString());
    }
    catch (SocketTimeoutException ste)
    {
      ste.printStackTrace();
      logWarning("doGetFile, SocketTimeoutException : " + ste.toString());
      // A timeout is reported as receiving, while the other exceptions add no state mark to args.
      markReceiving(args);
    }
    catch (IOException ioe) {
      logWarning("doGetFile, IOException : " + ioe.toString());
    } catch (Throwable e) {
      logWarning("doGetFile, Throwable : " + e.toString());
    } 
    finally {
      if (httpClient != null) {
        httpClient.getConnectionManager().shutdown();
      }
      try {
        if (this.outputStream != null) {
          this.outputStream.close();
          this.outputStream = null;
        }
        // Clearing the reference makes the next writeToTempFile pick a new name instead of reusing
        // this file.
        if (this.outputFile != null)
          this.outputFile = null;
      }
      catch (IOException le) {
        logWarning("doGetFile, " + le.getMessage());
      }
      notifyComplete(args);

      System.gc();
    }
  }

  /**
   * Returns false and keeps the previous target when the string is not a valid URI.
   */
  public boolean setUri(String uri) { URI uri_o = null;
    try {
      uri_o = new URI(uri);
    } catch (URISyntaxException use) {
      use.printStackTrace();
      logWarning("setUri failed, " + use.toString());
      return false;
    }

    boolean bSucc = false;

    if (this.httpGet != null) {
      this.httpGet.setURI(uri_o);
      bSucc = true;
    }

    return bSucc;
  }

  protected HttpOpGetFile()
  {
    super(null);
  }
}
