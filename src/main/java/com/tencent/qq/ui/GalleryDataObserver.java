/*
 * Keeps a ChatHeaderGallery's cached item count and first index in step with its adapter, flagging
 * a selection update and requesting layout on each change or invalidation.
 */
package com.tencent.qq.ui;

import android.database.DataSetObserver;

class GalleryDataObserver extends DataSetObserver
{

	final ChatHeaderGallery gallery;
	
	GalleryDataObserver(ChatHeaderGallery gallery)
    {
        this.gallery = gallery;
    }
	
	public void onChanged()
    {
        gallery.needsSelectionUpdate = true;
        gallery.itemCount = gallery.getAdapter().getCount();
        // Example: the count drops from 10 to 8 with firstIndex 5 and selectedIndex 4; 9 exceeds
        // 8, so firstIndex becomes 4.
        if(gallery.lastCount > gallery.itemCount && gallery.firstIndex + gallery.selectedIndex > gallery.itemCount)
        {
            gallery.firstIndex--;
        }
        if(gallery.firstIndex >= gallery.itemCount)
        {
            gallery.firstIndex--;
        }
        gallery.lastCount = gallery.itemCount;
        gallery.requestLayout();
    }
	
	public void onInvalidated()
    {
        gallery.needsSelectionUpdate = true;
        gallery.lastCount = gallery.itemCount;
        // The old count is kept in lastCount so the next onChanged can tell that items were
        // removed.
        gallery.itemCount = 0;
        gallery.requestLayout();
    }
}
