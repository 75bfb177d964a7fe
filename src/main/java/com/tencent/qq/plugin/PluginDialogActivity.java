package com.tencent.qq.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import com.tencent.qq.R;
import com.tencent.qq.widget.QqDialog;

/**
 * Shows one plugin dialog over whatever screen is open and closes with it. The dialog type comes
 * in the extra "dialogtype", its texts and addresses in the other extras ("title", "message",
 * "url", "downloadurl", "package", "filepath"):
 * 0 notice with a web page, 1 offer to install, 2 download progress, 3 downloaded (install),
 * 4 download failed (retry), 5 plugin already installed (open), 6 offer to update.
 */
public class PluginDialogActivity extends Activity {

	/**
	 * Kilobytes downloaded so far, shown by the download dialog.
	 */
	int downloadProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}
		showDialog(extras.getInt("dialogtype", 0), extras);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (args == null) {
			args = new Bundle();
		}
		String message = args.getString("message");
		QqDialog dialog;
		switch (id) {
		case 0:
			dialog = newDialog(message, "查看", "关闭");
			dialog.setPositiveListener(new BrowserLinkListener(this, args.getString("url")));
			dialog.setNegativeListener(new DismissDialogListener(this));
			break;
		case 1:
			dialog = newDialog(message, "安装", "不需要");
			dialog.setPositiveListener(new EnablePluginListener(this, args.getString("downloadurl")));
			dialog.setNegativeListener(new DisablePluginDialog1Listener(this));
			break;
		case 2: {
			String url = args.getString("downloadurl");
			DownloadDialog download = new DownloadDialog(this, this, R.layout.plugin_download_dialog,
					R.string.plugin_dialog_title, 1, "正在下载", "重新下载", "取消", url);
			download.setPositiveListener(new RedisplayDialogListener(this, new Bundle(args)));
			download.setNegativeListener(new CancelDownloadDialogListener(this, download));
			download.setOnCancelListener(new CancelFinishListener(this));
			return download;
		}
		case 3:
			dialog = newDialog("下载完成，是否安装？", "安装", "取消");
			dialog.setPositiveListener(new InstallPluginListener(this, args.getString("filepath")));
			dialog.setNegativeListener(new CloseDialog3Listener(this));
			break;
		case 4: {
			Bundle retry = new Bundle(args);
			dialog = newDialog("下载失败，是否重试？", "重试", "取消");
			dialog.setPositiveListener(new RetryDialogListener(this, retry));
			dialog.setNegativeListener(new CloseDialogListener(this));
			break;
		}
		case 5:
			dialog = newDialog(message, "打开", "不再提示");
			dialog.setPositiveListener(new OpenPluginLinkListener(this, args.getString("package")));
			dialog.setNegativeListener(new DisablePluginListener(this));
			break;
		case 6:
			dialog = newDialog(message, "更新", "不需要");
			dialog.setPositiveListener(new EnablePluginListener(this, args.getString("downloadurl")));
			dialog.setNegativeListener(new DisablePluginDialog6Listener(this));
			break;
		default:
			return null;
		}
		String title = args.getString("title");
		if (title != null && title.length() > 0) {
			dialog.setTitle(title);
		}
		dialog.setOnCancelListener(new CancelFinishListener(this));
		return dialog;
	}

	private QqDialog newDialog(String message, String positive, String negative) {
		return new QqDialog(this, R.string.plugin_dialog_title, 1, message == null ? "" : message,
				positive, negative);
	}

	/**
	 * Hands a downloaded package to the system installer.
	 */
	void openFile(String path) {
		if (path == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
