/*
 * Picks the directory for Tools.sdCardDir: /mnt/sdcard if it is a readable and writable directory,
 * else /mnt/sdcard-ext under the same test, else /mnt/sdcard without any check.
 */
package com.tencent.qq.utils;

import java.io.File;

final class SdCardLocator implements Runnable {
	public void run() {
		File localFile1 = new File("/mnt/sdcard");
		if ((localFile1.isDirectory()) && (localFile1.canRead())
				&& (localFile1.canWrite())) {
			Tools.sdCardDir = localFile1;
			
			return;
		}
	
		File localFile2 = new File("/mnt/sdcard-ext");
		
		if ((localFile2.isDirectory()) && (localFile2.canRead())
				&& (localFile2.canWrite())) {
			Tools.sdCardDir = localFile2;
		} else {
			Tools.sdCardDir = new File("/mnt/sdcard");
		} 
	}
}
