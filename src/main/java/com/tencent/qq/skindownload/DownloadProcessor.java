/*
 * Worker thread that fetches the skin list XML over HTTP and saves it as skinconfig.xml in the app
 * files directory. It then parses that file with SkinHandler, puts the parsed items in
 * ThemeSettingActivity.skinList, and reports the outcome through the DownloadHandler. When
 * useLocalConfig is set, run first tries the saved file and stops if it parses; only a failed
 * local parse falls through to the download. The response stream passes from run to
 * saveResponseToFile through the inputStream field, so saving must follow the request on the same
 * thread. A Thread runs once, and run drops handler and context when it ends.
 */
package com.tencent.qq.skindownload;

import android.content.Context;

import com.tencent.qq.ThemeSettingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DownloadProcessor extends Thread {

    /**
     * Holds the GET only while run is executing it; the inner finally in run sets it back to null.
     */
    private HttpGet request = null;
    private DownloadHandler handler;
    private String url;
    private Context context;
    private InputStream inputStream;
    /**
     * Boxed flag, unboxed by the if at the start of run.
     */
    private Boolean useLocalConfig = false;

    private String headerName;
    
    private String headerValue;

    /**
     * header_name and header_value become a single request header. A null handler is allowed; then
     * no outcome is reported.
     */
    public DownloadProcessor(String url,String header_name,String header_value, DownloadHandler handler, Context context, boolean useLocalConfig) {
        this.handler = handler;
        this.url = url;
        this.headerName = header_name;
        this.headerValue = header_value;
        this.context = context;
        this.useLocalConfig = useLocalConfig;
    }

    /**
     * Only the http scheme is registered, on port 80. SingleClientConnManager manages one
     * connection, which run shuts down after its one request.
     */
    private HttpClient createHttpClient() {

        BasicHttpParams params = new BasicHttpParams();
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        final SingleClientConnManager singleClientConnManager = new SingleClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(singleClientConnManager, params);
    }

    /**
     * Static, so it is shared by every instance; run sets it to true as soon as it takes the
     * network path.
     */
    public static Boolean downloading = false;

    /**
     * Copies inputStream in 2048-byte chunks over any earlier skinconfig.xml. Any exception
     * returns false, including a null stream, since read on null throws NullPointerException. A
     * failure while closing in finally also yields false, even after a full copy.
     */
    private Boolean saveResponseToFile() {
        File file = new File(context.getFilesDir(), "skinconfig.xml");
        OutputStream oStream = null;
        try {
            oStream = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            int rCount;
            long totalc = 0;
            // read returns -1 only at end of stream, so a zero-byte read just loops again.
            while ((rCount = inputStream.read(buf)) >= 0) {
                totalc += rCount;
                oStream.write(buf, 0, rCount);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (oStream != null)
                    oStream.close();
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Also replaces this.context with the argument. It returns false when skinconfig.xml is
     * missing or on any exception, and skinList is then left as it was. On success skinList is
     * replaced, with an empty list if the file has no item elements.
     */
    public Boolean parseSkinConfig(Context context) {
        try {
            this.context = context;
            SAXParserFactory sf = SAXParserFactory.newInstance();
            // SkinHandler matches on localName, which only a namespace-aware parser reports
            sf.setNamespaceAware(true);
            SAXParser parser = sf.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // the config arrives over plain HTTP, so external entities are not resolved
            try {
                // Readers that do not know a feature throw a SAXException subclass; it is caught
                // so parsing still goes ahead.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            SkinHandler skinHandler = new SkinHandler();
            skinHandler.setContext(this.context);
            reader.setContentHandler(skinHandler);
            File file = new File(context.getFilesDir(), "skinconfig.xml");
            if (!file.exists())
                return false;
            FileInputStream is = new FileInputStream(file);
            try {
                reader.parse(new InputSource(is));
            } finally {
                is.close();
            }
            // getItemSet is non-null here because parse calls startDocument, which creates the
            // set.
            ThemeSettingActivity.skinList = skinHandler.getItemSet().getItems();
            return true;
        } catch (IOException ie) {
            return false;
        } catch (SAXException se) {
            return false;
        } catch (ParserConfigurationException pe) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            if (useLocalConfig) {
                //显示本地皮肤列表
                Boolean isLocalConfigError  = !parseSkinConfig(context);
                // A failed local parse sends no failure message; the outcome comes later from the
                // download path.
                if (handler != null && !isLocalConfigError) {
                    handler.notifySuccess();
                }
                // fall back to downloading only when the local config could not be read
                if(!isLocalConfigError){
                    return;
                }
            }
            downloading=true;
            HttpClient httpClient = createHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpContext httpContext = new BasicHttpContext();
            request = httpGet;
            request.addHeader(headerName, headerValue);
            try {
                HttpResponse httpResponse = httpClient.execute(request, httpContext);
                StatusLine httpStatusLine = httpResponse.getStatusLine();

                // Any other status, for example 404, becomes an exception whose text includes the
                // status line, and it is reported as a failure.
                if (httpStatusLine.getStatusCode() != 200) {
                    throw new Exception("HTTP GET failed: " + httpStatusLine);
                }

                HttpUriRequest currentReq = (HttpUriRequest) httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);

                HttpEntity respEntity = httpResponse.getEntity();
                // With no entity, inputStream stays null on this instance, so saveResponseToFile
                // returns false and the save error is thrown.
                if (respEntity != null) {
                    inputStream = respEntity.getContent();
                }

                if (!saveResponseToFile()) {
                    throw new Exception("文件下载保存错误!");
                }
                // Parses the file just written, so the new list is read from disk rather than from
                // the network stream.
                if (!parseSkinConfig(context)) {
                    throw new Exception("xml文件解析错误!");
                }

                if (handler != null) {
                    handler.notifySuccess();
                }
            } catch (Exception httpx) {
                if (handler != null) {
                    handler.notifyFailure(httpx.toString());
                }
            } finally {
                request = null;
                // Inside finally, so the connection is released on failures as well as on success.
                httpClient.getConnectionManager().shutdown();
            }
        } finally {
            // The outer finally also runs after the early return on the local path.
            handler = null;
            context = null;
        }
    }
}
