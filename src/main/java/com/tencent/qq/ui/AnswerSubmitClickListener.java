package com.tencent.qq.ui;

import android.view.View;
import android.widget.EditText;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

/**
 * Sends the answer to the buddy's verification question with the friend request, then closes
 * the screen.
 */
class AnswerSubmitClickListener implements View.OnClickListener {
	final SendAnswerActivity activity;

	AnswerSubmitClickListener(SendAnswerActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		String answer = ((EditText) activity.findViewById(R.id.question_answer_edit)).getText()
				.toString();
		UICore.getQQ().setBuddyName(activity.uin, answer);
		activity.finish();
	}
}
