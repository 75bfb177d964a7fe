package com.tencent.qzone.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ImageLooker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image file helpers: reading sizes, scaling, rotating, copying and saving pictures.
 */
public class ImageUtil {

    /** JPEG quality of every file written here. */
    private static final int JPEG_QUALITY = 85;

    /**
     * The folder pictures of the logged-in user are kept in, ending with '/'.
     */
    public static String getImageDir() {
        return FileMsg.tencentDir + QQ.getUin() + "/photo/";
    }

    /**
     * Creates the file, and its parent folders, when it does not exist yet.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads only the size of the picture in the stream; outWidth/outHeight are -1 when it cannot
     * be decoded.
     */
    public static BitmapFactory.Options readBounds(InputStream stream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);
        return options;
    }

    public static BitmapFactory.Options decodeBounds(FileInputStream stream) {
        return readBounds(stream);
    }

    /**
     * Decodes a picture file; null when the file is missing, unreadable or too large for memory.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Scales the bitmap down to fit inside width x height, keeping its aspect ratio. A bitmap
     * that already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= width && h <= height) {
            return bitmap;
        }
        float scale = Math.min((float) width / w, (float) height / h);
        int newWidth = Math.max(1, Math.round(w * scale));
        int newHeight = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Returns a copy of the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes a copy of the picture at srcPath, scaled down to fit inside maxWidth x maxHeight, to
     * destPath. Returns srcPath when the picture already fits, destPath when a scaled copy was
     * written, and null when the picture cannot be read or the copy cannot be written.
     */
    public static String scaleToFile(Context context, String srcPath, String destPath, int maxWidth, int maxHeight) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            BitmapFactory.Options bounds = readBounds(in);
            in.close();
            in = null;
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            if (bounds.outWidth <= maxWidth && bounds.outHeight <= maxHeight) {
                return srcPath;
            }
            // Decode at the largest power-of-two reduction that still covers the target size.
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
            if (decoded == null) {
                return null;
            }
            Bitmap scaled = scaleBitmap(decoded, maxWidth, maxHeight);
            boolean written = saveJpeg(scaled, destPath);
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
            return written ? destPath : null;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes the picture at srcPath, scaled down to fit inside width x height, to destPath as a
     * JPEG. A picture that already fits is written at its own size.
     */
    public static void resizeImage(Context context, String srcPath, String destPath, int width, int height) {
        String result = scaleToFile(context, srcPath, destPath, width, height);
        if (srcPath.equals(result) && !srcPath.equals(destPath)) {
            Bitmap bitmap = loadBitmap(srcPath);
            if (bitmap != null) {
                saveJpeg(bitmap, destPath);
                bitmap.recycle();
            }
        }
    }

    /**
     * Copies the picture at srcPath to destPath and returns destPath, or null when it cannot be
     * copied. With shrink set, a picture larger than twice the screen is written scaled down to
     * that size instead of byte for byte.
     */
    public static String copyImage(ImageLooker looker, String srcPath, String destPath, boolean shrink) {
        if (srcPath == null || destPath == null) {
            return null;
        }
        if (shrink) {
            DisplayMetrics metrics = looker.getResources().getDisplayMetrics();
            String scaled = scaleToFile(looker, srcPath, destPath, metrics.widthPixels * 2, metrics.heightPixels * 2);
            if (destPath.equals(scaled)) {
                return destPath;
            }
        }
        return copyFile(srcPath, destPath) ? destPath : null;
    }

    /**
     * The file path behind a picture Uri: the path of a file Uri, or the media store's DATA
     * column of a content Uri.
     */
    public static String resolveImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * The path of a picture given by its file path: the path itself when the file exists, else
     * null.
     */
    public static String resolveImagePath(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return path;
    }

    /**
     * Saves a picture held only in memory (such as a camera thumbnail) to a new JPEG file in the
     * picture folder and returns its path, or null when it cannot be written.
     */
    public static String resolveImagePath(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String path = getImageDir() + "qzone_" + System.currentTimeMillis() + ".jpg";
        return saveJpeg(bitmap, path) ? path : null;
    }

    private static boolean saveJpeg(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            createFile(path);
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            createFile(destPath);
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }
}
