/*
 * Copies an image given by a Uri into the current user's custom emoticon folder on the SD card,
 * off the UI thread. It stops if 30 or more non-temporary files already exist. It builds a target
 * name from the Uri and stops again if that file exists; both stops post a toast runnable.
 * Otherwise it streams the bytes into emo.tmp and hands the temp file and target to
 * EmoticonSaveTask on the UI thread.
 */
package com.tencent.qq;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class EmoticonImportTask implements Runnable {
	
	final ImageLooker looker;
	final Uri uri;
	
	EmoticonImportTask( ImageLooker looker, Uri uri){
		this.looker = looker;
		this.uri = uri;
	}
	
	@Override
	public void run() {
		final QQApplication app = (QQApplication) this.looker.getApplication();
		InputStream is = null;
		FileOutputStream fos = null;
        try {
            String emoticonPath = "Tencent/QQ/" + QQ.getUin() + "/emo/";
            final File file = app.createSdCardFile(emoticonPath, false);
            // EmoticonTmpFileFilter leaves out emo.tmp, so the scratch file never counts toward
            // the limit.
            File[] afile = file.listFiles(new EmoticonTmpFileFilter(this));
            // limit capacity of custom emoticon is 30
            if (afile != null && afile.length >= 30) {
                looker.runOnUiThread(new EmoticonLimitToastRunnable(this));
                return;
            }

            File saveFile;
            if ("file".equals(uri.getScheme())) {
                // A file Uri already inside an emo folder keeps its own path minus the /sdcard/
                // prefix. Any other file Uri gets a name built from Tools.encodeBytes of the Uri
                // text plus .emo.
                if (uri.toString().indexOf("/emo/") != -1) {
                    emoticonPath = uri.getPath();
                    emoticonPath = emoticonPath.replaceAll("/sdcard/", "");
                }
                else {
                    String s1 = Tools.encodeBytes(uri.toString().getBytes());
                    emoticonPath = emoticonPath + s1;
                    emoticonPath = emoticonPath + ".emo";
                }
            }
            else {
                // other content provider
                ContentResolver contentresolver = looker.getContentResolver();
                // Content Uris are named by the row's _id column, so _id 42 becomes 42.emo in the
                // user's emo folder.
                Cursor cursor = contentresolver.query(uri, null, null, null, null);
                int index;
                try {
                    cursor.moveToFirst();
                    cursor.getString(cursor.getColumnIndex("mime_type"));
                    index = cursor.getInt(cursor.getColumnIndex("_id"));
                } finally {
                    cursor.close();
                }
                emoticonPath += index;
                emoticonPath += ".emo";
            }
            final File temfile = app.createSdCardFile("Tencent/QQ/" + QQ.getUin() + "/emo/" + "emo.tmp", true);
            // if the file exists
            saveFile = app.createSdCardFile(emoticonPath, false);
            // The existence check runs before any bytes are copied, so a duplicate import leaves
            // the existing target untouched.
            if(saveFile.exists()){
                looker.runOnUiThread(new EmoticonExistsToastRunnable(this));
                return;
            }
            temfile.createNewFile();
            // read InputStream
            is = looker.getContentResolver().openInputStream(uri);
            fos = new FileOutputStream(temfile);
            // Copies in 100 KB chunks, writing only count bytes from each read, since a read may
            // fill the buffer only partly.
            byte[] buffer = new byte[100*1024];
            int count = 0;
            while((count=is.read(buffer)) != -1){
            	fos.write(buffer, 0, count);
            }
            fos.flush();
            // The actual save is done by EmoticonSaveTask on the UI thread, after the copy has
            // been flushed.
            looker.runOnUiThread(new EmoticonSaveTask(this,temfile, saveFile));
        }
        catch (IOException ex) {}
        finally{
        	if(is != null){
        		try {
        			is.close();
        		}catch(IOException ex){}
        	}
        	if(fos != null){
        		try {
        			fos.close();
        		}catch(IOException ex){}
        	}
        }
	}
}
