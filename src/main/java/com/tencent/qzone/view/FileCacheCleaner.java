/*
 * Deletes files in the external-storage directory Tencent/QQ/Qzone/FileCache that were last
 * modified more than a week ago. Nothing happens when storage is not mounted or the directory is
 * missing or unlistable.
 */
package com.tencent.qzone.view;

import android.os.Environment;

import java.io.File;

class FileCacheCleaner implements Runnable {
	final FeedItemView itemView;
	FileCacheCleaner(FeedItemView itemView) {
		this.itemView = itemView;
	}
	
	@Override
	public void run()
	{
		cleanFileCache();
	}
	
	private void cleanFileCache()
	{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment
					.getExternalStorageDirectory().toString()
					+ "/Tencent/QQ/Qzone/FileCache";
			File dir = new File(path);
			if (dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files == null) {
					return;
				}
				// 24*3600*1000*7 = 604,800,000 ms. It is computed in int and still fits below
				// 2,147,483,647.
				long oneWeek = 24 * 3600 * 1000 * 7;
				for (File f : files) {
					if ((f.lastModified() + oneWeek) < System.currentTimeMillis()) {
						f.delete();																	
					}
				}
			}
		}
	}					
}
