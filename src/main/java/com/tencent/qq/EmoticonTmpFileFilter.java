/*
 * Accepts every file name except emo.tmp, so the import's scratch file is left out of the emoticon
 * count.
 */
package com.tencent.qq;

import java.io.File;
import java.io.FilenameFilter;

class EmoticonTmpFileFilter implements FilenameFilter {
	
	final EmoticonImportTask importTask;
	
	EmoticonTmpFileFilter(EmoticonImportTask task){
		this.importTask = task;
	}
    public boolean accept(File file, String s) {
        return !"emo.tmp".equals(s);
    }
}
