/*
 * Runs on the UI thread for EmoticonImportTask when the target emoticon file already exists, and
 * shows a short toast.
 */
package com.tencent.qq;

import android.widget.Toast;

import com.tencent.qq.widget.QqToast;

class EmoticonExistsToastRunnable implements Runnable{
	
	final EmoticonImportTask importTask;
	
	EmoticonExistsToastRunnable(EmoticonImportTask task){
		this.importTask =task;
	}
	
	public void run() {
		Toast toast = QqToast.makeText(importTask.looker, "\u8BE5\u8868\u60C5\u5DF2\u5B58\u5728!", Toast.LENGTH_SHORT);
        // Adds 60 dp, scaled by screen density, to the toast's vertical offset; at density 1.5
        // that is 90 px.
        toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset() + (int)(60F * importTask.looker.density));
        toast.show();
	}

}
