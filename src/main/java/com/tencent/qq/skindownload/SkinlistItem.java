/*
 * Holds one skin entry: text fields set by SkinHandler, plus an icon bitmap. loadIcon first
 * decodes a cached copy from the app files directory, named after the last path segment of the
 * icon path. If that yields null, it tries each semicolon-separated base in downloadDir in order,
 * decoding the icon and saving its bytes to that cache file, and stops at the first base that
 * succeeds. downloadDir must be set and non-null before loadIcon, because downloadIcon splits it
 * outside its try.
 */
package com.tencent.qq.skindownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SkinlistItem {

    private String title;

    private String size;

    private String fileName;

    private String packageName;

    private String iconUrl;

    private String downloadDir;

    //小图标
    private Bitmap icon = Bitmap.createBitmap(44, 44, Bitmap.Config.ARGB_8888);

    private void downloadIcon(Context ctx, String icon_name) {
        String[] dirs = downloadDir.split(";");
        int lengthDir = dirs.length;
        int i = 0;
        String url = "";
        for (i = 0; i < lengthDir; i++) {
            HttpURLConnection conn = null;
            InputStream iStream = null;
            OutputStream oStream = null;
            try {
                url = dirs[i];
                URL tmpUrl = new URL(url + icon_name);
                conn = (HttpURLConnection) tmpUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                // buffered and marked, so that the reset below can read the icon again to save it
                iStream = new BufferedInputStream(conn.getInputStream());
                // A mark limit of Integer.MAX_VALUE lets the buffer keep the whole icon, so reset
                // can return to its first byte.
                iStream.mark(Integer.MAX_VALUE);
                // decodeStream can return null for data it cannot decode; the bytes are still
                // saved and the loop still stops.
                icon = BitmapFactory.decodeStream(iStream);
                String iconFileName = icon_name.substring(icon_name.lastIndexOf("/") + 1);
                File file = new File(ctx.getFilesDir(), iconFileName);

                oStream = new FileOutputStream(file);
                byte[] buf = new byte[2048];
                int rCount;
                long totalc = 0;
                // Rewinds to the mark so the same bytes that were decoded are written to the cache
                // file.
                iStream.reset();
                while ((rCount = iStream.read(buf)) >= 0) {
                    totalc += rCount;
                    oStream.write(buf, 0, rCount);
                }
                iStream.close();
                oStream.close();

                break;
            } catch (Exception e) {
                continue;
            } finally {
                closeQuietly(iStream);
                closeQuietly(oStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Swallows close failures so that cleanup in the finally block cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * For example, "img/x.png" maps to x.png in the files directory. decodeFile returns null when
     * that file is missing or unreadable.
     */
    private void loadIconFromFile(Context ctx, String curIconUrl) {
        String iconFileName = curIconUrl.substring(curIconUrl.lastIndexOf("/") + 1);
        File file = new File(ctx.getFilesDir(), iconFileName);
        icon = BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    //加载小图标
    public void loadIcon(Context ctx, String curIconUrl) {
        iconUrl = curIconUrl;
        // Overwrites the initial 44x44 blank bitmap; a null result is the cue to download.
        loadIconFromFile(ctx, iconUrl);
        if (icon == null) {
            downloadIcon(ctx, iconUrl);
        }
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each field is preceded by " : "; packageName is left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" : ").append(title);
        sb.append(" : ").append(downloadDir);
        sb.append(" : ").append(fileName);
        sb.append(" : ").append(size);
        sb.append(" : ").append(iconUrl);
        return sb.toString();
    }
}
