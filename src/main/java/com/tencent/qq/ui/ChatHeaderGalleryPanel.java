/*
 * Drives the gallery form of the chat header: it inflates a stub layout holding a title, an action
 * button, a container, a ChatTalkSelect strip and a ChatHeaderGallery, then wires the gallery to
 * the header's adapter and to this panel's listener. onInit builds the views on first use, makes
 * them visible and tells the header the gallery is showing; hideIfShown and releaseViews undo
 * this. layoutItems works out how many item slots fit across the screen and hands that count to
 * the gallery with the chosen index. Most methods reach into the shared ChatHeader for the
 * activity, adapter, chat info and touch listener.
 */
package com.tencent.qq.ui;

import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

class ChatHeaderGalleryPanel extends ChatHeaderPanel {

    private TextView titleView = null;
    
    private ImageView actionButton = null;
    
    ChatHeaderGallery gallery = null;
    
    private ChatHeaderPanelListener listener = null;
    
    private ViewGroup container = null;
    
    /**
     * Null before initViews and after releaseViews; the talk-select methods below do nothing then.
     */
    private ChatTalkSelect talkSelect = null;
    /**
     * The same header handed to the superclass, kept here to reach the activity, adapter and chat
     * info.
     */
    final ChatHeader header2;
    
    public ChatHeaderGalleryPanel(ChatHeader header)
    {
        super(header);
        header2 = header;
    }
    
    /**
     * Does nothing when the action button has not been inflated or has been released.
     */
    private void bindTouchListener(View.OnClickListener l, View.OnTouchListener ontouchlistener)
    {
        if(actionButton != null)
        {
            actionButton.setOnTouchListener(ontouchlistener);
        }
    }

    
    /**
     * Ignored until initViews has set the gallery, because layoutItems uses the gallery without a
     * null check.
     */
    public void selectItem(int index)
    {
        if(gallery != null)
        {
            layoutItems(index);
        }        
    }
    
    void updateTalkSelect(int index, int offset){
    	if(talkSelect != null){
    		talkSelect.smoothScrollTo(index, offset);
    	}
    }
    void setTalkSelectPosition(int position){
    	if(talkSelect != null){
    		talkSelect.setScrollX(position);
    	}
    }
    public void setListener(ChatHeaderPanelListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    void onVisibilityChanged(boolean visible)
    {
        actionButton.setEnabled(visible);
    }
    
    /**
     * When scrollBy reports movement and the strip has reached an end, it is pinned to the left
     * edge of the first or last gallery child, less the item gap, so it does not rest past the
     * gallery's ends.
     */
    void scrollTalkSelect(boolean toLeft, int offset){
    	if(talkSelect != null){
    		if(talkSelect.scrollBy(toLeft, offset)){
    			if(talkSelect.isAtStart()){
    				talkSelect.setScrollX(gallery.getChildAt(0).getLeft() - ChatTalkSelect.itemGap);
    			}else if(talkSelect.isAtEnd()){
    				talkSelect.setScrollX(gallery.getChildAt(gallery.getChildCount() - 1).getLeft() - ChatTalkSelect.itemGap);
    			}
    		}
    	}
    }
    
    /**
     * The stub is inflated only while the panel is not yet shown, since a ViewStub can be inflated
     * once; later calls just make the existing views visible again.
     */
    @Override
    public void onInit()
    {
        if(!isShown())
        {
            initViews();
        }
        header2.onGalleryShow();
        if(container != null)
        {
            container.setVisibility(View.VISIBLE);
        }
        if(view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
    }
    
	/**
	 * Example: density 1.5 on an 800 by 480 screen gives gap 17 and item 60, a slot of 77; 800 /
	 * 77 = 10 with 30 left, 30 reaches half an item, so 11 slots.
	 */
	public void layoutItems(int index)
    {
         float f = header2.getActivity().getResources().getDisplayMetrics().density;
         WindowManager wm = ChatHeader.hostActivity.getWindowManager();
         Display display = wm.getDefaultDisplay();
         int screenLong = display.getWidth();
         int screenShort = display.getHeight();
         int j1;
         int k1;
         int i2;
         // Gap between items, 11 dp rounded to the nearest pixel.
         int l1 = (int)(f * (float)11 + 0.5F);
         // Items are 40 dp when the screen is wider than tall, else 42 dp.
         if(screenLong > screenShort)
         {
             j1 = (int)(f * (float)40 + 0.5F);
         } else
         {
             j1 = (int)(f * (float)42 + 0.5F);
         }
         // items that fit across the screen, plus one more if at least half of it would show
         k1 = screenLong / (j1 + l1);
         i2 = screenLong - k1 * (j1 + l1);
         boolean  flag;
         int l2;
         if(i2 >= (int)((float)j1 * (float)0.5F))
         {
             flag = true;
         } else
         {
             flag = false;
         }
         if(flag)
         {
             l2 = k1 + 1;
         } else
         {
             l2 = k1;
         }
         // The computed slot count goes to the gallery along with the index.
         gallery.setSelectionPosition(index, true, l2);
    }
    
    /**
     * Hides only when both the container and the root view still exist, so a released panel is
     * left alone.
     */
    @Override
    public void hideIfShown()
    {
        if(isShown() && container != null && view != null)
        {
            container.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * talkSelect and container are shown only while they exist; after releaseViews they are null.
     */
    public void reveal()
    {
    	// onInit shows the container and root view; the strip is made visible here as well.
    	onInit();
    	if(talkSelect != null)
    	{
    		talkSelect.setVisibility(View.VISIBLE);
    	}
    	if(container != null)
    	{
    		container.setVisibility(View.VISIBLE);
    	}
    }
    
    public void refreshGallery()
    {
        // keep the current position across the data refresh
        int index = header2.galleryPanel.getGalleryFirstIndex();
        if(header2.galleryAdapter != null)
        {
            header2.galleryAdapter.notifyDataSetChanged();
        }
        // Goes through header2.galleryPanel rather than this, so it acts on whichever panel the
        // header holds.
        header2.galleryPanel.layoutItems(index);
    }
    
    /**
     * Fills the title from the header's chat info and attaches the header's shared touch listener
     * to the action button.
     */
    public void bindHeaderData()
    {
        header2.setTitleText(titleView, header2.chatInfo.getTitle(), header2.chatInfo.getTitleDetail());
        bindTouchListener(null, header2.touchListener);
    }
    
    public int getGalleryFirstIndex()
    {
        return gallery.getSelectedPosition();
    }
    
    public int getGalleryLastIndex()
    {
        return gallery.getFirstPosition();
    }
    
    

    /**
     * Drops the view references but leaves shown and gallery unchanged.
     */
    public void releaseViews()
    {
        actionButton = null;
        view = null;
        titleView = null;
        container = null;
        talkSelect = null;
    }
    
    public void initViews()
    {
        view = ((ViewStub)header2.getActivity().findViewById(R.id.chat_header_gallery)).inflate();
        shown = true;
        float f = header2.getActivity().getResources().getDisplayMetrics().density;
        titleView = (TextView)header2.getActivity().findViewById(R.id.chat_header_title_gallery_selected);
        actionButton = (ImageView)header2.getActivity().findViewById(R.id.chat_header_action_button_gallery);
        container = (ViewGroup)header2.getActivity().findViewById(R.id.chat_header_container_gallery);
        talkSelect = (ChatTalkSelect)header2.getActivity().findViewById(R.id.chat_header_talk_select);
        WindowManager wm = ChatHeader.hostActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenLong = display.getWidth();
        int screenShort = display.getHeight();
        // Gap and item rectangle depend on density and orientation; for example density 1.5 in
        // portrait gives gap 5 and a 77 by 80 rectangle.
        if(f > 1.1)
        {
            if(screenLong > screenShort)
            {
        		// itemGap is static, so every ChatTalkSelect shares it and scrollTalkSelect reads
        		// it.
        		ChatTalkSelect.itemGap = (int)((float)3 * f + 0.5F);
                talkSelect.addItem(new Rect(0, 0, (int)((float)48 * f + 0.5F), (int)((float)50 * f + 0.5F)));
            } else
            {
        		ChatTalkSelect.itemGap = (int)((float)3 * f + 0.5F);
                talkSelect.addItem(new Rect(0, 0, (int)((float)51 * f + 0.5F), (int)((float)53 * f + 0.5F)));
            }
        } else if(screenLong > screenShort)
        {
        	ChatTalkSelect.itemGap = (int)((float)2 * f + 0.5F);
        	talkSelect.addItem(new Rect(0, 0, (int)((float)47 * f + 0.5F), (int)((float)50 * f + 0.5F)));
        } else
        {
        	ChatTalkSelect.itemGap = (int)((float)4 * f + 0.5F);
        	talkSelect.addItem(new Rect(0, 0, (int)((float)50 * f + 0.5F), (int)((float)53 * f + 0.5F)));
        }
        talkSelect.setVisibility(ChatTalkSelect.VISIBLE);
        // A previous gallery is detached from its adapter and emptied before the new view is
        // looked up.
        if(gallery != null)
        {
            gallery.setAdapter((Adapter)null);
            gallery.removeAllViewsInLayout();
            gallery = null;
        }
        gallery = (ChatHeaderGallery)header2.getActivity().findViewById(R.id.chat_header_gallery_gallery);
        gallery.setAdapter(header2.getGalleryAdapter());
        // Starts at index 0 with 20 as the slot count, before layoutItems computes a real one.
        gallery.setSelectionPosition(0, false, 20);
        gallery.setVisibility(View.VISIBLE);
        // The listener must be set through setListener before this runs, or the gallery receives
        // null.
        gallery.setCallback(listener);
    }
}
