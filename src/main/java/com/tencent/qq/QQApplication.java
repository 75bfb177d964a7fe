/*
 * Keeps the application context in a static field, set in onCreate, for code that has no Context
 * of its own. It also creates files under the SD card directory and makes their parent folders
 * when needed.
 */
package com.tencent.qq;

import android.content.Context;
import android.os.Handler;

import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qq.utils.Tools;

import java.io.File;
import java.io.IOException;

/**
 * 
 * Application实例载入类
 *
 */
public class QQApplication extends BaseApplication {
	
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}
	/**
	 * 取得SD卡上的文件,不存在时先创建其所在目录
	 * @param fileName 文件名称,可以包含有路径
	 * @param isOverWrite 如果存在是否重新创建
	 * @return 对应的文件
	 */
	public File createSdCardFile(String fileName, boolean isOverWrite) throws IOException
	{
		// Throws IOException unless the storage state is exactly mounted.
		if (!"mounted".equals(Tools.getStorageState()))
			throw new IOException("No sdcard or unusable,please try again!");
		
		String filePath = null;
		File ret = null;
		filePath = Tools.getSdCardDir().getPath() + "/";
		filePath += fileName;
		ret = new File(filePath);
		// For a new path only the parent directories are made, not the file itself; logs/a.txt,
		// for example, gets a logs folder under the SD card directory.
		if (!ret.exists()) {
			int p = 0;
			if (-1 != (p=filePath.lastIndexOf('/'))) {
				String path = filePath.substring(0, p+1);
				File f = new File(path);
				if (!f.exists()) {
					f.mkdirs();
				}
			}
		} else {
			// An existing regular file is replaced by an empty one only when overwriting is
			// requested, and a directory is left as it is.
			if (isOverWrite) {
				if (ret.isFile()) {
					ret.delete();
					ret.createNewFile();
				}
			}
		}
		return ret;
	}

	private Handler  mainHandler;


	@Override
	public void onCreate() {
		appContext = this.getApplicationContext();
		mainHandler = new AppToastHandler(this);
	}
}
