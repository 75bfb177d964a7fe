/*
 * Download dialog that, once onStart is called, fetches a file over HTTP on a worker thread into
 * the activity's cache directory. Progress goes back to the UI thread through a
 * DownloadDialogHandler. The worker posts what 5 with the total size in kilobytes and what 0 after
 * every third chunk, then what 1 with the saved path on success or what 2 on any failure. The
 * handler turns 1 and 2 into dialogs 3 and 4 on the activity. The volatile cancelled flag, set
 * from click handlers, stops the loop early and makes the worker delete the partial file.
 */
package com.tencent.qq.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.taf.jce.JceStruct;
import com.tencent.httpeng.InetCallback;
import com.tencent.qq.widget.QqDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import com.tencent.qq.R;

// Referenced classes of package com.tencent.qq.plugin:
//            PluginDialogActivity, Tools

class DownloadDialog extends QqDialog
        implements InetCallback, Runnable {

    ProgressBar progressBar;
    TextView statusView;
    private Button positiveButton2;
    private Button negativeButton2;
    /**
     * Written on the UI thread and read by the worker on every chunk, hence volatile. Once true,
     * no success message is posted and the partial file is deleted.
     */
    volatile boolean cancelled;
    /**
     * Written by the worker as current/total kilobytes, for example 12K/300K, and read by the
     * handler when message 0 arrives.
     */
    public String progressText;
    public int progress;
    /**
     * Also read by the handler, which passes it to dialog 4 when the download fails.
     */
    String downloadUrl;
    final PluginDialogActivity activity;
    private Handler handler2;

    public DownloadDialog(PluginDialogActivity pluginDialogActivity,
            Context context, int i, int j, int k, String s, String s1,
            String s2, String s3) {
        super(context, i, j, k, s, s1, s2);
        progressBar = null;
        statusView = null;
        positiveButton2 = null;
        negativeButton2 = null;
        cancelled = false;
        progressText = null;
        progress = 0;
        downloadUrl = null;
        // Created in the constructor so the handler binds to the looper of the thread building the
        // dialog, which lets the worker post UI updates to it.
        handler2 = new DownloadDialogHandler(this);
        activity = pluginDialogActivity;
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        statusView = (TextView) findViewById(R.id.progress_text);
        // This is only an initial maximum; message 5 replaces it with the real size in kilobytes
        // once the first chunk arrives.
        int progressMax = 281;
        progressBar.setMax(progressMax);
        downloadUrl = s3;
    }

    @Override
    public void onProgress(int i, int j, int k) {
    }

    /**
     * Starts run() on a new thread so network I/O stays off the calling thread.
     */
    @Override
    public void onStart() {
        (new Thread(this)).start();
    }

    @Override
    public void onBundle(int i, Bundle bundle) {
    }

    @Override
    public void onResponse(int i, JceStruct jcestruct, Bundle bundle) {
    }

    @Override
    public void run() {
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection httpurlconnection = null;
            // A fixed HTTP proxy is used only when Tools reports the ctwap APN type; every other
            // type, including wifi and unknown, connects directly.
            String proxyHost = "10.0.0.200";
            int proxyPort = 80;
            String s = Tools.getApnType(activity);
            if (s.equals(Tools.apnCtwap)) {
                java.net.Proxy proxy = new java.net.Proxy(
                        java.net.Proxy.Type.HTTP, new InetSocketAddress(
                                proxyHost, proxyPort));
                httpurlconnection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                httpurlconnection = (HttpURLConnection) url.openConnection();
            }

            // 15-second connect timeout; the read timeout is left at its default.
            int timeout = 15000;
            httpurlconnection.setConnectTimeout(timeout);
            if (httpurlconnection != null) {
                httpurlconnection.setRequestMethod("GET");
                httpurlconnection.setDoInput(true);
                // Any status other than 200 closes the connection and posts message 2 after one
                // second.
                if (200 == httpurlconnection.getResponseCode()) {
                    // The target is always cacheDir/temp.apk. An existing file is deleted and
                    // recreated empty before writing, so each download replaces the previous one.
                    String s1 = (new StringBuilder()).append(
                            activity.getCacheDir().getAbsolutePath()).append(
                            "/temp.apk").toString();
                    File file = new File(s1);
                    // chmod 644 makes the empty file world-readable before any data is written.
                    // waitFor blocks until the command ends, and the finally block closes the
                    // process streams.
                    String cmd = "chmod 644 " + file.getAbsolutePath();
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    Process process = Runtime.getRuntime().exec(cmd);
                    try {
                        process.waitFor();
                    } finally {
                        process.getOutputStream().close();
                        process.getInputStream().close();
                        process.getErrorStream().close();
                        process.destroy();
                    }
                    FileOutputStream fileoutputstream = new FileOutputStream(s1);
                    InputStream input = null;
                    Message msg = null;
                    try {
                        int buf_length = 1024;
                        byte abyte0[] = new byte[buf_length];
                        input = httpurlconnection.getInputStream();
                        // Converted to whole kilobytes by integer division: 1500 bytes gives 1,
                        // and a missing length of -1 gives 0.
                        int totalsize = httpurlconnection.getContentLength() / 1024;
                        int curlen = 0;
                        int readlen;
                        // Reads 1024-byte chunks, and i counts reads, not bytes. Cancellation is
                        // checked after each read, so the chunk read just before cancelling is
                        // discarded.
                        for (int i = 0; (readlen = input.read(abyte0)) != -1; i++) {
                            if (cancelled) {
                                break;
                            }
                            curlen += readlen;
                            fileoutputstream.write(abyte0, 0, readlen);
                            // Progress is sent on reads 0, 3, 6 and so on. Read 0 first sends
                            // message 5 so the bar's maximum is set before any progress. For
                            // example, with full chunks, read 3 has curlen 4096, giving 4K/300K
                            // for a 300 KB file.
                            if (i % 3 == 0) {
                                if (i == 0) {
                                    msg = handler2.obtainMessage(5, Integer.valueOf(totalsize));
                                    handler2.sendMessage(msg);
                                }
                                progressText = (new StringBuilder(
                                        String.valueOf(curlen / 1024))).append(
                                        "K/").append(totalsize).append("K").toString();
                                // Stored on the activity rather than the dialog; the handler reads
                                // it for setProgress.
                                activity.downloadProgress = curlen / 1024;
                                handler2.sendEmptyMessage(0);
                            }
                        }
                    } finally {
                        // Streams and the connection are closed on every exit from the loop. An
                        // exception still reaches the outer catch, which posts message 2.
                        fileoutputstream.close();
                        if (input != null) {
                            input.close();
                        }
                        httpurlconnection.disconnect();
                    }
                    // A cancelled download leaves no file behind and posts nothing. Otherwise
                    // message 1 carries the path to the handler after a one-second delay.
                    if (cancelled) {
                        if (file.exists()) {
                            file.delete();
                        }
                    } else{
                        msg = handler2.obtainMessage(1, s1);
                        handler2.sendMessageDelayed(msg, 1000L);
                    }
                } else {
                    httpurlconnection.disconnect();
                    handler2.sendEmptyMessageDelayed(2, 1000L);
                }
            } else {
                handler2.sendEmptyMessageDelayed(2, 1000L);
            }
        } catch (Exception exception) {
            // Any exception, such as a malformed URL or an I/O failure, posts message 2 after one
            // second so the handler shows dialog 4.
            exception.printStackTrace();
            handler2.sendEmptyMessageDelayed(2, 1000L);
        }
    }

    @Override
    public void setTitle(CharSequence charsequence) {
        // Writes to the layout's own title view rather than the window title, and does nothing if
        // that view is absent.
        TextView textview = (TextView) findViewById(R.id.dialog_title);
        if (null != textview) {
            textview.setText(charsequence);
        }
    }

}
