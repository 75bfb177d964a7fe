package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.gqq2010.data.CollectiveDataManager;
import com.tencent.gqq2010.data.RmsSeed;
import com.tencent.qq.utils.Tools;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqProgressDialog;

import java.io.File;

/**
 * Client update: when the config has stored an update address (RmsSeed.UPDATE_KEY) the login and
 * buddy screens offer the update; the package is downloaded with a progress dialog and handed to
 * the system installer. UpdateMessageHandler shows the dialogs on arg1 800 (offer), 801 (failed),
 * 802 (no storage card) and anything else (download finished).
 */
public class UpdateManager {
    /** Set once the prompt was offered in this process. */
    public static boolean enabled = false;
    /** 1 when the prompt should be offered again on the next resume of a screen. */
    public static int channel = 0;
    /** Address of the last download, used again by retry. */
    String changeLog;

    private Activity activity;
    private Handler handler;

    public static int getChannel() {
        return channel;
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new UpdateMessageHandler(this);
        }
        return handler;
    }

    private void post(int code) {
        Message msg = getHandler().obtainMessage();
        msg.arg1 = code;
        getHandler().sendMessage(msg);
    }

    private File getApkFile() {
        return new File(Tools.getSdCardDir(), "Tencent/QQ/qq_update.apk");
    }

    /** Offers the update on the given screen when an update address is stored. */
    public void showUpdatePrompt(Activity activity) {
        this.activity = activity;
        channel = 0;
        String url = CollectiveDataManager.getValue(RmsSeed.UPDATE_KEY);
        if (url != null && url.length() != 0) {
            post(800);
        }
    }

    void showUpdateInfoDialog() {
        String info = CollectiveDataManager.getValue(RmsSeed.UPDATE_INFO);
        if (info == null || info.length() == 0) {
            info = "发现新版本，是否立即更新？";
        }
        QqDialog dialog = new QqDialog(activity, R.string.prompt_title, 1, info, "更新", "取消");
        dialog.setPositiveListener(new UpdateClickListener(this));
        dialog.show();
    }

    /** Downloads the package at url; the result comes back through UpdateMessageHandler. */
    void startDownload(String url) {
        changeLog = url;
        if (url == null || url.length() == 0) {
            post(801);
            return;
        }
        if (!"mounted".equals(Tools.getStorageState())) {
            post(802);
            return;
        }
        File apk = getApkFile();
        apk.getParentFile().mkdirs();
        QqProgressDialog dialog = new QqProgressDialog(activity, url, getHandler(),
                R.layout.progress_dialog, R.string.prompt_title, 3, "正在下载新版本", "后台下载", "取消", 0);
        dialog.setFileName(apk.getAbsolutePath());
        dialog.setNegativeListener(new ProgressCancelClickListener(this));
        dialog.show();
    }

    /** The download ended; a failed one (the dialog sets downloadCancelled) offers a retry. */
    void showDownloadCompleteDialog() {
        if (QqProgressDialog.downloadCancelled || !getApkFile().exists()) {
            showUpdateFailedDialog();
            return;
        }
        QqDialog dialog = new QqDialog(activity, R.string.prompt_title, 1, "新版本下载完成，是否立即安装？", "安装", "取消");
        dialog.setPositiveListener(new UpdateStartClickListener(this));
        dialog.show();
    }

    void showUpdateFailedDialog() {
        QqDialog dialog = new QqDialog(activity, R.string.prompt_title, 0, "新版本下载失败，是否重试？", "重试", "取消");
        dialog.setPositiveListener(new UpdateRetryClickListener(this));
        dialog.show();
    }

    /** Hands the downloaded package to the system installer. */
    void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
