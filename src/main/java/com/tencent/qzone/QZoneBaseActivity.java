/*
 * Base for the QZone screens: it builds shared state in initialize, routes UI requests that arrive
 * as Handler messages through handleMessage, and owns the dialogs, the loading toast, the soft
 * keyboard and a floating profile overlay. initialize must run before most members are used,
 * because it creates the view stack, preferences and handler, and the UIDataObserver registered
 * with the shared QZoneCheckData posts to that handler. A message carries either an Intent to
 * start, a Bundle whose QZ_messageType picks loading, refresh, toast or dialog work, or a plain
 * code for finishing, menus, keyboard and titles. Subclasses keep their views on a
 * last-in-first-out stack and may override handleActivityResult and canHandleMessage, which the
 * base answers with false.
 */
package com.tencent.qzone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cannon.Profile;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.QqActivity;
import com.tencent.qq.RestoreManager;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils;
import com.tencent.qq.widget.IndefiniteLoadingToastUtils$Canceler;
import com.tencent.qq.widget.QqToast;
import com.tencent.qzone.command.QZoneShiftViewCMD;
import com.tencent.qzone.datamodel.DataObserver;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.datamodel.UIDataObserver;
import com.tencent.qzone.view.QZoneBaseView;
import com.tencent.qzone.view.QZoneUIUtil;
import com.tencent.qzone.view.component.DialogCreator;
import com.tencent.qzone.view.model.ProfileModel;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class QZoneBaseActivity extends QqActivity {
    /**
     * Inflated lazily by getOverlay and added to the WindowManager as a separate window, so it
     * must be removed in onDestroy.
     */
    private ViewGroup overlay;
    protected Context context;
    InputMethodManager inputMethodManager;
    public StringBuffer buffer = new StringBuffer();
    public Handler handler = null;
    /** The view stack. */
    private LinkedList viewStack = null;
    /** The preferences. */
    public SharedPreferences preferences = null;
    /** The current view. */
    public QZoneBaseView currentView = null;
    protected DataObserver dataObserver = null;
    protected Dialog dialog = null;
    protected AlertDialog alertDialog = null;

    /**
     * One listener instance is shared by every alert dialog that showToast opens.
     */
    private DialogInterface.OnClickListener clickListener = new DismissDialogListener(this);

    /**
     * Holds the running loading toast, so that a new one or any dismiss call can cancel it; it is
     * null when none is showing.
     */
    private IndefiniteLoadingToastUtils$Canceler loadingCanceler = null;

    /**
     * Besides checking, this writes the current uin and the second entry of getAccountInfo(false) into
     * the shared QZoneCheckData. It returns true only when that sid is longer than 5 characters.
     */
    public static boolean hasValidCheckData() {
        QZoneCheckData instance = QZoneCheckData.getInstance();
        long uin = QQ.getUin();
        String id = UICore.getQQ().getAccountInfo(false)[1];
        instance.setUin(uin);
        instance.setSid(id);
        return instance.getSid().length() > 5;
    }

    public void closeInputPopup(){
        // Only hides the overlay; it stays attached to the window manager, so a later showOverlay
        // does not add it again.
        getOverlay().setVisibility(View.GONE);
    }

    protected boolean isViewStackEmpty() {
        return viewStack.isEmpty();
    }
    
    protected void clearViewStack() {
        viewStack.clear();
    }
    
    protected int getViewStackSize() {
        return viewStack.size();
    }
    
    /**
     * Uses the dialog that initialize builds with DialogCreator, so it must not be called before
     * initialize.
     */
    public void showDelayedDialog() {
        dialog.show();
        // One second after showing, the timer closes the dialog if it is still open, and then
        // makes it cancelable either way.
        new Timer().schedule(new TimerTask() {
            public void run() {
                if (dialog.isShowing()) {
                	dialog.dismiss();
                } 
                dialog.setCancelable(true);
            }
        }, 1000);
    }
    
    public void dismissLoadingToast() {
        if (loadingCanceler != null) {
            loadingCanceler.cancel();
            loadingCanceler = null;
        }
    }

    public void showOverlay(){
        // A view that already has a parent is attached to the window manager, and adding it a
        // second time would fail, so it is added only on the first show.
        if(getOverlay().getParent()==null){
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Wrap-content translucent application window; the not-touch-modal and watch-outside
            // flags let touches outside the overlay reach the activity below, while the overlay is
            // still told of them.
            WindowManager.LayoutParams lp =new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            wm.addView(overlay,lp);
        }
        getOverlay().setVisibility(View.VISIBLE);
    }
    
    public ViewGroup getOverlay(){
        if(overlay==null){
            // Inflated with the application context and no parent; the click and touch listeners
            // close or hide it.
            overlay = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.qzone_profile_overlay, null);
            overlay.setOnClickListener(new InputCloseListener(this));
            overlay.setOnTouchListener(new TouchHideListener(this));
        }
        return overlay;
    }
    
    private int mode=0;
    public void setMode(int i){
        mode=i;
    }
    
    public void showToast(int type, String text, long uin) {
        // type: 10 shows the user's profile, any other type shows an alert dialog
        switch (type) {
            // Type 1 clears any loading toast and opens a new error-titled dialog with the info
            // icon on every call.
            case 1:
                dismissLoadingToast();
                QZoneUIUtil.showAlertDialog(this, getResources().getString(R.string.qzone_error_title), text, R.drawable.qzone_info_icon, new DialogInterface.OnClickListener[] { clickListener });
                break;
            case 10: //profile
                showProfile(uin);
                break;
            default:
            	dismissLoadingToast();
                // The alert dialog is built once; later calls reuse it, replacing its message and
                // showing it again.
                if (alertDialog == null) {
                    alertDialog = QZoneUIUtil.showAlertDialog(this, getResources().getString(R.string.qzone_alert_title), text, R.drawable.qzone_alert_icon, new DialogInterface.OnClickListener[] { clickListener });
                } else {
                    alertDialog.setMessage(text);
                    alertDialog.show();
                }
        }
    }

    public void showProfile(long uin){
        // Only profiles already held by QZoneUserInfoData can be shown; for an unknown uin nothing
        // happens.
        Profile p = QZoneUserInfoData.getInstance().getProfile(uin);
        if(p!=null){
            ProfileModel _p = new ProfileModel(p);
            fillProfile(_p);
            this.showOverlay();
        }
    }

    protected void pushView(QZoneBaseView view) {
        // New views go to the front, so getCurrentView and popView work on the most recently
        // pushed one.
        viewStack.addFirst(view);
    }

    /**
     * Must be filled before showOverlay, since showProfile calls it first; each lookup goes
     * through getOverlay, so the overlay is inflated if needed.
     */
    public void fillProfile(ProfileModel p){
        ((TextView)getOverlay().findViewById(R.id.popup_profile_pic)).setText(p.getPic());  //頭像
        ((TextView)getOverlay().findViewById(R.id.popup_profile_nickname)).setText(p.getNickname());  //暱稱
        ((TextView)getOverlay().findViewById(R.id.popup_profile_name)).setText(p.getName());  //名字
        ((TextView)getOverlay().findViewById(R.id.popup_profile_career)).setText(p.getCareer());  //行業
        ((TextView)getOverlay().findViewById(R.id.popup_profile_sex)).setText(p.getSex());  //性別
        ((TextView)getOverlay().findViewById(R.id.popup_profile_birthday)).setText(p.getBirthday());  //生日
        ((TextView)getOverlay().findViewById(R.id.popup_profile_email)).setText(p.getEmail());  //email
    }
    
    public void showMessage(String msg) {
        dismissLoadingToast();
        QqToast.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT, false).show();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    /**
     * Returns true when a message is handled here; codes that end in break fall through to the
     * final false even after starting an activity.
     */
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 100:
                Intent intent = (Intent) message.obj;
                // Clear-top brings an existing instance of the target activity forward instead of
                // stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent.getComponent().getClassName().equalsIgnoreCase("com.tencent.qzone.QZoneSinglePhotoActivity")) {
                    // Only the single-photo activity is started for a result, with the same
                    // request code 737373 used below for the photo reply and comment screens.
                    startActivityForResult(intent, 737373);
                } else {
                    startActivity(intent);
                }
                return true;
            case 101:
            case 102:
                finish();
                return true;
            case 0:
                Bundle bundle = (Bundle) message.obj;
                // A Bundle in obj carries the subtype under QZ_messageType; unknown subtypes
                // return false.
                int messageType = bundle.getInt("QZ_messageType");
                switch (messageType) {
                    case 110:
                        showLoading(bundle.getString("strShow"));
                        break;
                    case 111:
                        dismissLoadingToast();
                        break;
                    case 203:
                        int showID = bundle.getInt("QZ_refreshType");
                        // Refresh codes are at least 300; for example, a QZ_refreshType of 0 or a
                        // missing key becomes 300, while 307 stays 307.
                        if (showID < 300) {
                            showID = 300;
                        }
                        // The refresh goes to the currentView field, not to the view stack;
                        // without a current view the message is left unhandled and the loading
                        // toast stays.
                        if (currentView == null) {
                            return false;
                        }
                        dismissLoadingToast();

                        Message showMsg = Message.obtain();
                        showMsg.what = showID;
                        String name = currentView.handleMessage(showMsg);
                        // A non-empty name from the view becomes the window title; null or empty
                        // leaves the title unchanged.
                        if (name != null && name.length() != 0) {
                            setStatusTitle(name);
                        }
                        
                        return true;
                    case 204:
                        if (bundle != null) {
                            // The QZ_MSG_TOAST_TIME value is used here as the showToast type, so
                            // 1, 10 or any other value picks the error dialog, the profile overlay
                            // or the alert dialog.
                            int qz_type = bundle.getInt("QZ_MSG_TOAST_TIME");
                            String qz_message = bundle.getString("QZ_MSG_TOAST_MSG");
                            long qz_uin = bundle.getLong("QZ_new_uin");
                            showToast(qz_type, qz_message, qz_uin);
                        }
                        break;
                    case 205:
                        if (bundle != null) {
                            String toastMessage = bundle.getString("QZ_MSG_TOAST_MSG");
                            int toastTime = bundle.getInt("QZ_MSG_TOAST_TIME");
                            // Here the same key is used as the toast duration.
                            QqToast.showToast(context, toastMessage, toastTime, false).show();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            case 103:
                if (hasValidCheckData()) {
                    return true;
                }
                return true;
            case 210:
                showDelayedDialog();
                return true;
            case 300:
                openOptionsMenu();
                return true;
            case 500:
                // The base canHandleMessage returns false, so status text is shown only by
                // subclasses that override it.
                if (canHandleMessage()) {
                    showStatus((String) message.obj);
                }
                handler.removeMessages(500, message);
                return true;
            case 501:
                dismissLoadingToast();
                QqActivity.showToast(this, 0, (String) message.obj);
                handler.removeMessages(500, message);
                return true;
            case 50:
                View theTarget = (View) message.obj;
                // arg1 0 hides and 1 shows the keyboard for the View in obj; any other value does
                // nothing but still counts as handled.
                switch(message.arg1) {
                    case 0: //hide
                        hideKeyboard(theTarget);
                        break;
                    case 1: //show
                        showKeyboard(theTarget);
                        break;
                }
                return true;

            case 636363:
                // These two codes read their extras from getData, not from obj, and forward them
                // to the photo reply or comment activity.
                bundle = message.getData();
                Intent i = new Intent(context, QZonePhotoReplyActivity.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION
                         | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 737373);
                break;

            case 646464:
                bundle = message.getData();
                Intent ii = new Intent(context, QZonePhotoCommentActivity.class);
                ii.putExtras(bundle);
                ii.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION
                         | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(ii, 737373);
                break;
            case 676767:
                Intent intentAppList=new Intent(this, QZoneAppActivity.class );
                intentAppList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The app list returns under request code 707070.
                startActivityForResult(intentAppList, 707070);
                break;
            case 868686:
                // A missing title key gives an empty title instead of null.
                String test = message.getData().containsKey("title")?message.getData().getString("title"):"";
                setTitle(test);
                break;
            case 969696:
                // Asks the feed list view to be shown, then empties the view stack.
                QZoneShiftViewCMD shiftInAppCMD = new QZoneShiftViewCMD(QZoneContant.feedListViewClassName, this.handler);
                shiftInAppCMD.sendShiftView();
                viewStack.clear();
                break;
            default:
        }
        return false;
    }

    /**
     * Same start-up as onCreate, except that initialize always runs here, with no restore attempt.
     */
    public void setupActivity(Bundle icicle) {
        super.onCreate(icicle);
        // The window feature has to be requested before any content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialize(icicle);
    }

    public void showKeyboard(View theTarget) {
        ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(theTarget, 0);
    }
    
    public void showStatus(String title) {
        // Type 0 takes the default branch of showToast, so a status opens the alert-titled dialog.
        showToast(0, title, 0);
    }

    public void initialize(Bundle icicle) {
        context = this.getBaseContext();
        inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        viewStack = new LinkedList();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The handler is created before the observer, because UIDataObserver is given it to post
        // data updates back to this activity.
        handler = new MessageHandler(this);
        dataObserver = new UIDataObserver(handler, preferences, getApplicationContext());
        QZoneCheckData.getInstance().setObserver(dataObserver);
        // A known uin, meaning one above 0, is saved with its sid under QZ_new_uin and QZ_sid,
        // each written with its own commit.
        if (QZoneCheckData.getInstance().getUin() > 0) {
            preferences.edit().putLong("QZ_new_uin",QZoneCheckData.getInstance().getUin()).commit();
            preferences.edit().putString("QZ_sid", QZoneCheckData.getInstance().getSid()).commit();
        }
        dialog = DialogCreator.createTextInputDialog(this);
        Display display  = getWindowManager().getDefaultDisplay();
        
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        QZoneContant.screenHeight = screenHeight;
        QZoneContant.screenWidth = screenWidth;
        // Both sizes must be at least 480 by 800 to use the large text; for example 480x800 gives
        // 22 and 25, while 320x480, or 800x480 in landscape, gives 14 and 16.
        if (screenWidth >= 480 && screenHeight >=800) {
            QZoneContant.titleTextSize = 22;
            QZoneContant.bodyTextSize = 25;
            
            
        } else {
            QZoneContant.titleTextSize = 14;
            QZoneContant.bodyTextSize = 16;
        }
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view ==null?null:view.getWindowToken(), 1);
    }

    public void showLoading(String title) {
        dismissLoadingToast();
        // A new loading toast first cancels the old one and runs for up to 60000 ms, that is one
        // minute, unless dismissed sooner.
        loadingCanceler = IndefiniteLoadingToastUtils.showWithMessageAndDuration(this, title, 60000);
    }

    protected void setTitleText(String title){               
        TextView textView = (TextView)findViewById(R.id.title_text);
        // Without a title_text view in the layout, the activity's own title is used.
        if (textView != null){
            textView.setText(title);
        } else {
            setTitle(title);
        }
    }

    private boolean featureSet = false;  
    
    public void setStatusTitle(String title) {
        // The custom title layout is set up only on the first call; later calls only change the
        // text.
        if (!featureSet) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.qzone_title_bar);            
            featureSet = true;
        }
        // The title is always shown with one leading space.
        setTitleText(" " + title);
    }

    public boolean canHandleMessage() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentsult) {
        // The result goes to handleActivityResult and its return value is ignored.
        handleActivityResult(requestCode, resultCode, intentsult);
        return;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initialize runs only when RestoreManager does not restore the activity; in this class
        // the view stack, handler and preferences are assigned only in initialize.
        if (!RestoreManager.getInstance().tryRestore(this, icicle)) {
            initialize(icicle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onDestroy() {
        // The overlay is a separate window; if it were still attached when the activity is
        // destroyed, the window would leak.
        if (overlay != null && overlay.getParent() != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        }
        super.onDestroy();

        // Runs after super.onDestroy, so the shared feed data no longer keeps a handler of this
        // activity.
        QZoneFeedData.getInstance().clearHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared UICore at whichever QZone activity is now in front.
        UICore.getInstance().setContext(this);
    }

    public Handler getHandler() {
        return handler;
    }
    
    public void releaseData() {
        // Frees the same eight shared data singletons that loadData fills, in the same order.
        QZAlbumData.getInstance().release();
        QZMoodData.getInstance().release();
        QZoneBlogData.getInstance().release();
        QZoneCheckData.getInstance().release();
        QZoneFeedData.getInstance().release();
        QZoneMessageData.getInstance().release();
        QZonePortraitData.getInstance().release();
        QZoneUserInfoData.getInstance().release();
    }
    
    public void loadData() {
        QZAlbumData.getInstance().load();
        QZMoodData.getInstance().load();
        QZoneBlogData.getInstance().load();
        QZoneCheckData.getInstance().load();
        QZoneFeedData.getInstance().load();
        QZoneMessageData.getInstance().load();
        QZonePortraitData.getInstance().load();
        QZoneUserInfoData.getInstance().load();
    }

    protected QZoneBaseView getCurrentView() {
        // getFirst and removeFirst throw NoSuchElementException on an empty stack, so
        // isViewStackEmpty should be checked before calling them.
        return (QZoneBaseView) this.viewStack.getFirst();
    }

    protected QZoneBaseView popView() {
        return (QZoneBaseView) this.viewStack.removeFirst();
    }
}
