/*
 * Sends a POST with a caller-supplied byte body and decodes the reply as a TafUniPacket. setUri
 * and setBody configure the shared HttpPost, then doPost executes it and reports through the
 * HttpCallbackBase hooks. When netStatus is 2 the packet's "res" entry is read as a
 * ResHandshakePack and passed to notifyStruct; for 0 and 1 the reply is decoded but nothing more
 * is reported.
 */
package com.tencent.httpeng;

import PeldaVan.ResHandshakePack;

import android.os.Bundle;

import com.qq.jce.wup.TafUniPacket;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class HttpOpPost extends HttpCallbackBase
{
  private HttpPost httpPost = new HttpPost();

  public void doPost(int netStatus) {
    Bundle args = new Bundle();

    markConnected(args);

    HttpResponse httpResp = null;
    HttpClient httpClient = null;
    try {
      int httpStatus;
      httpClient = createClient();

      // Checked before sending and again once the response arrives, so a finished operation
      // reports finished instead of a result.
      if (this.op.isFinished()) {
        markFinished(args);
        notifyComplete(args);
        return;
      }

      if (this.httpPost.getURI() == null) {
        logWarning("doPost, http_post.getURI() == null !");
        markFailed(args);
        notifyComplete(args);
        return;
      }

      httpResp = httpClient.execute(this.httpPost);

      if (this.op.isFinished()) {
        markFinished(args);
        notifyComplete(args);
        return;
      }

      httpStatus = httpResp.getStatusLine().getStatusCode();
      args.putInt("status", httpStatus);

      // Any status other than 200 or 206 aborts the request and returns after logging, with only
      // the status stored in args.
      if ((httpStatus != 200) && (httpStatus != 206)) {
        this.httpPost.abort();

        logWarning("doPost, http_resp status = " + String.valueOf(httpStatus) + " ! ");
        return;
      } 

      copyHeaders(args, httpResp);

      TafUniPacket uni = new TafUniPacket();
      uni.decode(readEntity(httpResp.getEntity()));
      switch (netStatus)
      {
      case 0:
        break;
      case 1:
        break;
      case 2:
        ResHandshakePack resHandshake = null;
        // A non-zero result code leaves resHandshake null; the operation is still marked started
        // and notifyStruct receives null.
        if (uni.getTafResultCode() == 0) {
          resHandshake = (ResHandshakePack)uni.get("res");
        }
        markStarted(args);
        notifyStruct(resHandshake, args);
        break;
      }
    }
    catch (ClientProtocolException cpe)
    {
      cpe.printStackTrace();
      logWarning("doGet, ClientProtocolException : " + cpe.toString());
      markFailed(args);
      notifyComplete(args);
    }
    catch (SocketException se)
    {
      se.printStackTrace();
      logWarning("doGet, SocketException : " + se.toString());
      markFailed(args);
      notifyComplete(args);
    }
    catch (SocketTimeoutException ste)
    {
      ste.printStackTrace();
      logWarning("doGet, SocketTimeoutException : " + ste.toString());
      // A timeout is reported as receiving; every other caught failure is marked failed.
      markReceiving(args);
      notifyComplete(args);
    }
    catch (IOException ioe)
    {
      logWarning("doGet, IOException : " + ioe.toString());
      markFailed(args);
      notifyComplete(args);
    } catch (Throwable e) {
      logWarning("doGet, Throwable : " + e.toString());
      markFailed(args);
      notifyComplete(args);
    }
    finally {
      // The connection manager is shut down on every path, including the early returns above.
      if (httpClient != null) {
        httpClient.getConnectionManager().shutdown();
      }
      System.gc();
    }
  }

  public boolean setUri(String uri)
  {
    URI uri_o = null;
    try {
      uri_o = new URI(uri);
    } catch (URISyntaxException use) {
      use.printStackTrace();
      logWarning("setUri failed, " + use.toString());
      return false;
    }

    boolean bSucc = false;

    if (this.httpPost != null) {
      this.httpPost.setURI(uri_o);
      bSucc = true;
    }

    return bSucc;
  }

  /**
   * Rejects a null or empty body, returning false and keeping any entity set earlier.
   */
  public boolean setBody(byte[] body) {
    boolean bSucc = false;

    if ((body != null) && (body.length != 0) && 
      (this.httpPost != null)) {
      this.httpPost.setEntity(new ByteArrayEntity(body));
      bSucc = true;
    }

    return bSucc;
  }

  public HttpOpPost(HttpOp httpOp) {
    super(httpOp);
  }
}
