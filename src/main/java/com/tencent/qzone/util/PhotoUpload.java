/*
 * Streams a multipart/form-data body into the caller's OutputStream one part at a time.
 * addFormField writes a text part. addFilePart and addUriPart open an input stream and pass it to
 * addStreamPart, which copies it raw. Every part begins with "--" plus the boundary and ends with
 * CRLF, so parts can be added in any order, but finish must come last. The input streams opened
 * here are closed after copying; the output stream stays open for the caller.
 */
package com.tencent.qzone.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a multipart/form-data body to a stream: text fields, a file part and the closing
 * boundary. The boundary must be the one named in the request's Content-Type header.
 */
public class PhotoUpload {
    /**
     * Line ending for every boundary and header line; two in a row make the empty line that ends a
     * part's headers.
     */
    private static final String CRLF = "\r\n";
    private final OutputStream out;
    private final String boundary;

    public PhotoUpload(OutputStream out, String boundary) {
        this.out = out;
        this.boundary = boundary;
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
        write("Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
        // The value is written unchanged; the trailing CRLF separates it from the next boundary
        // line.
        write(value + CRLF);
    }

    public void addFilePart(String name, File file) throws IOException {
        // Closed in finally, so the file handle is released even when copying throws.
        InputStream in = new FileInputStream(file);
        try {
            addStreamPart(name, file.getName(), in);
        } finally {
            in.close();
        }
    }

    public void addUriPart(String name, Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // A null stream from the resolver becomes an IOException, so callers handle one failure
        // type for both file and uri parts.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            String fileName = uri.getLastPathSegment();
            // A uri with no path segment gets the filename "photo.jpg".
            addStreamPart(name, fileName == null ? "photo.jpg" : fileName, in);
        } finally {
            in.close();
        }
    }

    /** Writes the closing boundary and flushes the stream. */
    public void finish() throws IOException {
        write("--" + boundary + "--" + CRLF);
        out.flush();
    }

    private void addStreamPart(String name, String fileName, InputStream in) throws IOException {
        write("--" + boundary + CRLF);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF);
        // Every stream part is labelled image/jpeg, whatever bytes it holds.
        write("Content-Type: image/jpeg" + CRLF + CRLF);
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end; only the n bytes of each read are written, because the last
        // chunk may fill only part of the 4096-byte buffer.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        write(CRLF);
    }

    private void write(String s) throws IOException {
        // UTF-8 matches the charset declared in text parts, so non-ASCII names and values arrive
        // intact.
        out.write(s.getBytes("UTF-8"));
    }
}
