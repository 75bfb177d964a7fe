package com.tencent.qq.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qq.QqActivity;
import com.tencent.qq.R;

/**
 * Asks for the note sent with a friend request when the buddy wants one (add result 4). The
 * buddy is the extra "uin"; SendNoteClickListener sends the note and closes the screen.
 */
public class SendVerifyNoteActivity extends QqActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long uin = getIntent().getLongExtra("uin", 0);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView prompt = new TextView(this);
		prompt.setText("对方需要验证，请输入验证信息：");
		content.addView(prompt);
		EditText note = new EditText(this);
		note.setId(R.id.verify_note_edit);
		content.addView(note, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(composeLayout(-1, createTitleView("验证信息"), -1, content, -1,
				createConfirmBar(new SendNoteClickListener(this, uin))));
	}
}
