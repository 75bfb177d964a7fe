/*
 * Builds file-system paths under the QQ folder on external storage and resolves image URIs to file
 * paths. Each path helper starts from qqRootDir, appends a per-account segment (a numeric uin or
 * an account string), then the photo or photo/thumbnail subdirectory. Only getImagePath and
 * getPreviewPath create that directory before returning. The constants are computed once at class
 * load from Environment.
 */
package com.tencent.qq;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class DoodleUtil {
    public static final String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String qqRootDir = sdCardRoot + "/Tencent/QQ/";
    public static final String imgSaveDir = sdCardRoot + "/Tencent/QQ/ImgSave/";
    public static final String headDir = qqRootDir + "/head/";
    public static final String dataDir = qqRootDir + "data/";
    
    /**
     * File URIs return their path directly. Content URIs are queried for the MediaStore DATA
     * column of the first row. Any other scheme falls back to the URI's full string form, which
     * may not be a file path at all.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String result;
        String scheme = uri.getScheme();
        if("file".equals(scheme)) {
            result = uri.getPath();
        } else if("content".equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column; the finally block still closes the cursor.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } else {
            result = uri.toString(); 
        }
        
        return result;
    }
    
    public static String getPhotoPath(Context ctx, long ui, String url){
        // With ui 12345 and url "b.png" this yields sdCardRoot + "/Tencent/QQ/12345/photo/b.png".
        StringBuffer sb = new StringBuffer(qqRootDir); 
        return sb.append(ui).append("/").append("photo/").append(url).toString();
    }
    
    public static String getThumbnailPath(Context ctx, long ui, String url){
        StringBuffer sb = new StringBuffer(qqRootDir); 
        return sb.append(ui).append("/").append("photo/thumbnail/").append(url).toString();
    }
    
    public static String getPhotoDir(Context ctx, long ui){
        StringBuffer sb = new StringBuffer(qqRootDir); 
        // Unlike getPhotoPath, the result has no trailing slash, so callers appending a file name
        // must add one.
        return sb.append(ui).append("/").append("photo").toString();
    }
    
    public static String getThumbnailDir(Context ctx, long ui){
        StringBuffer sb = new StringBuffer(qqRootDir); 
        // For ui 12345 this is sdCardRoot + "/Tencent/QQ/12345/photo/thumbnail", again with no
        // trailing slash.
        return sb.append(ui).append("/").append("photo/").append("thumbnail").toString();
    }

    /**
     * Path for a saved picture of the account, e.g. sdCardRoot + "/Tencent/QQ/12345/photo/a.jpg";
     * the directory is created when missing.
     */
    public static String getImagePath(Context ctx, String account, String fileName) {
        StringBuffer sb = new StringBuffer(qqRootDir).append(account).append("/photo/");
        new java.io.File(sb.toString()).mkdirs();
        return sb.append(fileName).toString();
    }

    /** Path for the preview of a saved picture, in the photo/thumbnail directory. */
    public static String getPreviewPath(Context ctx, String account, String fileName) {
        // For account "12345" and "a.jpg" this yields sdCardRoot +
        // "/Tencent/QQ/12345/photo/thumbnail/a.jpg".
        StringBuffer sb = new StringBuffer(qqRootDir).append(account).append("/photo/thumbnail/");
        new java.io.File(sb.toString()).mkdirs();
        return sb.append(fileName).toString();
    }
}
