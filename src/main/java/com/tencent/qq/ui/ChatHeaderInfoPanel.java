/*
 * Shows the header's default form, an avatar, a title, a subtitle and an action icon inflated from
 * a stub on the first onInit. Each setter and the touch and visibility hooks check their view for
 * null, so calls before initViews or after releaseViews are ignored.
 */
package com.tencent.qq.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

class ChatHeaderInfoPanel extends ChatHeaderPanel {

    private ImageView avatarImage = null;
    
    private TextView titleText = null;
    
    private TextView subtitleText = null;
    
    private ImageView actionIcon = null;
    final ChatHeader header3;
    
    public ChatHeaderInfoPanel(ChatHeader header)
    {
        super(header);
        header3 = header;
    }

    /**
     * Takes the avatar bitmap from the header's chat info rather than from the argument.
     */
    public void updateAvatar(int userType){
    	if(avatarImage != null){
    		avatarImage.setImageBitmap(header3.chatInfo.getAvatar());
    	}
    }
    public void setAvatarBitmap(Bitmap bitmap)
    {
        if(avatarImage != null)
        {
            avatarImage.setImageBitmap(bitmap);
            // Requests a redraw after the bitmap is replaced.
            avatarImage.invalidate();
        }
    }
    
    public void setTouchListener(View.OnClickListener onclicklistener, View.OnTouchListener ontouchlistener)
    {
        if(actionIcon != null)
        {
            actionIcon.setOnTouchListener(ontouchlistener);
        }
    }
    
    public void setTitle(String title)
    {
        if(titleText != null)
        {
            titleText.setText(title);
        }
    }
    
    @Override
    public void onInit()
    {
        // initViews sets shown, so the stub is inflated at most once while the panel counts as
        // shown.
        if(!isShown())
        {
            initViews();
        }
        if(view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
    }
    
    public void setSubtitle(String subtitle)
    {
        if(subtitleText != null)
        {
            subtitleText.setText(subtitle);
        }
    }
    
    @Override
    void onVisibilityChanged(boolean visible)
    {
        if(actionIcon != null)
        {
            actionIcon.setEnabled(visible);
        }
    }
    
    public void initViews()
    {
        // Inflating replaces the stub in the layout; the child views are then found through the
        // activity.
        view = ((ViewStub)header3.getActivity().findViewById(R.id.chat_header_default)).inflate();
        avatarImage = (ImageView)header3.getActivity().findViewById(R.id.chat_header_avatar_default);
        titleText = (TextView)header3.getActivity().findViewById(R.id.chat_header_title_default);
        subtitleText = (TextView)header3.getActivity().findViewById(R.id.chat_header_subtitle_default);
        actionIcon = (ImageView)header3.getActivity().findViewById(R.id.chat_header_image_default);
        shown = true;
    }

    /**
     * After this, every setter and onVisibilityChanged does nothing, since each checks its view
     * for null, and the panel counts as not shown.
     */
    public void releaseViews()
    {
        shown = false;
        actionIcon = null;
        view = null;
        avatarImage = null;
        subtitleText = null;
        titleText = null;
    }
}
