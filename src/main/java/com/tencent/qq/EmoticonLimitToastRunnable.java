/*
 * Posted to the UI thread by EmoticonImportTask when the emoticon folder already holds 30 files,
 * to show a short toast.
 */
package com.tencent.qq;

import android.widget.Toast;

import com.tencent.qq.widget.QqToast;

class EmoticonLimitToastRunnable implements Runnable{
	
	final EmoticonImportTask importTask;

	EmoticonLimitToastRunnable(EmoticonImportTask task){
		this.importTask = task;
	}
	public void run() {
		Toast toast = QqToast.makeText(importTask.looker, "\u81EA\u5B9A\u4E49\u8868\u60C5\u6570\u91CF\u5DF2\u8FBE\u4E0A\u9650\uFF01", Toast.LENGTH_SHORT);
        // Raises the vertical offset by 60 dp scaled to the screen density.
        toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset() + (int)(60F * importTask.looker.density));
        toast.show();
	}
}
