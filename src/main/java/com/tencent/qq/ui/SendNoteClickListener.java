/*
 * Sends the text in the verify note field for friendUin through the QQ core and closes the note
 * screen; an empty field still sends an empty note.
 */
package com.tencent.qq.ui;

import android.view.View;
import android.widget.EditText;

import com.tencent.qq.R;
import com.tencent.qq.UICore;

class SendNoteClickListener implements View.OnClickListener {
	
		SendNoteClickListener(SendVerifyNoteActivity activity,long uin) {
			this.activity=activity;
			friendUin=uin;
	    }
	
		public void onClick(View v) {
			UICore.vibrateOnClick(v);
			EditText noteEdit= (EditText)activity.findViewById(R.id.verify_note_edit);
			UICore.getQQ().sendVerifyNote(friendUin,noteEdit.getText().toString());
			activity.finish();
		}
		
		final SendVerifyNoteActivity activity;
		final long friendUin;
}
