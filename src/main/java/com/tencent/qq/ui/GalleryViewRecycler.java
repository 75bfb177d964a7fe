/*
 * Holds a ChatHeaderGallery's views keyed by position in a SparseArray, so the gallery can fetch a
 * view for a position and later drop them all.
 */
package com.tencent.qq.ui;

import android.util.SparseArray;
import android.view.View;

class GalleryViewRecycler {

	final ChatHeaderGallery gallery;
	
    private SparseArray views;
    
    GalleryViewRecycler(ChatHeaderGallery gallery)
    {
        this.gallery = gallery;
        views = new SparseArray();
    }
    
    /**
     * Each stored view is removed from the gallery as a detached view, null entries skipped,
     * before the map is emptied.
     */
    void clearViews()
    {
        int len = views.size();
        for(int i = 0; i < len; i++)
        {
            View image = (View)views.valueAt(i);
            if(image != null)
            {
            	gallery.removeDetachedView(image, false);
            }
        }
        views.clear();
    }
    View getViewAt(int position)
    {
        // Returns null when nothing is stored at that position.
        return (View)views.get(position);
    }
    
    public void putView(int position, View v)
    {
    	views.put(position, v);
    }
}
