/*
 * Looks up an image by URL, first in ImageCache's memory map and then in the file that
 * FileCache.createFilePath names. It also reads and stores portrait URLs per account number
 * through PortraitUrlCatch.
 */
package com.tencent.qzone.datamodel.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.qzone.util.ImageUtil;

public class CacheManager {

	/**
	 * 加载图片
	 */
	public static Bitmap loadBitmap(String url, boolean isMemCache) {
		 if(url == null){//url 为null
			 return null;
		 }
		Bitmap b = ImageCache.getInstance().getBitmap(url);
		if (b == null) {
			try {
				String filepath = FileCache.createFilePath(url);//文件路径
				Log.d("devin_debug", "filepath="+filepath);
				// With isMemCache the file is decoded by BitmapFactory and the result is kept in
				// ImageCache; otherwise ImageUtil loads it and memory is bypassed.
				if(isMemCache){
					b = BitmapFactory.decodeFile(filepath);
				Log.d("devin_debug", "BitmapFactory.decodeFile(filePath)="+BitmapFactory.decodeFile(filepath));
				}
				else
					b = ImageUtil.loadBitmap(filepath);
				if (b != null && isMemCache)//只在内存缓存模式下放入内存缓存
					ImageCache.getInstance().putBitmap(url, b);

			} catch (Exception e) {
			}
		}

		// Null means neither cache had the image, including when decoding threw; ResLoader treats
		// null as the cue to download.
		return b;
	}
	
	
	public static String getPortraitUrl(long uin){
		// A uin of zero or less gives null without any lookup.
		return uin > 0 ? PortraitUrlCatch.getInstance().getUrl(uin) : null;
	}
	
	public static void savePortraitUrl(long uin, String url){
		if (uin > 0)
			PortraitUrlCatch.getInstance().saveUrl(uin, url);
	}
}
