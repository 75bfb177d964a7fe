/*
 * Uploads one photo as an HTTP multipart POST on a background thread and reports the result to a
 * handler. Callers set filePath or photoUri, the name, description, tag and optional taotao text,
 * then call startUpload. The thread picks uploadFile or uploadUri; both write the same form fields
 * and differ only in the picture part and a Q-UA header. A reply containing result=0 sends 1001,
 * any other reply sends 602, and a failure sends 602 unless the upload was aborted.
 */
package com.tencent.qzone.command;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.tencent.gqq2010.DefaultSetting;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.network.http.Http;
import com.tencent.qzone.util.PhotoUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 上传照片的命令
 */
public class QZonePhotoUploadCMD extends QZoneBaseCMD {

    /**
     * The current uin is appended after sid= on every upload. The system property
     * qzone.upload.url replaces the default.
     */
    private final String uploadUrl = System.getProperty("qzone.upload.url", "http://photo-upload.example:8080/upload.jsp?sid=");
    /**
     * Volatile, so other threads see the connection the upload thread opened. The finally block
     * copies it to a local once before disconnecting.
     */
    volatile HttpURLConnection connection;
    /**
     * Reset to false at the start of each upload. While it is true, the upload returns before
     * finishing the multipart body, skips reading the reply and suppresses the 602 failure
     * message.
     */
    volatile boolean aborted = false;
    
    String fileName = "";
    String fileDesc = "";
    String fileTag = "";
    String filePath;
    Uri photoUri;
    /**
     * These boxed flags are unboxed only in the taotao branch: useQmPrefix prepends "qm" to the
     * taotao value, and tweet selects the "true" or "false" tweet field.
     */
    Boolean useQmPrefix = false;
    Boolean tweet =false;
    
    Context context;
    
    public final String jpgSuffix = ".jpg";

    
    /**照片上传命令 */
    public QZonePhotoUploadCMD(Handler h, Context ctx,boolean usePrefix,boolean isTweet){
        context=ctx;
        useQmPrefix=usePrefix;
        tweet=isTweet;
        // The handler receives the 1001 and 602 result messages sent from the upload thread.
        setHandler(h);
        
    }
    //taotao参数，非空时随照片一起上传
    private String taotao="";
    
    /**
     * Reads the whole reply byte by byte until end of stream and decodes it with the platform
     * default charset. When aborted, it returns null without reading.
     */
    private String readResponse(InputStream inputStream, ByteArrayOutputStream outputStream) throws IOException{
    	if(!aborted){
	        inputStream = connection.getInputStream();
	        try {
	        outputStream = new ByteArrayOutputStream();
	
	        int ret = 0;
	        while ((ret = inputStream.read()) != -1) {
	        	outputStream.write(ret);
	        }
	        byte[] bytes = outputStream.toByteArray();
	        String rspTxt = new String(bytes);
	        
	        // 判断返回的字串中是否有“result=0”
	        if(rspTxt.contains("result=0")) {
	            // The 1001 message and the posted-mood flag are set only when a handler exists;
	            // the raw reply text is returned either way.
	            if(handler != null){
	            	handler.sendEmptyMessage(1001);
	            	QZoneFeedData.getInstance().setMoodPosted(true);
	            }
	            return rspTxt;
	        } else {
	            if(handler != null){
	            	
	            	handler.sendEmptyMessage(602);
	            }
	            return rspTxt;
	        }
	        } finally {
	            try {
	                inputStream.close();
	            } catch (IOException e) {
	            }
	        }
    	}
    	return null;
    }

	/**
	 * Returns the server's reply text, or null when the upload is aborted or any step throws.
	 */
	public String uploadUri(Uri uri, String curFile, String desc, String tag) {	
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        OutputStream out = null;
        try {
            aborted = false;
            URL url = new URL(uploadUrl+QZoneCheckData.getInstance().getUin());
            final InetSocketAddress proxy = Http.getProxyAddress();
            // With no proxy address the connection opens directly; otherwise it goes through that
            // address as an HTTP proxy.
            if (proxy == null) {
                connection = (HttpURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection(new Proxy(
                        Proxy.Type.HTTP, proxy));
            }

            // Connecting may take up to 30 s and each read up to 60 s. A timeout throws into the
            // catch, which sends 602 unless the upload was aborted.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);

            // The same fixed boundary goes into both the Content-Type header and PhotoUpload, so
            // the header matches the separators the writer produces.
            final String boundary = "----------7d4a6d158c9";
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            out = connection.getOutputStream();
            PhotoUpload multipart = new PhotoUpload(out, boundary);
           
            //taotao非空时设置 albumtype=7 并附带 taotao、tweet、ttype 字段
            if(taotao.length()>0){
            	// For example, curFile "IMG_01" with taotao "hi" and useQmPrefix set sends
            	// filename "IMG_01.jpg" and taotao "qmhi".
            	multipart.addFormField("albumtype","7");
            	multipart.addFormField("filename", curFile + jpgSuffix);
            	multipart.addFormField("filedesc", desc);
            	multipart.addFormField("filetag", tag);            	
            	if(useQmPrefix){
            		multipart.addFormField("taotao", "qm"+taotao);
            	}else{
            		multipart.addFormField("taotao", taotao);
            	}
            	
            	if(tweet){
            		multipart.addFormField("tweet", "true");
            	}else{
            		multipart.addFormField("tweet", "false");
            	}
            	
            	multipart.addFormField("ttype", "8");
            }else{
            	// Without taotao, only album type 2 and the file name, description and tag fields
            	// come before the picture part.
            	multipart.addFormField("albumtype", "2");
                multipart.addFormField("filename", curFile + jpgSuffix);
                multipart.addFormField("filedesc", desc);
                multipart.addFormField("filetag", tag);
            }
            multipart.addUriPart("picFile", uri, context);
            // This check runs after the picture part is written, so an abort set during the write
            // skips finish and the reply.
            if(aborted)
            	return null;
            multipart.finish();
            return readResponse(inputStream, outputStream);
        } catch (Exception e) {
            // An abort suppresses the failure message; otherwise any exception sends 602 and the
            // method returns null.
            if(!aborted)
            	handler.sendEmptyMessage(602);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            // The output stream is closed and the connection disconnected on every exit path,
            // including the early return on abort.
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
	}
    
    /**
     * Sends the same request as uploadUri, but adds a Q-UA header and reads the picture from the
     * file at path. Returns the reply text, or null on abort or failure.
     */
    public String uploadFile(String path,String curFile,String desc,String tag){
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        OutputStream out = null;
        try {
            aborted = false;
            URL url = new URL(uploadUrl+QZoneCheckData.getInstance().getUin());
            final InetSocketAddress proxy = Http.getProxyAddress();
            if (proxy == null) {
                connection = (HttpURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection(new Proxy(
                        Proxy.Type.HTTP, proxy));
            }
            
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            
            connection.setRequestProperty("Q-UA",DefaultSetting.getUserAgent());
            
            final String boundary = "----------7d4a6d158c9";
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            
            out = connection.getOutputStream();
            PhotoUpload multipart = new PhotoUpload(out, boundary);


            //taotao非空时设置 albumtype=7 并附带 taotao、tweet、ttype 字段
            if(taotao.length()>0){
                multipart.addFormField("albumtype","7");
                multipart.addFormField("filename", curFile + jpgSuffix);
                multipart.addFormField("filedesc", desc);
                multipart.addFormField("filetag", tag);
                if(useQmPrefix){
                    multipart.addFormField("taotao", "qm"+taotao);
                }else{
                    multipart.addFormField("taotao", taotao);
                }
                
                if(tweet){
                    multipart.addFormField("tweet", "true");
                }else{
                    multipart.addFormField("tweet", "false");
                }
                multipart.addFormField("ttype", "8");
            }else{
                multipart.addFormField("albumtype", "2");
                multipart.addFormField("filename", curFile + jpgSuffix);
                multipart.addFormField("filedesc", desc);
                multipart.addFormField("filetag", tag);
            }
            
            
            multipart.addFilePart("picFile",new File(path));
            if(aborted)
                return null;
            multipart.finish();
            return readResponse(inputStream, outputStream);
        } catch (Exception e) {
            if(!aborted)
                handler.sendEmptyMessage(602);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
    
    /**
     * Each call starts a new thread, so the fields the runnable reads must be set before this
     * call. Two calls share the connection and aborted fields.
     */
    public void startUpload() {
    	Thread t = new Thread(new PhotoUploadRunnable(this));
    	t.start();
    }
    
    /**
     * Setting a path also clears photoUri, so the command refers only to the file.
     */
    public void setFilePath(String filepath){
        photoUri=null;
        filePath=filepath;
    }

    public void setTaotao(String tstPara){
    	// An empty string leaves the previous taotao in place, so once set the text cannot be
    	// cleared here; a null argument throws NullPointerException.
    	if(tstPara.length()>0){
    		taotao=tstPara;
    	}
    }
    
}
