package com.tencent.qzone;

/**
 * Selects one grid position when run, so the selection can happen later.
 */
class PhotoSelectRunnable implements Runnable{
	final QZonePhotosActivity activity;
	final int position;
	
    PhotoSelectRunnable(final QZonePhotosActivity activity, int position) {
    	this.activity = activity;
    	this.position  = position;
    }
    
	@Override
	public void run() {
		activity.gridView.selectPhoto(position);
	}

}
