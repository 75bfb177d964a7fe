/*
 * Clears the gallery's scrollRequested flag, runs its selection update and then calls the
 * listener's onGalleryReset, in that order.
 */
package com.tencent.qq.ui;

class GalleryResetTask implements Runnable {

	final ChatHeaderGallery gallery;
	
	GalleryResetTask(ChatHeaderGallery gallery)
    {
		this.gallery = gallery;
    }
	
	public void run()
    {
        gallery.scrollRequested = false;
        gallery.onSelectionUpdate();
        gallery.listener.onGalleryReset();
    }
}
