/*
 * Runs one upload on the worker thread, sending the command's filePath when it is set and its
 * photoUri otherwise.
 */
package com.tencent.qzone.command;

class PhotoUploadRunnable implements Runnable {
	final QZonePhotoUploadCMD cmd;
	
    PhotoUploadRunnable(final QZonePhotoUploadCMD c) {
    	cmd = c;
    }
    
	@Override
	public void run() {
		if(cmd.filePath != null) {
			cmd.uploadFile(cmd.filePath,cmd.fileName,cmd.fileDesc,cmd.fileTag);
		} else {
			cmd.uploadUri(cmd.photoUri, cmd.fileName,cmd.fileDesc,cmd.fileTag);
		}

	}

}
