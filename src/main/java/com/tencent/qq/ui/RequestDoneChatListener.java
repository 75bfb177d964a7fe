/*
 * Opens a chat window for the buddy currently selected in Buddylist, passing its uin as "id" and
 * its type as "type". The RequestDone screen is not finished, so it stays underneath.
 */
package com.tencent.qq.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.qq.ChatWindowsActivity;
import com.tencent.qq.UICore;

class RequestDoneChatListener implements View.OnClickListener {
	final RequestDone done;
	RequestDoneChatListener(RequestDone done) {
		this.done = done;
	}

	public void onClick(View v) {
		UICore.vibrateOnClick(v);

		Intent chatIntent = new Intent(this.done, ChatWindowsActivity.class);
		// Buddylist.selectedRecord must be set before this click, because it is read without a
		// null check.
		chatIntent.putExtra("id", Buddylist.selectedRecord.getUin());
		// The cast stores the extra as an int whatever type getType returns.
		chatIntent.putExtra("type", (int) Buddylist.selectedRecord.getType());
		this.done.startActivity(chatIntent);
	}
}
