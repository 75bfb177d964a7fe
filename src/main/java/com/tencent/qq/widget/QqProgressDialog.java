/*
 * Progress dialog that downloads a URL on a background thread started in onStart. The worker
 * passes itself to a DlHttpCmd and downloads into memory or into a file, depending on whether
 * setFileName was called. Progress reaches the UI through uiHandler, and postProgress can queue to
 * it from the worker. When the download returns without being cancelled and external storage is
 * mounted, completionHandler receives message 0.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qq.DlHttpCmd;
import com.tencent.qq.R;

public class QqProgressDialog extends QqDialog implements Runnable {
	/**
	 * Static, so it is shared by all instances, and each constructor resets it to false.
	 */
	public static boolean downloadCancelled = false;
	private Thread workerThread = null;
	private String url = null;
	Handler completionHandler = null;

	public DlHttpCmd httpCmd = null;

	public String progressText = null;
	public int progress = 0;
	int maxValue = 0;
	ProgressBar progressBar = null;
	private String fileName = null;
		
	public QqProgressDialog(Context context , String url, Handler completionHandler ,
			int layoutRes , int titleTextRes  , int iconRes, String msg , String positiveText , String negativeText , int max ) {
		super( context , layoutRes, titleTextRes , iconRes , msg , positiveText , negativeText );
		
		downloadCancelled = false;
		
		progressBar = ((ProgressBar) findViewById( R.id.download_progress ));
		maxValue = max;
		progressBar.setMax( max );
		
		this.url = url;
		this.completionHandler = completionHandler;
		// The initial label shows zero of max, with max read as kilobytes; for example, max 512
		// gives 0K/512K.
		progressText = "0K/" + max + "K";
		updateProgress(progressText, 0);
	}

	public void updateProgress(CharSequence text, int progress) {
		TextView textView = (TextView) findViewById(R.id.progress_text);
		if (textView != null) {
			textView.setText(text);
		}
		progressBar.setProgress(progress);
	}

	/**
	 * Must be called before the dialog starts, because onStart launches the worker that reads it.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void postProgress(int totalSize) {
		uiHandler.sendMessage(uiHandler.obtainMessage(3, totalSize));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		workerThread = new Thread( this );
		workerThread.start();
	}
	
	@Override
	public void run() {
		httpCmd = new DlHttpCmd(this);
		httpCmd.totalSize = maxValue;
		
		if (fileName == null) {
			httpCmd.download(url);
		} else {
			httpCmd.downloadToFile(url, fileName);
		}
		if (downloadCancelled) { 
			return;
		} else {
			Thread.currentThread().interrupt();
			if (completionHandler != null
					&& Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
				completionHandler.sendEmptyMessage(0);

			}
		}

	}

	public Handler uiHandler = new ProgressDialogHandler(this);

}
