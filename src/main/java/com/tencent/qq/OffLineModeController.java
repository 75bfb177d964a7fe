/*
 * Lives as one lazily created instance that the UI reaches through getInstance. autoLogin takes
 * the first of up to three stored accounts, keeps its uin, token and flag bits in fields, binds
 * QQService_2 and starts an OffLineCheckThread. changeStatus later either goes offline with code
 * 20 or, when leaving 20, looks up the current uin's token and calls login, which sends it through
 * sendToBuddy. Methods that show dialogs or toasts read uiContext, so attach or setContext must
 * run first, and release clears it again.
 */
package com.tencent.qq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.PhoneStatusReceiver;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.log.UploadDataHandle;
import com.tencent.qq.widget.QqDialog;
import com.tencent.qq.widget.QqToast;

/**
 * Singleton that switches the account between online and offline status, logs in again with a
 * stored account, binds QQService_2 and owns the related dialogs.
 */
public class OffLineModeController{

    /**
     * Uses the relogin and cancel strings as the default button labels.
     */
    public void showDialog(Activity activity, int icon, String content, boolean bRelogin)
    {
    	showDialogWithButtons(activity, icon, content, bRelogin, 
    			activity.getString(R.string.relogin_button), activity.getString(R.string.cancel));
    }
    
    public void showDialogByResId(Activity activity, int icon, String content, boolean bRelogin, int resIdPositive, int resIdNegative)
    {
    	showDialogWithButtons(activity, icon, content, bRelogin, 
    			activity.getString(resIdPositive), activity.getString(resIdNegative));
    }
    
    /**
     * Dismisses any alert still showing so that only one exists. The positive button hands
     * bRelogin and the activity to OffLineLoginClickListener, and the negative button goes to
     * OffLineDismissClickListener.
     */
    public void showDialogWithButtons(Activity activity, int icon, String content, boolean bRelogin, String btn1, String btn2)
    {
    	if(alertDialog != null)
    	{
    		alertDialog.dismiss();
    		alertDialog = null;
    	}
    	
    	alertDialog = new QqDialog(activity,
				icon, 2, content,
				btn1, btn2);
		alertDialog.show();
		alertDialog.setPositiveListener(new OffLineLoginClickListener(this, bRelogin, activity));
		alertDialog.setNegativeListener(new OffLineDismissClickListener(this));
    }
    
	
    private static OffLineModeController instance;
    
    private Context    appContext;
    
    private PhoneStatusReceiver phoneStatusReceiver;
    
    private boolean initialized = false;
    
    /**
     * UI上下文
     */
    Context uiContext;
    /**
     * UI主线程Handler
     */
    private Handler uiHandler = new OffLineLoginHandler(this);
    /**
     * login and restoreSession read bit 4 as autoLogin, 2 as rememberPwd, 8 as streamSvr, 1 as
     * bConnectByIP and 0x10 as hidePresence.
     */
    int loginFlags;
    /**
     * userId is set only by autoLogin and restoreSession. token is also set by findAccount, which
     * leaves it empty when no stored account matches.
     */
    private long userId;
    private String token;
    Handler mainHandler = new Handler();
    /**
     * 是否处于离线模式
     */
    boolean offLineMode = false;
    
    boolean offLineDialogShown = false;
    
    public boolean loaded = false;
    
    private OffLineModeController(){
    }
    
    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static OffLineModeController getInstance() {
		if(instance == null)
			instance = new OffLineModeController();
		
		return instance;
	}
    
    private OffLineServiceConnection serviceConnection = null;
    
    Handler statusHandler;
    

    Object syncLock =new Object();
    
    private StatusChangeListener statusListener;
    
    boolean suspended   = false;
    
    OffLineCheckThread 
    	    connectThread;
    
    short statusCode;
    
    boolean needReconnect;
    
    long    lastChangeTime   = 0;
    
    private static boolean debugMode = false;
    
    Dialog dialog;
    
    /**
     * Acts only when code differs from the current online status, and codes other than 10, 20, 30
     * and 40 change nothing. statusListener is replaced before that check, so it is replaced in
     * every case.
     */
    private void changeStatus(Context context,short code,boolean togetherLogin,StatusChangeListener listener,boolean showDialog){
    	statusListener = listener;
    	short curStatus = UICore.getAccount().getOnlineStatus();
    	if(curStatus != code){
    		// togetherLogin is only stored in needReconnect here.
    		needReconnect = togetherLogin;
    		
    		switch(code){
    		case 10:
    		case 30:
    		case 40:
    			// 20 为离线状态
    			if(curStatus == 20){
    				// Leaving the offline state needs a fresh login: findAccount loads the token
    				// and flags for the current uin, and statusCode keeps the requested code,
    				// since this branch does not set the status itself.
    				statusCode  = code;
    				
    				//发起登录操作	
    				UICore.getQQ();
    				findAccount(QQ.getUin());
    				login(context,showDialog);
    				
    			}else{
    				// The account is already online, so the new code is applied directly and the
    				// listeners are told at once.
    				UICore.getAccount().setStatus(code);
    	    		notifyStatusChanged();
    			}

    			break;
    		case 20:
    			//report log
    			UploadDataHandle.checkReport("status_offline", true);
    			
    			lastChangeTime = System.currentTimeMillis();
    				
    			offLineMode = true;
    			offLineDialogShown = true;
    			UICore.attachHandler(uiHandler);
    			
    			UICore.getAccount().goOffline();
    			
    			//显示离线登录等待提示
    			showWaitingDialog();

    			break;
    			default:
    	    		break;
    			
    		}
    	}
    }

    OffLineDialog offLineDialog = null;
    OffLineDialog waitingDialog = null;
    QqDialog alertDialog = null;
    
    /**
     * Shows the reconnect dialog only if none exists. If building or showing it throws, the
     * reference is dropped so that a later call can try again. Cancelling the dialog ends offline
     * mode and clears offLineDialogShown.
     */
    protected void showOffLineDialog(Context context){
    	String title = context.getResources().getString(R.string.gq_reconnect_prompt);
    	try {
        	if(offLineDialog == null){
        		offLineDialog = new OffLineDialog(context,title);
        		offLineDialog.show();

        		offLineDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				public void onCancel(DialogInterface dialog) {
    					offLineMode = false;
    					offLineDialogShown = false;
    				}
    			});
        	}
    	} catch (Exception e) {
    		offLineDialog = null;
    	}
    }
    
    public boolean relogin(boolean showDialog)
    {
    	return login(this.uiContext, showDialog);
    }

    /**
     * Needs token from findAccount or autoLogin and userId from autoLogin or restoreSession. An
     * empty token shows a toast and returns false before any handler is attached.
     */
    private boolean login(Context context,boolean showDialog) {
    	
    	if (token.length() <= 0) {
			QqToast.showToast(uiContext,uiContext.getString(R.string.failure_token_invalid), 1, false).show();
			return false;
		}
    	
    	offLineDialogShown = true;
    	UICore.attachHandler(uiHandler);
    	

		boolean autoLogin = (loginFlags & 4) != 0;
		boolean rememberPwd = (loginFlags & 2) != 0;
		boolean streamSvr = (loginFlags & 8) != 0;
		boolean bConnectByIP = (loginFlags & 1) != 0;
		boolean hidePresence = (loginFlags & 0x10) != 0;
		UICore.getQQ().setLoginFlag(streamSvr);
		UICore.getQQ().setMuted(hidePresence);
		UICore.getQQ().setSetting(5, (short)0);
		
		QQ.config.reset();
		
		int result;
		
		//修复发图未发送时已断网,重连后停止于发送状态的bug
		UICore.getQQ().setEventHandlers(UICore.getInstance().basicUIHandler,
				UICore.getInstance().groupUIHandler);
		QQ.setSmsEventHandler(UICore.getInstance().smsEventHandler);

		// A result of -1 or -2 counts as failure and is reported by a toast. Any other result
		// returns true and may open the reconnect dialog.
		result = UICore.getQQ().sendToBuddy(
				userId, token,
				(short) loginFlags);
		
		// UICore's flags are replaced even when the send has failed.
		UICore.getInstance().flags = new boolean[] { autoLogin, rememberPwd, streamSvr ,bConnectByIP,hidePresence};
    	
        if(result == -2 || result == -1){
			String errstrmsg = QQ.getContext().getResources().getString(R.string.fail_transaction_created);
			QqToast.showToast(uiContext,errstrmsg,1,false).show();
			return false;
		}
        if(showDialog){
        	showOffLineDialog(context);
        }

		return true;
	}
    
    /**
     * Fills the caller's parallel arrays through updateBuddyList; slot i of each array describes
     * the same account.
     */
    private void loadAccounts(String[] accoutns, long[] accountUins, int[] flags, byte[] partid, byte[][] status, short[] timeout)
    {
    	if(UICore.getQQ().updateBuddyList(accountUins, accoutns, flags, partid, status, timeout)){
    	}
    }
    
    /**
     * Loads up to three stored accounts and copies the token and flag bits of the one whose uin
     * matches. With no match, token stays empty, which makes login refuse with a toast.
     */
    private boolean findAccount(long uin)
    {
    	token = "";

    	String []accounts = new String[3];
		long []accountUins = new long[3];
		int []flags = new int[3];
		
		loadAccounts(accounts,accountUins,flags,new byte[3],
				new byte[3][],new short[3]);
		
		for(int i = 0; i<accountUins.length; i++)
			if(accountUins[i] == uin){
				token = accounts[i];
				loginFlags = flags[i];
				return true;
			}
		return false;
    }
        
    private boolean hasValidAccount(String[] accounts, long[] accountUins)
    {
    	// Checks only the first slot, which needs a positive uin and a non-empty token.
    	return accountUins[0]>0&&accounts[0].length()>0;
    }
    
    /**
     * UICore's account and handlers are set up once, and a later call repeats that only after
     * reset has cleared initialized.
     */
    private boolean connect(Activity activity){
    	if(!initialized){
    		UICore.getInstance().initAccount();
    		UICore.getInstance().initHandlers();
    		initialized = true;
    	}
    	return bindAndConnect(activity);
    }
    
    /**
     * Reads appContext, so autoLogin must set it first. Any old binding is dropped while errors
     * are ignored, and UICore's service reference is cleared before binding again with
     * BIND_AUTO_CREATE. A new OffLineCheckThread starts only when the bind succeeds.
     */
    private boolean bindAndConnect(Activity activity){
    	if (serviceConnection == null)
    		serviceConnection = new OffLineServiceConnection(this);
    	//先解除可能存在的绑定
		try {		
			if(UICore.getService()!=null)
		      appContext.unbindService(serviceConnection);
		} catch (Exception e) {}
		UICore.setService(null);
		
		//重新绑定服务
		boolean res = appContext.bindService(new Intent(appContext,QQService_2.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		
		if(res){
			// Calls pause the login steps while the phone is busy; registered once per binding.
			if (phoneStatusReceiver == null) {
				phoneStatusReceiver = new PhoneStatusReceiver();
				appContext.registerReceiver(phoneStatusReceiver,
						new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			}
            connectThread = new OffLineCheckThread(this,activity);
            connectThread.start();
        }
		return res;
	}
    
    /**
     * Posts message 36864 to the handler given to attach, then calls the listener saved by
     * changeStatus; each step is skipped when its target is null.
     */
    final void notifyStatusChanged() {

		if (statusHandler != null) {
			Message msg = statusHandler.obtainMessage(36864);
			statusHandler.sendMessage(msg);
		}

		if (statusListener != null) {
			statusListener.onStatusChanged();
		}
    }
    
    /**
     * Logs in with the first stored account only when it is valid and has bit 4 set. With no such
     * account, or when the bind fails, it opens LoginActivity and finishes the caller. Restore
     * records are loaded for a RestoreActivity caller in every case.
     */
    public void autoLogin(Activity activity){

		String []accounts = new String[3];
		long []accountUins = new long[3];
		int []flags = new int[3];
		
		
		loadAccounts(accounts,accountUins,flags,new byte[3],
				new byte[3][],new short[3]);
		
	    boolean autologin = hasValidAccount(accounts,accountUins)&&((flags[0] & 4) != 0);
		
		if(autologin){
            offLineMode = true;
			// The application context is used here so the binding and the receiver are not tied to
			// this activity.
			this.appContext = activity.getApplicationContext();
			userId = accountUins[0];
			token = accounts[0];
			loginFlags = flags[0];

			UICore.getQQ().addBuddy(accountUins[0],accounts[0],(short)flags[0]);
			
			if(connect(activity)){
				QQ.setBasicEventHandler(UICore.getInstance().basicUIHandler);
	            QQ.setGroupEventHandler(UICore.getInstance().groupUIHandler);
			}else{
	            activity.startActivity(new Intent(activity,LoginActivity.class));
	            activity.finish();
	        } 
		}else{
			activity.startActivity(new Intent(activity,LoginActivity.class));
			activity.finish();
		}		
		
		if(activity instanceof RestoreActivity)
			RestoreManager.getInstance().loadRestoreRecords();
    }

    /**
     * statusHandler receives status-change messages and is attached to UICore again on logout.
     */
    public void attach(Context context,Handler handler){
    	this.uiContext = context;
    	this.statusHandler = handler;
    }
    
    public void setContext(Context context){
    	this.uiContext = context;

    }
    
    /**
     * The showDialog argument goes into the togetherLogin slot, where it is stored as
     * needReconnect, and the login dialog is always requested.
     */
    public void changeStatus(Context ctx,short code, boolean showDialog,StatusChangeListener chgListener){
    	changeStatus(ctx,code,showDialog,chgListener,true);
    }
    
    /**
     * When offline, disables the given view and greys its label with the activity's disable color;
     * a null view or missing label is absorbed by the catch.
     */
    public void applyOffLineStyle(View parent,int resid,SkinActivity act){
    	try {
	  	  if(!isOnline()){
	            	parent.setClickable(false);
	            	parent.setEnabled(false);
	            	((TextView)parent.findViewById(resid)).setTextColor(act.getDisableColor());
	  	  		}
    	} catch (NullPointerException e) {
		}
    }
    
    public void changeStatusDefault(short code, boolean showDialog,StatusChangeListener chgListener){
    	changeStatus(uiContext, code, showDialog, chgListener, true);
    }
    
    /**
     * fromResume becomes the showDialog argument of the private method.
     */
    public void changeStatusWithFlag(short code, boolean showDialog,StatusChangeListener chgListener, boolean fromResume){
    	changeStatus(uiContext, code, showDialog, chgListener, fromResume);
    }
    
    
	public void setOffLineMode(boolean isOffLineMode){
		this.offLineMode = isOffLineMode;
    }
	
	/**
	 * 显示当前状态
	 * @param status 状态代码
	 * @return 是否处理了该状态
	 */
	public boolean showStatusTip(int status){
		StringBuffer sb = new StringBuffer();
		boolean found;
		// Each handled code builds its text from a status string, a label string and the code
		// itself; any other code returns false with no side effects.
		switch (status) {
		case 1:
			sb.append(QQ.getContext().getResources().getString(R.string.gq_online)).append(QQ.getContext().getResources().getString(R.string.str_label)).append('=').append(status);
			found = true;
		    break;
		case 2:
			sb.append(QQ.getContext().getResources().getString(R.string.fail_network_disconnect)).append(QQ.getContext().getResources().getString(R.string.str_label)).append('=').append(status);
			found = true;
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 40:
		case 41:
		case 42:
			sb.append(QQ.getContext().getResources().getString(R.string.login_failed)).append(QQ.getContext().getResources().getString(R.string.str_label)).append('=').append(status);
			found = true;
			break;
		default:
			found = false;
			break;
		}
		if(!found)
			return false;
		
		//通知主界面刷新状态
		Message message = MainActivity.getMessageHandler().obtainMessage(36864);
		MainActivity.getMessageHandler().sendMessage(message);
		
		// Code 2 posts a relogin dialog on uiHandler. The other codes show a notice in offline
		// mode, or otherwise a toast, which casts uiContext to Activity.
		if(status != 2)
		{
			if (UICore.getInstance().isOffLineMode())
				UICore.getInstance().showNotice(sb.toString());
			else 
			{
	    		QqActivity.showToast((Activity)uiContext, 1,sb.toString());
			}
		}
		else
			uiHandler.post(new ReLoginDialogRunnable(this, sb));
		
		return true;
	}
	
	/**
	 * Rebuilds userId, token and flags for the current uin so that relogin has them, and it marks
	 * loaded.
	 */
	public void restoreSession() {
		UICore.getAccount();
		userId = QQ.getUin();
		findAccount(userId);
		
	 	boolean autoLogin = (loginFlags & 4) != 0;
		boolean rememberPwd = (loginFlags & 2) != 0;
		boolean streamSvr = (loginFlags & 8) != 0;
		boolean bConnectByIP = (loginFlags & 1) != 0;
		boolean hidePresence = (loginFlags & 0x10) != 0;
		
		UICore.getInstance().flags = new boolean[]{autoLogin, rememberPwd,streamSvr,bConnectByIP,hidePresence};
     

        loaded = true;
	}
	
	public void showRelogin(Activity activity){
		this.showDialog(activity, R.string.relogin_title, activity.getText(R.string.gq_relogin).toString(), true);
	}
	
	protected void showDefaultOffLineDialog()
	{
		showOffLineDialog(uiContext);
	}
	
	public boolean isOffLineMode()
	{
		return offLineMode;
	}
	
	/**
	 * Treats any status other than 20 as online.
	 */
	public boolean isOnline(){
		return UICore.getAccount().getOnlineStatus()!=20;
	}
	public boolean isDialogShown()
	{
		return offLineDialogShown;
	}

	/**
	 * Does nothing until autoLogin has set appContext, and it clears appContext, so a second call
	 * does nothing.
	 */
	public void unbindService(){
		if(appContext != null) {
			appContext.unbindService(serviceConnection);
			if (phoneStatusReceiver != null)
				appContext.unregisterReceiver(phoneStatusReceiver);
			phoneStatusReceiver = null;
			appContext = null;
		}
	}
	
	public void reset(){
		unbindService();
		initialized = false;
	}
	
	public void suspend(){
		suspended = true;
	}
	
	/**
	 * Reports whether the check thread from the last successful bind is still running.
	 */
	public boolean isConnecting(){
		return connectThread.isAlive();
	}
	
	public void setDebugMode(boolean debug)
	{
		debugMode = debug;
	}
	
	public boolean isDebugMode()
	{
		 // getInstance creates the instance when it is missing, so this returns debugMode.
		 return getInstance() != null? debugMode: false;

	}
	
	public void registerHandler()
	{
		UICore.attachHandler(uiHandler);
	}
	
	/**
	 * Logs out only when the account is not already logged out, then routes UI events back to
	 * statusHandler and closes the reconnect dialog.
	 */
	public void logout()
	{
		synchronized(QQ.reservedIds) {
			if(!UICore.getAccount().isLoggedOut()) {
				UICore.getQQ().logout();
			}
			if(statusHandler!=null){
				UICore.attachHandler(statusHandler);
			}
			dismissOffLineDialog();
		}
	}
	
	protected void dismissOffLineDialog()
	{
		if(offLineDialog != null)
		{
			offLineDialogShown = false;
			offLineDialog.dismiss();
			offLineDialog = null;
		}
	}
	
	/**
	 * Needs uiContext. Cancelling this dialog ends offline mode but leaves offLineDialogShown as
	 * it was.
	 */
	protected void showWaitingDialog()
	{
		String title = uiContext.getResources().getString(R.string.gq_confirm);
		waitingDialog = new OffLineDialog(uiContext,title);
		waitingDialog.show();

		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				offLineMode = false;
			}
		});
	}
	
	protected void dismissWaitingDialog()
	{
		if(waitingDialog != null)
		{
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
	
	/**
	 * Drops the UI context, the listener and the generic dialog reference, while statusHandler and
	 * the other dialogs stay.
	 */
	public void release(){
		uiContext = null;
		statusListener = null;
		
		dialog = null;
	}
	
	/**
	 * Dismisses each dialog; only the reconnect dialog reference is cleared.
	 */
	public void dismissAllDialogs()
	{
		if(waitingDialog != null)
			waitingDialog.dismiss();
		
		if(offLineDialog != null)
			offLineDialog.dismiss();
		offLineDialog = null;

		if(alertDialog != null)
			alertDialog.dismiss();
		
		if(dialog != null)
			dialog.dismiss();

		
		if(offLineDialog != null)
			offLineDialog.dismiss();
		
	}
	

}
