/*
 * Looks up the chosen item's download URL off the UI thread and, when found, posts message 1 to
 * reloadHandler with the URL under "strurl" and the dialog as obj; a null URL sends nothing.
 */
package com.tencent.qq;

import android.os.Bundle;
import android.os.Message;

class ThemeFileDownloadThread extends Thread{
	final ThemeDownloadClickListener owner;
	
	ThemeFileDownloadThread(ThemeDownloadClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		String url = owner.activity.getDownloadUrl(owner.position);
		if (url != null) {
			Message message = Message.obtain();
			Bundle b = new Bundle();
			b.putString("strurl", url);
			message.what = 1;
			message.obj = owner.dialog;
			message.setData(b);
			owner.activity.reloadHandler.sendMessage(message);
		}
	}
}
