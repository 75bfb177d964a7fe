/*
 * Confirm button on the user info screen: it opens a web page built by Config.buildUrl when
 * account info is available, then flags the contact list for refresh and closes the screen.
 */
package com.tencent.qq.ui;

import android.view.View;

import com.tencent.gqq2010.core.config.Config;
import com.tencent.qq.MainActivity;
import com.tencent.qq.UICore;

class ConfirmUserInfoClickListener implements View.OnClickListener {
	
		ConfirmUserInfoClickListener( ShowUserInfo info ) {
		    this.info = info;
	    }
		
		public void onClick(View v) {
			UICore.getInstance();
			String loginInfo[] = UICore.getQQ().getAccountInfo(false);
			// The page opens only when the account info array has exactly two entries; a null
			// result or any other length goes straight to the refresh flag.
			if ( loginInfo != null && loginInfo.length == 2 ) {  
    			String url = Config.buildUrl(
    					"http://portal.example/activate/mq/4?", 
    					0, 
    					"g_t=2");
    			UICore.getInstance().openUrl(url, info);
			}
	    	MainActivity.pendingContactRefresh = true;
			info.finish();
		}
		
		final ShowUserInfo info;
}
