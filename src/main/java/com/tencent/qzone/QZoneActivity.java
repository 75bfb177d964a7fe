/*
 * Hosts a set of switchable content views inside one tab of a parent MainActivity. Each view is
 * built on first request, cached in a field and swapped in with setContentView. Requests to change
 * or refresh views arrive as messages on the inherited handler: handleMessage unpacks a Bundle and
 * calls switchView, which calls showView and then updates the inherited view stack. The data
 * singletons share one dataObserver, which is registered on first tab selection and on resume and
 * cleared on pause, so updates reach this activity only while it is in the foreground.
 * onTabChanged does the one-time setup and must run before showView, because showView reads
 * tabActivity.
 */
package com.tencent.qzone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.MainActivity;
import com.tencent.qq.QqActivity;
import com.tencent.qq.ResProvider;
import com.tencent.qq.SendRevFileAction;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.QqToast;
import com.tencent.qzone.command.QZonePrograssCMD;
import com.tencent.qzone.command.QZoneRefreshCMD;
import com.tencent.qzone.database.ProfileDAO;
import com.tencent.qzone.database.ProtraitUrlDAO;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.resmodel.ResLoader;
import com.tencent.qzone.view.QZoneAlbumView;
import com.tencent.qzone.view.QZoneBaseView;
import com.tencent.qzone.view.QZoneBlogFeedView;
import com.tencent.qzone.view.QZoneFeedCommentView;
import com.tencent.qzone.view.QZoneFeedListView;
import com.tencent.qzone.view.component.DialogCreator;
import com.tencent.qzone.view.component.UploadPhotoDialog;
import com.tencent.qzone.view.component.UploaderDialog;
import com.tencent.qzone.view.model.ProfileModel;

import java.io.File;
import java.util.UUID;

public class QZoneActivity extends QZoneBaseActivity implements TabHost.OnTabChangeListener{
	
	public InputMethodManager inputMethodManager2 = null;
	
	public String lastTag = null;
	
	
	/**
	 * Path formed by appending a random UUID to the per-account photo directory in hideOverlay. It
	 * is given to UploadPhotoDialog, and it is also sent as the "uri" extra when result 600
	 * arrives without a data URI.
	 */
	private String photoFilePath;
	
	
	ImageButton firstButton;
	
	ImageButton secondButton;	
	
	ImageButton thirdButton;
	
	ImageButton fourthButton;	
	
	ImageView headerImage;	
	
	EditText moodEditText;
	
	/**
	 * Upload progress dialog created in hideOverlay; messages 601, 602, 606 and 607 set its
	 * progress and mode.
	 */
	UploaderDialog uploaderDialog;
	
	/**
	 * Shown on message 2006 and dismissed once result 605 has been forwarded.
	 */
	public UploadPhotoDialog uploadPhotoDialog;
	
	
	/**
	 * Dismissed by dismissDialogAndHideKeyboard, which therefore needs this to be non-null when it
	 * runs.
	 */
	public Dialog dialog2;
	/**
	 * Parent tab host, taken from getParent on the first onTabChanged; showView, onPause and
	 * onResume use its tab widget, so they depend on that call having happened.
	 */
	private MainActivity tabActivity;
	/**
	 * The views are built on first request and reused after that; onSkinChanged and onDestroy call
	 * load on them and drop the reference, so the next showView rebuilds them.
	 */
	private QZoneAlbumView albumView = null;
	
	private QZoneFeedListView feedListView = null;
	
	private QZoneBlogFeedView  blogFeedView = null;
	
	private QZoneFeedCommentView commentView =null;
	
	private QZoneFeedCommentView replyCommentView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ResProvider is given this activity's resources before any view is built.
		ResProvider.init(this.getResources());
	}
	
	
	/**
	 * Points every data singleton at the shared inherited dataObserver. onPause sets the same
	 * eight back to null, so the two lists must stay in step.
	 */
	private void registerDataObservers(){	
		QZoneCheckData.getInstance().setObserver(dataObserver);
		QZoneFeedData.getInstance().setObserver(dataObserver);
		QZAlbumData.getInstance().setObserver(dataObserver);
		QZoneBlogData.getInstance().setObserver(dataObserver);
		QZonePortraitData.getInstance().setObserver(dataObserver);
		QZMoodData.getInstance().setObserver(dataObserver);
		QZoneMessageData.getInstance().setObserver(dataObserver);
		QZoneUserInfoData.getInstance().setObserver(dataObserver);
	}
	
	/**
	 * Builds or reuses the view named by viewName (matched case-insensitively) and makes it both
	 * currentView and the content view. It then sends the view a message whose what code picks its
	 * mode, and takes the status title from ProfileModel or from the view's handleMessage result.
	 * It returns null only for a null name. An unknown name leaves currentView as it was and
	 * returns it. A non-null para becomes the message data.
	 */
	public QZoneBaseView showView(String viewName, Bundle para, Boolean canBack){

		if(viewName==null) return null;
		
		String title = "";

		loadData();

		Message msg = Message.obtain();
		if(para!=null){
			msg.setData(para);
		}
		
		UICore.attachHandler(MainActivity.getMessageHandler());
			
		// The tab strip is hidden for every view except the feed list, whose branch turns it back
		// on.
		tabActivity.getTabWidget().setVisibility(View.GONE);
		
		if(viewName.compareToIgnoreCase(QZoneContant.FEED_LIST_VIEW)==0){

			tabActivity.getTabWidget().setVisibility(View.VISIBLE);
			tabActivity.initTabContent();
			
			if(this.feedListView==null)
				this.feedListView = new QZoneFeedListView(this, handler);
			
			currentView = this.feedListView;
			this.setContentView(currentView.getRootView());
			// The feed list gets a fresh message from the handler so that code 313 is queued and
			// delivered later through handleMessage case 313. The other branches call the view's
			// handleMessage directly.
			msg = handler.obtainMessage();
			if(para!=null){
				msg.setData(para);
			}
			msg.what = 313;
			handler.sendMessage(msg);
			title = ProfileModel.getSpaceTitle();
		}else if(viewName.compareToIgnoreCase(QZoneContant.ALBUM_VIEW)==0){

			// The album view is bound to the uin read from QZoneCheckData when it is first built;
			// later calls reuse it with that same uin.
			if(this.albumView==null)
				this.albumView = new QZoneAlbumView(context, handler, QZAlbumData.getInstance(),QZoneCheckData.getInstance().getUin());
			
			currentView = this.albumView;
			this.setContentView(currentView.getRootView());
			msg.what = 300;
			currentView.handleMessage(msg);
			title = ProfileModel.getHomeTitle();
		}else if(viewName.compareToIgnoreCase(QZoneContant.BLOG_FEED_VIEW)==0){
			
			if(blogFeedView==null)
				blogFeedView = new QZoneBlogFeedView(this, handler);
			blogFeedView.attachActivity(this);
			currentView =  blogFeedView;
			
			this.setContentView(currentView.getRootView());
			
			title = currentView.handleMessage(msg);
		}else if(viewName.compareToIgnoreCase(QZoneContant.FEED_COMMENT_VIEW)==0){

			// This branch and the five after it share one QZoneFeedCommentView; only the what code
			// (307, 309, 3032, 3033, 3034 or 3035) changes what it shows.
			if(this.commentView==null)
				this.commentView = new QZoneFeedCommentView(this, handler);
			// A "photo" bitmap in para becomes the header. A para without one clears any header
			// left from an earlier use of the shared view, and a null para leaves the header
			// unchanged.
			if (para!=null) {
				Bitmap bmp = para.getParcelable("photo");
				if (bmp!= null) {
					this.commentView.setHeaderBitmap(bmp);
				}else{
					commentView.setHeaderBitmap(null);
				}
			}
			currentView = this.commentView;
			this.setContentView(currentView.getRootView());
			msg.what = 307;
			title = commentView.handleMessage(msg);
			
		}else if(viewName.compareToIgnoreCase(QZoneContant.FEED_REPLY_VIEW)==0){
			if(this.commentView==null)
				this.commentView = new QZoneFeedCommentView(this, handler);
			currentView = this.commentView;
			this.setContentView(currentView.getRootView());
			msg.what = 309;
			title = commentView.handleMessage(msg);
		}else if(viewName.compareToIgnoreCase("blogcommentview")==0){
			if(this.commentView==null)
				this.commentView = new QZoneFeedCommentView(this, handler);
			currentView = this.commentView;
			this.setContentView(currentView.getRootView());
			msg.what = 3032;
			title = commentView.handleMessage(msg);
		}else if(viewName.compareToIgnoreCase("messageview")==0){
			if(this.commentView==null)
				this.commentView = new QZoneFeedCommentView(this, handler);
			currentView = this.commentView;
			this.setContentView(currentView.getRootView());
			msg.what = 3033;
			title = commentView.handleMessage(msg);
		}else if(viewName.compareToIgnoreCase("moodcommentreplyview")==0){
			if(this.commentView==null)
				this.commentView = new QZoneFeedCommentView(this, handler);
			currentView = this.commentView;
			this.setContentView(currentView.getRootView());
			msg.what = 3034;
			title = commentView.handleMessage(msg);
		}else if(viewName.compareToIgnoreCase("photocommentview")==0){
			if(this.commentView==null)
				this.commentView = new QZoneFeedCommentView(this, handler);
			currentView = this.commentView;
			this.setContentView(currentView.getRootView());
			msg.what = 3035;
			title = commentView.handleMessage(msg);
		}
			
		if(currentView!=null) currentView.onHide();
		
		
		// A null or empty title keeps the current status title.
		if (title != null && title.length()!=0) {
			setStatusTitle(title);
		}
		
		View rootView = this.getWindow().getDecorView();
		rootView.requestFocus();
		return currentView;
	}

	@Override
	public void onSkinChanged(){
		// Views that are not on screen are released with load and dropped, so they are rebuilt on
		// their next showView. The visible view is kept because it is still the content view.
		if(feedListView!=null && currentView!=feedListView){
			feedListView.load();
			feedListView = null;
		}
		
		if(blogFeedView!=null && currentView!=blogFeedView){
			blogFeedView.load();
			blogFeedView = null;

		}
		
		if(albumView!=null && currentView!=albumView){
			albumView.load();
			albumView = null;
		}

		if(commentView!=null && currentView!=commentView){
			commentView.load();
			commentView = null;
		}
	}
	
	/**
	 * Hides the keyboard using the given view's window token; with a null view, a null token is
	 * passed.
	 */
	public void dismissDialogAndHideKeyboard(View view) {
		this.dialog2.dismiss();
		IBinder windowToken = view == null ? null : view.getWindowToken();
		if (this.inputMethodManager.isActive()) {
			this.inputMethodManager.hideSoftInputFromWindow(windowToken,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	

	@Override
	public boolean handleActivityResult(int arg0, int arg1, Intent intent) {

		if (arg1 == Activity.RESULT_CANCELED)
			return true;

		if (arg1 == 464646) {
			finish();
			return true;
		}
		
		switch (arg0) {
		case 100:
			if (arg1 == 1001) {
				QZoneRefreshCMD cmd = new QZoneRefreshCMD(handler,313);
				cmd.sendRefresh();
			}else if (arg1 == 1002) {
				UICore.getInstance().handleLogout();
			}
			
			break;
			
		case 600:
			Intent gotoIntent = new Intent(this, QZonePublishMoodActivity.class);
			gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Uri uri = null;
			if (intent != null) {
				uri = intent.getData();
				if (uri != null) {
					// The path is lowercased before the suffix test, so it can match only
					// lowercase entries in qzone_image_exts. For example, a path ending in ".JPG"
					// is tested as ".jpg".
					String path  = SendRevFileAction.getPathFromUri(this, uri).toLowerCase();
					String[] exfile = this.getResources().getStringArray(R.array.qzone_image_exts);
					// the path must end with one of the listed image extensions
					boolean isOk = false;
					for (int i = 0; i < exfile.length; i++) {
						if (path.endsWith(exfile[i])) {
							isOk = true;
							break;
						}
					}
					// An unsupported file shows a toast and returns true, so the publish screen is
					// not opened.
					if (!isOk) {
						showToast(this, 6,getResources().getString(R.string.qzone_unsupported_file));
						return true;
					}
				}
				
			}

			// Without a URI, the photoFilePath string is sent under the same "uri" extra, so the
			// receiver gets either a Uri or a String there.
			if (uri != null) {	
				gotoIntent.putExtra("uri", uri);

			} else {
				gotoIntent.putExtra("uri", photoFilePath);
			}

			// Started with request code 100 so its result comes back to case 100; a feed refresh
			// is also queued straight away.
			this.startActivityForResult(gotoIntent, 100);
			QZoneRefreshCMD cmd = new QZoneRefreshCMD(handler,313);
			cmd.sendRefresh();
			break;
		case 605:
			
			Intent gotoIntentmain = new Intent(this, QZonePublishMoodActivity.class);
			gotoIntentmain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Uri urimain = intent.getData();
			if (urimain != null) {
				String path  = SendRevFileAction.getPathFromUri(this, urimain).toLowerCase();
				String[] exfile = this.getResources().getStringArray(R.array.qzone_image_exts);
				// the path must end with one of the listed image extensions
				boolean isOk = false;
				for (int i = 0; i < exfile.length; i++) {
					if (path.endsWith(exfile[i])) {
						isOk = true;
						break;
					}
				}
				if (!isOk) {
					showToast(this, 6,getResources().getString(R.string.qzone_unsupported_file));
					return true;
				}
			}
			
			if (urimain != null) {
				gotoIntentmain.putExtra("uri", urimain);
			}else{
				// With no data URI, the photo is read from the "data" extra as a Bitmap and passed
				// under "uri", so here that extra holds a Bitmap.
				Bitmap bitmape1 = (Bitmap) intent.getExtras().get("data");
				gotoIntentmain.putExtra("uri", bitmape1);
			}
			
			this.uploadPhotoDialog.dismiss();
			
			this.startActivityForResult(gotoIntentmain, 100);
			QZoneRefreshCMD cmdmain = new QZoneRefreshCMD(handler,313);
			cmdmain.sendRefresh();
			
			// Returns directly, which skips the no-current-view check below.
			return true;
		default:
			break;
		}	

		// Reached for requests 100 and 600 and for unknown request codes; the error text is shown
		// only when no view is current.
		if (this.getCurrentView() == null) {
			this.showMessage("拍摄照片出错,请重新拍摄");
		}
		return false;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(	msg.what){
				
			case 0:
				Bundle bundled = (Bundle)msg.obj;
				int data_type = bundled.getInt("QZ_messageType");
				
				switch(data_type){
					case 202:
						String viewName = bundled.getString("QZ_ViewName");
						Bundle para = bundled.getBundle("QZ_para_1");
						Boolean canBack = bundled.getBoolean("QZ_VIEW_CANBACK");
						
						this.dismissLoadingToast();
						this.switchView(viewName, para,canBack);
						return true;
						
					case 203:
						// Refresh type 903 only re-shows the feed list, and only when it is on
						// screen. Any type below 300 is raised to 300, so 120 becomes 300. The
						// type becomes the what code sent to the current view, with the bundle as
						// obj, and a non-empty returned title updates the status bar.
						int refresh_type = bundled.getInt("QZ_refreshType");
						if (refresh_type == 903) {
							if (this.currentView != null) {
								if (this.currentView.equals(feedListView)) {
									this.currentView.onShow();
								}	
							}
							return true;
						}else if(refresh_type<300){
							refresh_type = 300;
						}

						this.dismissLoadingToast();
						Message msgre = Message.obtain();
						msgre.what = refresh_type;
						msgre.obj = bundled;
						String title = this.currentView.handleMessage(msgre);
										
						if (title != null && title.length()!=0) {
							setStatusTitle(title);
						}
						return true;
					default:
						return super.handleMessage(msg);
				}

			case 102:

				this.goBack();
				return true;

			case 313:
				if (this.currentView != null) {
					this.currentView.handleMessage(msg);
				}
				return true;

			case 601:
				// On success the progress is filled to 100 before the dialog closes and its mode
				// is reset to 0.
				this.uploaderDialog.setProgress2(100);
				this.uploaderDialog.dismiss();
				this.uploaderDialog.setMode(0);
				
				QqToast.showToast(context, "上传照片成功", 1,false).show();
				return true;
			case 602:
				this.uploaderDialog.setMode(0);
				QqToast.showToast(context, "图片上传失败!", 1,false).show();
				return true;
			case 606:
				this.uploaderDialog.setMode(1);
				return true;
			case 607:
				this.uploaderDialog.setMode(0);
				return true;
			case 1001:
				// After a mood is posted, the text box is cleared and the dialog and keyboard are
				// closed before the toast appears.
				moodEditText.setText("");
				dismissDialogAndHideKeyboard(moodEditText);
				QqActivity.showToast(this, 0,"说说发表成功！");
				return true;
			case 2004:
				openPublishMood();
				return true;
			case 2005:
				dismissDialogAndHideKeyboard(null);
				return true;
			case 2006:
				this.uploadPhotoDialog.show();
				return true;
			default:
				break;
		}
		
		return super.handleMessage(msg);
		
	}
	
	/**
	 * Shows the view and records it on the inherited view stack. When canBack is false the top
	 * entry is popped first, so the new view replaces it instead of stacking above it. A null
	 * result from showView leaves the stack unchanged.
	 */
	public void switchView(String viewName, Bundle para, Boolean canBack){
		
		QZoneBaseView vi = this.showView(viewName, para, true);
		if(vi!=null){
			
			if(canBack==false){
				if(!this.isViewStackEmpty())
					this.popView();
			}
			this.pushView(vi);
		}		
			
	}

	@Override
	public void restartActivity() {	
		Intent content = new Intent(this, this.getClass());
		Bundle data = new Bundle();
		this.onSaveInstanceState(data);
		content.putExtras(data);
		finish();
	}
	
	@Override
	public boolean isSkinEnabled(){
		return false;
	}

	/**
	 * Forms the photo path by appending a random UUID to root and creates the root directory if it
	 * is missing. It then builds both upload dialogs, the photo dialog receiving that path. Called
	 * once from onTabChanged.
	 */
	void hideOverlay(){
		
		String root = FileMsg.tencentDir + QQ.getUin()+"/photo" ;
		photoFilePath = root + UUID.randomUUID().toString();
		File d = new File(root);
		if (!d.exists()) {	
			d.mkdirs();
		}
		
		uploadPhotoDialog = new UploadPhotoDialog(this, photoFilePath);
		uploaderDialog = DialogCreator.createUploaderDialog(this, handler);
	}

	
	/**
	 * Uses request code 100, so the result reaches case 100 in handleActivityResult.
	 */
	public void openPublishMood(){
		Intent intent = new Intent(this,QZonePublishMoodActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		this.startActivityForResult(intent, 100);
	}

	/**
	 * Called last in onPause; it has no body here.
	 */
	protected void onAfterPause() {

	}
	
	/**
	 * Only empties the view stack; onTabChanged calls it just before showing the feed list, so the
	 * list becomes the sole entry.
	 */
	public void reloadCurrentView(){
		clearViewStack();
	}

	/**
	 * A cached current view blocks back navigation entirely. With at most one stack entry, the
	 * launcher is opened instead. Otherwise the top view is popped and released with load, and
	 * showView is called with the new top's class name and the popped view's busy flag.
	 */
	public void goBack(){
		
		if(this.currentView != null && this.currentView.isCached()){
			return ;
		}
		if(this.getViewStackSize()<=1) {
			this.goHome();
		}else{
			
			QZoneBaseView vi = popView();
			Boolean busy = vi.isBusy();
			vi.load();
			this.showView(this.getCurrentView().getClass().getName(),null, busy);
		}
		
	}

	/**
	 * Opens the launcher without finishing this activity.
	 */
	protected void goHome(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		this.startActivity(intent);
	}

	@Override
	public boolean canHandleMessage() {
		return this.currentView != null && this.feedListView!=null && this.currentView.equals(this.feedListView)
				&& this.feedListView.headerVisible;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	    
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		display.getWidth();
		display.getHeight();
	
	}

	@Override
	protected void onDestroy() {

		this.dismissLoadingToast();
		if(this.currentView!=null){
			currentView.load();
		}
		if(this.feedListView!=null){
			feedListView.load();
			feedListView = null;
		}
		ResLoader.getInstance().clearNotifiers();
		releaseData();
		this.thirdButton = null;
		this.fourthButton = null;
		this.secondButton = null;
		this.firstButton = null;
		this.lastTag = null;
		this.moodEditText = null;
		this.headerImage = null;
		this.dialog2 = null;
		this.tabActivity = null;

		this.albumView = null;
		
		this.blogFeedView  = null;

		inputMethodManager2 = null;
		
		replyCommentView = null;		
		commentView  = null;
		
		uploadPhotoDialog = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (this.currentView == null) {
				goBack();
				return true;
			}
			boolean bl = this.currentView.handleAction(keyCode);
			if(bl) 
				return true;
			else{
				goBack();
				return true;
			}

		}else{
			
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
        case 11:
        	this.getCurrentView().release();
        	break;
        default:
        	return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.setMode(((MainActivity)getParent()).getTabStrip().getHeight());
		super.setMenuPending(true);
 		boolean b = super.onCreateOptionsMenu(menu);
            
    	MenuItem itemRefresh = menu.add(2, 11, 0, R.string.qzone_menu_refresh);
		itemRefresh.setIcon(R.drawable.menu_refresh);
		
    	return b;
    
	}

	@Override
	protected void onPause() {
		(new QZonePrograssCMD(handler, false, "")).sendProgress();
		
		if(currentView!=null) {
			if(!currentView.equals(this.feedListView)){
				currentView.onDestroy();
				tabActivity.getTabWidget().setVisibility(View.VISIBLE);
			}
		}
		QZoneFeedData.getInstance().setMoodPosted(false);
		
		QZoneCheckData.getInstance().setObserver((DataObserver) null);
		QZoneFeedData.getInstance().setObserver(null);
		QZAlbumData.getInstance().setObserver((DataObserver) null);
		QZoneBlogData.getInstance().setObserver((DataObserver) null);
		QZonePortraitData.getInstance().setObserver((DataObserver) null);
		QZMoodData.getInstance().setObserver((DataObserver) null);
		QZoneMessageData.getInstance().setObserver(null);
		QZoneUserInfoData.getInstance().setObserver(null);
		
		super.onPause();
		onAfterPause();
	}

	@Override
	protected void onResume() {
		
		if(this.feedListView==null)
			this.feedListView = new QZoneFeedListView(this, handler);
		
		if(currentView!=null){
			if(!currentView.equals(this.feedListView)){
				currentView.onHide();
				tabActivity.getTabWidget().setVisibility(View.GONE);

			}
		}
		this.dismissLoadingToast();
		
		this.registerDataObservers();
			
		super.onResume();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	public void onTabChanged(String tabId) {
		
		if(this.tabActivity==null){
			this.tabActivity = (MainActivity) this.getParent();
			ProtraitUrlDAO.getInstance().init(this.getApplicationContext(),"PortraitUrl");
			ProfileDAO.getInstance().init(this.getApplicationContext(),"Profile");
			this.registerDataObservers();	
			this.reloadCurrentView();
			this.switchView(QZoneContant.FEED_LIST_VIEW, null, true);
			this.hideOverlay();
		}
	}
	
}
