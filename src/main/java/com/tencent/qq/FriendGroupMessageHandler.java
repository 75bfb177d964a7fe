/*
 * Routes messages for the group manager screen. what 50 with certain arg1 codes reloads the
 * groups. what 51 only ends the wait. Anything else is forwarded to contactHandler with its args,
 * obj and data copied over.
 */
package com.tencent.qq;

import android.os.Handler;
import android.os.Message;

class FriendGroupMessageHandler extends Handler {
	final FriendGroupManagerListActivity activity;

	FriendGroupMessageHandler(FriendGroupManagerListActivity activity){
		this.activity= activity;
	}
	
	public void handleMessage(Message message) {
		boolean flag = false;
        switch(message.what){
        	case 50:
        		// Only arg1 values 12, 16, 27 and 29 reload the groups and close the dialog; other
        		// what 50 codes are dropped.
        		switch (message.arg1) {
                case 12:
                case 16:
                case 27:
                case 29:
                    this.activity.loadGroups();
                    activity.adapter.notifyDataSetChanged();
                    flag= true;
                break;
                default:
                	break;
                }break;
            case 51:
            	flag=true;
            	break;
            default:
            	if(activity.contactHandler != null){
                    Message message1 = activity.contactHandler.obtainMessage(message.what, message.arg1, message.arg2);
                    message1.obj = message.obj;
                    message1.setData(message.getData());
                    activity.contactHandler.sendMessage(message1);
                }
            break;
        }//end switch
        // The progress dialog is dismissed only after a handled result, such as what 50 with arg1
        // 16, or what 51.
        if(flag){
        	activity.progressDialog.dismiss();
        }
    
    
	}
}
