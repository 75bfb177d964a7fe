/*
 * Animates gallery scrolling with a Scroller, one step per posted run. fling starts a
 * velocity-based scroll and startScroll a fixed distance over the gallery's flingDuration. Each
 * run takes the change in the scroller's x since the previous step, clamps it to one pixel less
 * than the padded width and passes it to gallery.scrollBy, reposting itself until the scroller
 * ends or a selection becomes pending. It then snaps to an item and reports onScrollFinished.
 */
package com.tencent.qq.ui;

import android.widget.Scroller;

class GalleryFlingRunner implements Runnable
{

	final ChatHeaderGallery gallery;
	private int lastX;
    private int scrollLimit;
    Scroller scroller;
    
    public GalleryFlingRunner(ChatHeaderGallery gallery)
    {
        this.gallery = gallery;
        scrollLimit = Integer.MAX_VALUE;
        scroller = new Scroller(gallery.getContext());
    }
    
    private void cancelScroll()
    {
        gallery.removeCallbacks(this);
    }
    
    /**
     * Resets scrollLimit and, when flag is true, calls snapToItem and then the gallery listener's
     * onScrollFinished.
     */
    private void finishScroll(boolean flag)
    {
        scroller.forceFinished(true);
        scrollLimit = Integer.MAX_VALUE;
        if(flag)
        {
        	gallery.snapToItem();
        	gallery.listener.onScrollFinished();
        }
    }
    
    /**
     * Negative velocity starts x at Integer.MAX_VALUE and any other at 0, so the scroller's 0 to
     * Integer.MAX_VALUE range leaves room either way; the velocity is scaled by 0.35.
     */
    public void fling(int i)
    {
        if(i != 0)
        {
            cancelScroll();
            int j;
            if(i < 0)
            {
                j = Integer.MAX_VALUE;
            } else
            {
                j = 0;
            }
            lastX = j;
            scroller.fling(lastX, 0, (int)(i * 0.35), 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            gallery.post(this);
        }
    }
    
    public void stopScroll(boolean flag)
    {
        gallery.removeCallbacks(this);
        finishScroll(flag);
    }
    
    public void startScroll(int i)
    {
        if(i != 0)
        {
            cancelScroll();
            lastX = 0;
            // Scrolls x from 0 to -i, so each step's delta lastX - currX is positive when i is
            // positive.
            scroller.startScroll(0, 0, -i, 0, gallery.flingDuration);
            gallery.post(this);
        }
    }
    
    public void run()
    {
        // With no items there is nothing to scroll, so it finishes and snaps at once.
        if(gallery.itemCount == 0)
        {
            finishScroll(true);
        } else
        {
            // Cleared before scrollBy so that only a selection set during this step ends the loop.
            gallery.hasPendingSelection = false;
            Scroller scroller1 = scroller;
            boolean flag;
            int i;
            int j;
            int k;
            if(scroller1.computeScrollOffset())
            {
                flag = true;
            } else
            {
                flag = false;
            }
            i = scroller1.getCurrX();
            j = lastX - i;
            // limit each step to the visible width
            if(j > 0)
            {
            	gallery.downIndex = 0;
                // Example: a 480 px wide gallery with no padding moves at most 479 px in one step.
                k = Math.min(-1 + (gallery.getWidth() - gallery.getPaddingLeft() - gallery.getPaddingRight()), j);
            } else
            {
            	gallery.downIndex = -1 + gallery.getChildCount();
                k = Math.max(-(-1 + (gallery.getWidth() - gallery.getPaddingRight() - gallery.getPaddingLeft())), j);
            }
            gallery.scrollBy(k);
            // Stops when the scroller is done or a selection became pending; otherwise it saves x
            // and reposts.
            if(!flag || gallery.hasPendingSelection)
            {
                finishScroll(true);
            } else
            {
                lastX = i;
                gallery.post(this);
                return;
            }
        }
    }
}
