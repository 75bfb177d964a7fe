/*
 * Chat row for a video invitation, with accept and refuse buttons. refreshState reads the attached
 * MessageItem's index as the invitation state and sets the text, button visibility and click
 * handling to match. A button click writes the new index back and calls refreshState again.
 * Accepting also asks the hosting ChatWindowsActivity to start a video session, so the view must
 * be created with that activity as its context.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.R;
import com.tencent.qq.UICore;
import com.tencent.qq.ui.MessageItem;

public class VideoMsgView extends RelativeLayout implements
		View.OnClickListener {
	private Context context;
	private TextView acceptButton;
	private TextView refuseButton;
	private TextView messageText;

	public MessageItem messageItem;

	private long senderUin;

	public VideoMsgView(Context context) {
		this(context, null);
	}

	public VideoMsgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * defStyle is not passed on, so all three constructors build the same child layout.
	 */
	public VideoMsgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void setButtonsVisibility(int visibility) {
		acceptButton.setVisibility(visibility);
		refuseButton.setVisibility(visibility);
		invalidate();
	}

	private void initViews() {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against this view for its layout params, but attached separately by addView.
		LinearLayout layout = (LinearLayout) li.inflate(
				R.layout.chat_video_msg, this, false);
		addView(layout);
 
		acceptButton = (TextView) layout.findViewById(R.id.accept_button);
		refuseButton = (TextView) layout.findViewById(R.id.refuse_button);
		messageText = (TextView) layout.findViewById(R.id.message_text);
	}

	public void refreshState() {
		if(messageItem != null) {
			final int index = messageItem.getIndex();
			// Index 0 awaits a reply and wires both buttons to this view; 1 and 2 hide the buttons
			// and show the accepted or refused text; 5 only hides them; any other value changes
			// nothing but still invalidates.
			switch (index) {
				case 0:
					acceptButton.setOnClickListener(this);
					refuseButton.setOnClickListener(this);
					setMessageText( context.getText(R.string.video_invitation_incoming) );
					setButtonsVisibility( View.VISIBLE);
					break;
				case 1:
					setButtonsVisibility( View.GONE );
					setMessageText( context.getText( R.string.video_invitation_accepted ));
					break;
				case 2:
					setButtonsVisibility( View.GONE );
					setMessageText( context.getText( R.string.video_invitation_refused ));
					break;
				case 5:
					setButtonsVisibility( View.GONE );
					break;
			}
			invalidate();
		}
		
	}
	
	public void setMessageText(CharSequence text) {
		messageText.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept_button:
			// Ignored while a video session is already active, so the index and buttons stay
			// unchanged.
			if(!ChatWindowsActivity.videoSessionActive) {
				messageItem.setIndex(1);
				setButtonsVisibility( View.GONE );
				
				//给主聊天窗口发送启动视频会话的命令
				ChatWindowsActivity chat = (ChatWindowsActivity) context;
				chat.startVideoSession( false );
			}
			break;
		case R.id.refuse_button:
			messageItem.setIndex(2);
			setButtonsVisibility( View.GONE);
			UICore.getQQ().adjustUnread(senderUin, 0);
			break;
		}
		refreshState();
	}

}
