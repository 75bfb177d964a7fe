package com.tencent.qzone;

/**
 * Hands the album data state (the onStateChanged value) to the grid's selectPhoto on the UI
 * thread.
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
