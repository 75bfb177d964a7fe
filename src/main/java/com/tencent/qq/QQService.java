/*
 * A bound Android service that lets other components ask about the logged-in QQ session: login
 * state, whether a number is a friend or is online, unread messages, and a dump of friend details.
 * In-process code gets the service object through QQServiceBinder and pushes the state in with the
 * setters. Clients binding with the action "android.qq.service" get the IQQService stub, which
 * answers only from that pushed state.
 */
package com.tencent.qq;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.gqq2008.core.im.BuddyRecord;

import java.util.Vector;

public class QQService extends Service {
	private static final String tag="QQService";
	private boolean isLogin = false;
	public void onStart(){
	}
	public void onCreate(){
		
	}
	/**
	 * Expected to hold BuddyRecord objects; the stub casts each element. Both lists are replaced
	 * as a whole by the setters below, not edited.
	 */
	private  Vector friensList = new Vector();
	private Vector unReadMsgFriend = new Vector();
	public void setLogin(boolean flag){
		this.isLogin = flag;
	}
	public void setFriendList(Vector friend){
		this.friensList = friend;
	}
	public void setUnreadMsgBuddy(Vector temp){
		this.unReadMsgFriend = temp;
	}
	private IQQService.Stub IBinder = new IQQService.Stub() {
		// Long.valueOf throws NumberFormatException for null or non-numeric text, so bad input
		// returns false. Otherwise it does a linear search by uin.
		public boolean isFriend(String StrNumber) throws RemoteException {
			long Number;
			try{
				Number = Long.valueOf(StrNumber);
			}catch(NumberFormatException e){
				return false;
			}
			for(int i =0;i < friensList.size();i++){
				if( ((BuddyRecord)friensList.elementAt(i)).getUin() == Number){
					return true;
				}
			}
			return false;
		}
		public boolean isFriendOnLine(String StrNumber)throws RemoteException{
			long Number;
			try{
				Number = Long.valueOf(StrNumber);
			}catch(NumberFormatException e){
				return false;
			}
			for(int i =0;i < friensList.size();i++){
				// A friend counts as online only when its status code is 10, the code the status
				// dialog gives its third entry.
				if( ((BuddyRecord)friensList.elementAt(i)).getUin() == Number
						&& ((BuddyRecord)friensList.elementAt(i)).getOnlineStatus() == 10){
					return true;
				}
			}
			return false;
		}
		//判断 service 是否登陆qq
		public boolean isLoginQQ()throws RemoteException {
			return isLogin;
		}
		//判断当前QQ 是否有未读消息
		public boolean isUnreadMsgExist(String StrNumber)throws RemoteException{
			long Number;
			try{
				Number = Long.valueOf(StrNumber);
			}catch(NumberFormatException e){
				return false;
			}
			for(int i =0;i < unReadMsgFriend.size();i++){
				if( ((BuddyRecord)unReadMsgFriend.elementAt(i)).getUin() == Number){
					return true;
				}
			}
			return false;
		}
		//返回 QQCore 上面 好友的所有信息
		public String[] getAllFriendInfo() throws RemoteException {
			// Returns null, not an empty array, when there are no friends.
			if(friensList.size() == 0){
				return null;
			}
			// The result is flat, with four slots per friend: uin, nickname, alter name,
			// signature. With two friends the length is 8, and the second friend fills indices 4
			// to 7.
			String[] ret = new String[friensList.size()*4];
			for(int i = 0;i < friensList.size();i++){
				ret[i*4] = String.valueOf(((BuddyRecord)friensList.elementAt(i)).getUin());
				ret[i*4+1] = ((BuddyRecord)friensList.elementAt(i)).getNickname();
				ret[i*4+2] = ((BuddyRecord)friensList.elementAt(i)).getAlterName();
				ret[i*4+3] = ((BuddyRecord)friensList.elementAt(i)).getSignature();
				
			}
			return ret;
		}
		
	};
	@Override
	public IBinder onBind(Intent intent) {
		// Only this action gets the IQQService stub. Any other intent, including one with a null
		// action, gets QQServiceBinder, which returns the service instance itself.
		if ("android.qq.service".equals(intent.getAction())) {
            return IBinder;
		}
        return new QQServiceBinder();
	}
	public class QQServiceBinder extends Binder{
        public QQService getService() {
            return QQService.this;
        }
    }


}
