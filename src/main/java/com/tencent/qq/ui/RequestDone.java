/*
 * Builds the accepted-request screen in code: a notice, a reply box and two equal buttons under
 * it. The box is kept in no field, so its id ce_inputreply_input is how it is reached by
 * findViewById. Each button's listener gets only this activity.
 */
package com.tencent.qq.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qq.QqActivity;
import com.tencent.qq.R;

/**
 * A friend request of the user was accepted. The user can start a chat with the new buddy
 * (Buddylist.selectedRecord) or send a reply typed into the box.
 */
public class RequestDone extends QqActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("对方已同意您的好友请求");
		content.addView(text);
		EditText reply = new EditText(this);
		reply.setId(R.id.ce_inputreply_input);
		content.addView(reply, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Keeps LinearLayout's default horizontal orientation, so the two buttons sit side by
		// side.
		LinearLayout buttons = new LinearLayout(this);
		Button chat = new Button(this);
		chat.setText("发起聊天");
		chat.setOnClickListener(new RequestDoneChatListener(this));
		// Width 0 with weight 1 on both buttons splits the row in half, whatever the length of
		// their labels.
		buttons.addView(chat, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button send = new Button(this);
		send.setText("回复");
		send.setOnClickListener(new RequestDoneReplyListener(this));
		buttons.addView(send, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		setContentView(composeLayout(-1, createTitleView("系统消息"), -1, content, -1, buttons));
	}
}
