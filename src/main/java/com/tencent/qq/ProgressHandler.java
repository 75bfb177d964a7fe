/*
 * Animates the gray progress drawable by raising its level 500 every 100 ms while the dialog
 * shows; any message restarts the tick chain.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

import com.tencent.qq.widget.QqDialog;

// 更新进度条
class ProgressHandler extends Handler {	
	private int progress = 0;
	private QqDialog dialog = null;
	
	public ProgressHandler(QqDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg) {		
		super.handleMessage(msg);
		this.removeMessages(0);
		if(dialog != null) {
			progress += 500;
			if(progress > 10000) {
				// Wraps past the drawable maximum, e.g. 10000 plus 500 gives 10500, which becomes
				// 500, keeping the level within 0 to 10000.
				progress = (int)(progress - 10000);
			}
			if(dialog.isShowing()) {
				((dialog.findViewById(R.id.dialogGrayProgress)).
						getBackground()).setLevel(progress);
						sendEmptyMessageDelayed(0, 100);
			}
		}		
	}
}
